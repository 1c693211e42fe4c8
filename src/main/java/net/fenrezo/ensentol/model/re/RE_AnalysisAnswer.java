package net.fenrezo.ensentol.model.re;

import net.fenrezo.commons.protocol.RE_Result;

/**
 * Marking of a typed answer: result "1" means right, desc is HTML showing the difference.
 */
public class RE_AnalysisAnswer extends RE_Result {

    private String result;
    private String desc;

    public void setResult(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }
}
