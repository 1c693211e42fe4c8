/*
 * Turns ViewPager swiping into a cross-fade: each page is shifted against the pager's own sliding
 * so pages stay in place, and its alpha falls with its distance from the centre.
 */
package net.fenrezo.commons.widget.intro;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

class FadePageTransformer implements ViewPager.PageTransformer {

    @Override
    public void transformPage(View view, float position) {
        // For example, position 0.5 on a 400px page moves it by -200px, which cancels the pager's
        // offset.
        view.setTranslationX(view.getWidth() * -position);
        if (position <= -1.0F || position >= 1.0F) {
            view.setAlpha(0.0F);
            view.setClickable(false);
        } else if (position == 0.0F) {
            view.setAlpha(1.0F);
            view.setClickable(true);
        } else {
            // Clickable is left as it was, so a page mid-swipe keeps its last setting.
            view.setAlpha(1.0F - Math.abs(position));
        }
    }
}
