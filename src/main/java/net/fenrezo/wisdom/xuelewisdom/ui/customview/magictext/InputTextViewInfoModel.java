/*
 * Holds what MagicImageHelper.replaceInputAttribute produces: the HTML with blank markers
 * rewritten into input image tags, plus a map describing each input.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import java.util.HashMap;

public class InputTextViewInfoModel {
    private String mTextContent;//需要用imagespan编辑过后的可解析的内容；
    /**
     * Keys are answer ids and values are input type codes such as INPUT_TYPE_NORMAL or
     * INPUT_TYPE_LATEX. It stays null when there were no answers to map.
     */
    private HashMap<String,String> mInputInfo;

    public InputTextViewInfoModel() { }

    public InputTextViewInfoModel(String textContent) {
        mTextContent = textContent;
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setTextContent(String textContent) {
        mTextContent = textContent;
    }

    public HashMap<String, String> getInputInfo() {
        return mInputInfo;
    }

    public void setInputInfo(HashMap<String, String> inputInfo) {
        mInputInfo = inputInfo;
    }

}
