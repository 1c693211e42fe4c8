package net.fenrezo.wisdom.xuelewisdom.entity;

public class QuestionState {


    /**
     * 选项枚举
     */
    public enum OptionStateEnum {
        Empty,//未选中
        Selected,//选中
        Correct,//正确
        Wrong,//错误
        Disable//不可点击
    }


    /**
     * 输入框枚举
     */
    public enum InputStateEnum {
        NoText,//无文本
        HasText,//有文本
        Correct,//正确
        Wrong,//错误
        /**
         * Correct and Wrong appear in both enums. Qualify them with the enum name so the two are
         * not mixed.
         */
        ShowAnswer//显示答案
    }


}
