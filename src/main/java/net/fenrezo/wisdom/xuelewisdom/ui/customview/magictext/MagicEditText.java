/*
 * Renders a single-line fill-in answer box whose look and editability follow an InputStateEnum.
 * Every state change goes through changeRender. NoText and HasText keep the box editable with the
 * selector underline. Correct, Wrong and ShowAnswer disable it, switch to a fixed underline and
 * use green, red or grey text. Callers supply text and state through bindText or bindTextV2, which
 * convert OptionStateEnum values first, and the focus listener re-renders on each focus change.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import net.fenrezo.commons.widget.custom.NoEmojiEditText;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.QuestionState;
import net.fenrezo.wisdom.xuelewisdom.entity.QuestionState.InputStateEnum;
import net.fenrezo.wisdom.xuelewisdom.entity.QuestionState.OptionStateEnum;

/**
 * 给用户输入的EditText
 */

public class MagicEditText extends NoEmojiEditText {

    /**
     * These run after the superclass constructor returns, so getResources is available, and they
     * are set before initView runs.
     */
    public final int COLOR_BLUE = getResources().getColor(R.color.blue);
    private final int COLOR_GREEN = getResources().getColor(R.color.green_23c865);
    private final int COLOR_RED = getResources().getColor(R.color.red_f03c3c);
    private final int COLOR_BLACK_LIGHT = getResources().getColor(R.color.Grey_700);

    public MagicEditText(Context context) {
        super(context);
        initView();
    }

    public MagicEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MagicEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * The font size matches the TextPaint size MagicImageHelper uses to measure answers, so a
     * measured blank width fits the typed text.
     */
    void initView() {

        setTextSize(MagicImageHelper.MAGIC_EDIT_TEXT_FONT_SP);
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);

        // If the reflective lookup fails, the exception is printed and the default cursor stays.
        setCursorDrawable(this, R.drawable.round_square_black_1);

        setHeight(getResources().getDimensionPixelSize(R.dimen.magic_normal_line_height));

        // Zero padding lets the text sit directly on the bottom-line background.
        setPadding(0, 0, 0, 0);

        setBackgroundResource(R.drawable.selector_bottom_line_magicwork);

        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus always shows the editable blue style and puts the caret after the
                // last character.
                if (hasFocus) {
                    changeRender(QuestionState.InputStateEnum.HasText);
                    setSelection(getRealText().length());
                } else {
                    // On blur an empty box goes back to NoText, which keeps the current text
                    // colour because that case sets none.
                    if (TextUtils.isEmpty(getRealText())) {
                        changeRender(QuestionState.InputStateEnum.NoText);
                    } else {
                        changeRender(QuestionState.InputStateEnum.HasText);
                    }
                }
            }
        });
    }

    private void setCursorDrawable(EditText editText, int drawableResId) {
        try {
            Field field = TextView.class.getDeclaredField("mCursorDrawableRes");
            field.setAccessible(true);
            field.set(editText, drawableResId); //光标更改

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getRealText() {
        return getText().toString();
    }

    protected void setRealText(String answerText) {
        setText(answerText);
    }

    /**
     * Max ems are applied only when the box is disabled, that is after a Correct, Wrong or
     * ShowAnswer render, so an editable box keeps its width.
     */
    public void setTextLength(int lengthEMS) {
        if (!isEnabled()) {
            setMaxEms(lengthEMS);
        }
    }

    public void setTextLength(int lengthUserAnswer, int lengthServerAnswer) {
        // Example: a 4-character user answer and a 6-character server answer give max(4, 6) + 2 =
        // 8 ems.
        setTextLength(Math.max(lengthUserAnswer, lengthServerAnswer) + 2);
    }

    public void bindText(String text, OptionStateEnum stateEnum) {
        bindText(text, transState(stateEnum));
    }

    /**
     * Unlike bindText, this renders before setting the text. Selected and Empty stay editable, and
     * any other state shows the answer greyed and disabled.
     */
    public void bindTextV2(String text, OptionStateEnum stateEnum) {
        if (stateEnum == OptionStateEnum.Selected || stateEnum == OptionStateEnum.Empty) {
            changeRender(InputStateEnum.HasText);
        } else {
            changeRender(InputStateEnum.ShowAnswer);
        }
        setRealText(text);
    }

    /**
     * Disable is mapped to Wrong, and any case not listed also falls through to Wrong.
     */
    public InputStateEnum transState(OptionStateEnum stateEnum) {
        switch (stateEnum) {
            case Empty:
                return InputStateEnum.NoText;
            case Selected:
                return InputStateEnum.HasText;
            case Correct:
                return InputStateEnum.Correct;
            case Wrong:
                return InputStateEnum.Wrong;
            case Disable:
                return InputStateEnum.Wrong;
        }

        return InputStateEnum.Wrong;
    }

    public void bindText(String text, InputStateEnum stateEnum) {
        setRealText(text);
        changeRender(stateEnum);
    }

    /**
     * 根据输入状态切换可编辑性、背景与文字颜色
     */
    public void changeRender(InputStateEnum state) {
        // NoText and HasText re-enable focus in touch mode, which the disabled states never
        // restore on their own.
        switch (state) {
            case NoText:
                setFocusable(true);
                setFocusableInTouchMode(true);
                setEnabled(true);
                setBackgroundResource(R.drawable.selector_bottom_line_magicwork);
                break;
            case HasText:
                setFocusable(true);
                setFocusableInTouchMode(true);
                setEnabled(true);
                setBackgroundResource(R.drawable.selector_bottom_line_magicwork);
                setTextColor(COLOR_BLUE);
                break;
            case Correct:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(R.drawable.bottom_line_black);
                setTextColor(COLOR_GREEN);
                break;
            case Wrong:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(R.drawable.bottom_line_black);
                setTextColor(COLOR_RED);
                break;
            case ShowAnswer:
                setFocusable(false);
                setEnabled(false);
                setBackgroundResource(R.drawable.bottom_line_black);
                setTextColor(COLOR_BLACK_LIGHT);
                break;
        }

    }


}
