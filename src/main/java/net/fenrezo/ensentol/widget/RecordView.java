/*
 * An image button that shows a frame animation while active and its resting image otherwise. Each
 * constructor saves the image the button holds once the superclass has applied its attributes.
 * startAnim swaps in the animation resource and starts it, and stopAnim stops it and puts the
 * saved image back.
 */
package net.fenrezo.ensentol.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

import net.fenrezo.ensentol.R;

public class RecordView extends ImageButton {

    private AnimationDrawable frameAnimation;
    private Drawable backDrawable; /*按钮静止状态背景图片*/

    public RecordView(Context context) {
        super(context);
        initAnim();
    }

    public RecordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnim();
    }

    public RecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAnim();
    }

    private void initAnim() {
        // This runs after super() has applied any layout attributes, so it holds the starting
        // image; stopAnim restores exactly this drawable, or clears the image if it was null.
        backDrawable = getDrawable();
    }

    /**
     * 开始帧动画
     */
    public void startAnim() {
        // The resource must inflate to an AnimationDrawable, or the cast below throws
        // ClassCastException.
        this.setImageResource(R.drawable.en_sent_record_button_recording);
        // Get the drawable, which has been compiled to an AnimationDrawable object.
        frameAnimation = (AnimationDrawable) this.getDrawable();
        // Begin the animation
        frameAnimation.start();
    }

    /**
     * 停止帧动画
     */
    public void stopAnim() {
        if (frameAnimation != null) {
            frameAnimation.stop();
        }
        setImageDrawable(backDrawable);
    }
}
