/*
 * Keeps the full entered text in mCurrentString while the field may display a shortened copy. When
 * the field is not focused, text longer than mTextLength is shown as its first mTextLength
 * characters plus "...", and gaining focus puts the full text back with the cursor at its end. The
 * text watcher records the real text and whether it is too long, skipping any text that contains
 * "..." so the shortened copy never replaces it. bindText sets the real text and then applies one
 * of four render states that control focusability, enabled state and text color; transState maps
 * option states onto those four.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import net.fenrezo.commons.widget.custom.NoEmojiEditText;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.QuestionState;

/**
 * 当文本长度超过一定长度(默认为7个字符)时将自动折叠并以省略号结尾，获得焦点时展现完整内容。
 * 【外部设置文本请使用{@link #setRealText}】
 */
public class MagicEditText extends NoEmojiEditText {

    public final int COLOR_BLUE = getResources().getColor(R.color.blue);
    private final int COLOR_GREEN = getResources().getColor(R.color.green_23c865);
    private final int COLOR_RED = getResources().getColor(R.color.red_f03c3c);
    /**
     * The real, untruncated text; null until the watcher fires or setRealText runs.
     */
    private String mCurrentString;
    private final String DOT = "...";
    /**
     * The longest text shown in full; setTextLength keeps it at or above EDIT_TEXT_MIN_LENGTH.
     */
    private int mTextLength = 7;
    public static final int EDIT_TEXT_MIN_LENGTH = 2;
    /**
     * True when mCurrentString is non-empty and longer than mTextLength; decides whether focus
     * changes swap between the shortened and the full text.
     */
    private boolean isTextExceed = false;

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

    void initView() {
        setTextSize(15);
        setGravity(Gravity.CENTER);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.END);
        setHeight(getResources().getDimensionPixelSize(R.dimen.magic_edit_text_line_height));
        int padding = getResources().getDimensionPixelSize(R.dimen.magic_edit_text_padding);
        setPadding(padding, 0, padding, 0);

        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text containing "...", including text the user types, is skipped, so
                // mCurrentString and isTextExceed keep their previous values.
                if (s.toString().contains(DOT)) {//折叠后的显示文本不作为真实文本
                    return;
                }
                mCurrentString = s.toString();
                // Example with mTextLength 7: "abcdefghij" has 10 characters, so isTextExceed
                // becomes true; "abcdefg" leaves it false.
                isTextExceed = !TextUtils.isEmpty(mCurrentString) && mCurrentString.length() > mTextLength;
            }
        });

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {//获得焦点时将显示全部文本
                    if (isTextExceed) {
                        // This setText reaches the watcher with text free of "...", so the watcher
                        // stores the same string again; the selection then moves to the end.
                        setText(mCurrentString);
                        setSelection(mCurrentString.length());
                    }
                    // HasText is applied on focus even when the field is empty, so the field stays
                    // enabled and blue while being edited.
                    changeRender(QuestionState.InputStateEnum.HasText);
                } else {
                    if (TextUtils.isEmpty(mCurrentString)) {//失去焦点时，超长文本将折叠显示
                        changeRender(QuestionState.InputStateEnum.NoText);
                    } else {
                        if (isTextExceed) {
                            // With mTextLength 7, "abcdefghij" is displayed as "abcdefg..."; the
                            // watcher skips it because it contains the dots.
                            setText(mCurrentString.substring(0, mTextLength) + DOT);
                        }
                        changeRender(QuestionState.InputStateEnum.HasText);
                    }
                }
            }
        });
    }

    public String getRealText() {
        return mCurrentString;
    }

    /**
     * 设置真实文本，超过长度时折叠显示
     */
    protected void setRealText(String realText) {
        // mCurrentString is set before setText, so when the shortened copy is displayed the
        // watcher's skip leaves the full text in place.
        this.mCurrentString = realText;
        isTextExceed = !TextUtils.isEmpty(mCurrentString) && mCurrentString.length() > mTextLength;
        if (isTextExceed) {
            setText(mCurrentString.substring(0, mTextLength) + DOT);
        } else {
            setText(mCurrentString);
        }
    }

    public void setTextLength(int textLength) {
        // E.g. setTextLength(0) or setTextLength(1) stores 2; the new length takes effect only
        // when the watcher or setRealText next recomputes isTextExceed.
        this.mTextLength = Math.max(textLength, EDIT_TEXT_MIN_LENGTH);
    }

    public void bindText(String text, QuestionState.OptionStateEnum optionStateEnum) {
        bindText(text, transState(optionStateEnum));
    }

    /**
     * Wrong and Disable both map to Wrong, and Wrong is also the fallback after the switch.
     */
    public QuestionState.InputStateEnum transState(QuestionState.OptionStateEnum optionStateEnum) {
        switch (optionStateEnum) {
            case Empty:
                return QuestionState.InputStateEnum.NoText;
            case Selected:
                return QuestionState.InputStateEnum.HasText;
            case Correct:
                return QuestionState.InputStateEnum.Correct;
            case Wrong:
            case Disable:
                return QuestionState.InputStateEnum.Wrong;
        }
        return QuestionState.InputStateEnum.Wrong;
    }

    /**
     * The text is set before the render state, so the state's color and enabled flags are the last
     * ones applied.
     */
    public void bindText(String text, QuestionState.InputStateEnum inputStateEnum) {
        setRealText(text);
        changeRender(inputStateEnum);
    }


    /**
     * NoText leaves the text color as it was; Correct and Wrong make the field non-focusable and
     * disabled and color it green or red.
     */
    public void changeRender(QuestionState.InputStateEnum inputStateEnum) {
        switch (inputStateEnum) {
            case NoText:
                setFocusable(true);
                setFocusableInTouchMode(true);
                setEnabled(true);
                break;
            case HasText:
                setFocusable(true);
                setFocusableInTouchMode(true);
                setEnabled(true);
                setTextColor(COLOR_BLUE);
                break;
            case Correct:
                setFocusable(false);
                setEnabled(false);
                setTextColor(COLOR_GREEN);
                break;
            case Wrong:
                setFocusable(false);
                setEnabled(false);
                setTextColor(COLOR_RED);
                break;
        }
    }

}
