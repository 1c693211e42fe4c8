package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Answer box of a fill-in blank.
 */
public class HomeWorkEditText extends AppCompatEditText {

    public HomeWorkEditText(Context context) {
        super(context);
    }

    public HomeWorkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
