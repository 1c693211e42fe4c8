package net.fenrezo.commons.tools;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

/**
 * Rounded rectangle backgrounds: XLRoundDrawable.backGroundColor(c).setAllRoundDp(10f).build().
 */
public class XLRoundDrawable {

    public static Builder backGroundColor(int color) {
        return new Builder(color);
    }

    public static class Builder {
        private final int backgroundColor;
        private int frameColor;
        private float roundDp;
        private float strokeWidthDp;

        private Builder(int backgroundColor) {
            this.backgroundColor = backgroundColor;
        }

        public Builder setFrameColor(int frameColor) {
            this.frameColor = frameColor;
            return this;
        }

        /**
         * Corner radius of all four corners, in dp.
         */
        public Builder setAllRoundDp(float roundDp) {
            this.roundDp = roundDp;
            return this;
        }

        /**
         * Frame width in dp; without it there is no frame.
         */
        public Builder setStrokeWidthDp(float strokeWidthDp) {
            this.strokeWidthDp = strokeWidthDp;
            return this;
        }

        public Drawable build() {
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setColor(backgroundColor);
            drawable.setCornerRadius(DisplayUtil.dip2px(roundDp));
            if (strokeWidthDp > 0) {
                drawable.setStroke(DisplayUtil.dip2px(strokeWidthDp), frameColor);
            }
            return drawable;
        }
    }
}
