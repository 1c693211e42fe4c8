/*
 * On each touch down, passes every image span in the text whose drawable is a URLDrawable to the
 * base class's reloadErrorImage.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

import android.text.Spannable;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import net.fenrezo.commons.common.CommonUtil;

public class MagicWholeSpanClickHelper extends MagicSpanClickBase {

    public MagicWholeSpanClickHelper(MagicImageTextView textView) {
        super(textView);
        mTextView = textView;
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            reloadWholeErrorImage();
        }
        // Returning false never consumes the event, so other handlers still receive it.
        return false;
    }

    private void reloadWholeErrorImage() {
        if (!(mText instanceof Spannable)) {
            return;
        }

        Spannable spannable = (Spannable) mText;
        ImageSpan[] imgSpans = spannable.getSpans(0, spannable.length(), ImageSpan.class);
        if (CommonUtil.isEmpty(imgSpans)) {
            return;
        }

        for (ImageSpan imgSpan : imgSpans) {
            if (imgSpan == null) {
                continue;
            }
            if (imgSpan.getDrawable() instanceof URLDrawable) {
                reloadErrorImage(imgSpan);
            }
        }
    }
}
