/*
 * An edit text that rejects inserted text containing emoji, and optionally inserted text ending in
 * a space, by putting back the content from before the change. beforeTextChanged keeps a copy of
 * the current text. onTextChanged checks only the newly inserted span, shows a toast and calls
 * reset. reset sets the copy back with resetText raised, so the watcher skips the change made by
 * its own setText. Space filtering is turned on only by an XML attribute.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;

import net.fenrezo.commons.R;
import net.fenrezo.commons.tools.EmojiUtil;

public class NoEmojiEditText extends AppCompatEditText {

    /**
     * Set from the xl_isFilterSpace attribute, default false, and always false with the
     * one-argument constructor.
     */
    private boolean mIsFilterSpace;

    private int cursorPos;
    private String inputAfterText;
    private boolean resetText;

    private Context mContext;

    public NoEmojiEditText(Context context) {
        super(context);
        mContext = context;
        initEditText();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAttr(attrs);
        initEditText();
    }

    public NoEmojiEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initAttr(attrs);
        initEditText();
    }

    private void initAttr(AttributeSet attributeSet) {
        if (attributeSet == null) {
            return;
        }
        TypedArray a = mContext.obtainStyledAttributes(attributeSet, R.styleable.NoEmojiEditText, 0, 0);
        mIsFilterSpace = a.getBoolean(R.styleable.NoEmojiEditText_xl_isFilterSpace, false);
        a.recycle();

    }


    private void initEditText() {

        this.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // During a reset the copy is not overwritten, so it keeps the text from before the
                // rejected input.
                if (!resetText) {
                    cursorPos = getSelectionEnd();
                    inputAfterText = s.toString();
                }
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This is the callback fired by reset's own setText, and clearing the flag here
                // lets the next real edit be checked.
                if (resetText) {
                    resetText = false;
                    return;
                }
                // The inserted text is read from start, where the change begins.
                // If it would run past the end, the check is skipped.
                if (start + count > s.length()) {
                    return;
                }
                // A deletion gives an empty input. If that input reaches the space test,
                // charAt(-1) throws and the empty catch lets the change stand.
                try {
                    String input = s.subSequence(start, start + count).toString();
                    if (EmojiUtil.containsEmoji(input)) {
                        ToastCompat.makeText(mContext, "不支持输入Emoji表情符号", Toast.LENGTH_SHORT).show();
                        reset();
                    } else if (mIsFilterSpace && (input.charAt(input.length() - 1)) == ' ') {
                        ToastCompat.makeText(mContext, "不支持输入空格表情符号", Toast.LENGTH_SHORT).show();
                        reset();
                    }
                } catch (Exception ignored) {

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void reset() {
        // The flag must be raised before setText, because setText fires the watcher at once.
        resetText = true;
        setText(inputAfterText);
        Editable text = getText();
        // The cursor goes to the end of the restored text, not back to where it was.
        if (text instanceof Spannable) {
            Selection.setSelection((Spannable) text, text.length());
        }
    }

}
