package net.fenrezo.android.handwrite.model;

/**
 * 一种格式的识别结果
 * type : "LATEX"
 * value : "\\frac{2}{3}"
 * image : HTML img 标签
 * formula : 公式
 */
public class RecognizeDetail {

    private String type;
    private String value;
    private String image;
    private String formula;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getFormula() {
        return formula;
    }

    public void setFormula(String formula) {
        this.formula = formula;
    }
}
