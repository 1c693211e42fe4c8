/*
 * Holds one blank of a student's fill-in answer: a title text above a HomeWorkEditText. For
 * answering, bindAnswer puts a hint naming the blank's index in the field and callers read the
 * input through getEditText. For checking, bindCheck shows the title and reply as read-only text,
 * coloured by whether the reply was right.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.fenrezo.commons.common.CommonUtil;
import net.fenrezo.wisdom.xuelewisdom.R;

/**
 * 学生答题里面 填空时用
 */
public class StudentFillTextLayoutView extends LinearLayout {
    private TextView mTextView;
    private HomeWorkEditText mHomeWorkEditText;

    public StudentFillTextLayoutView(Context context) {
        this(context, null);
    }

    public StudentFillTextLayoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StudentFillTextLayoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // With attachToRoot true the inflated children are added to this layout and the returned
        // view is this layout, so the lookups below search its children.
        View view = LayoutInflater.from(context).inflate(R.layout.home_work_student_fill_text, this, true);
        mTextView = (TextView) view.findViewById(R.id.homework_fillText_title);
        mHomeWorkEditText = view.findViewById(R.id.homework_fillText_editText);
    }

    public void bindAnswer(int idx) {
        // The index is passed through CommonUtil.getCircleNumberChar before it goes into the hint,
        // so each blank's field names its own slot.
        mHomeWorkEditText.setHint(String.format("输入空格%s答案", CommonUtil.getCircleNumberChar(idx)));
    }

    public void bindCheck(String title, String reply, boolean isRight) {
        mTextView.setText(title);
        mHomeWorkEditText.setText(reply);
        // Disabling keeps a checked answer from being edited. The text colour is md_green when
        // isRight is true and red_darker otherwise.
        mHomeWorkEditText.setEnabled(false);
        mHomeWorkEditText.setTextColor(getResources().getColor(isRight ? R.color.md_green : R.color.red_darker));
    }

    public HomeWorkEditText getEditText() {
        return mHomeWorkEditText;
    }
}
