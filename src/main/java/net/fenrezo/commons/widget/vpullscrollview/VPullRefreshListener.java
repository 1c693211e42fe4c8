package net.fenrezo.commons.widget.vpullscrollview;

import android.view.View;
import android.view.animation.Animation;

/**
 * Header shown by {@link VPullScrollView} while the content is pulled down. States: 0 release to
 * refresh, 1 pull to refresh, 2 refreshing, 3 done.
 */
public interface VPullRefreshListener {

    /**
     * Height of the header layout in pixels.
     */
    int getElasticHeight();

    View getElasticLayout();

    void changeElasticState(int state, boolean isBack);

    void showArrow(int visibility);

    void showProgressBar(int visibility);

    void setTips(String tips);

    /**
     * Stops the arrow animation.
     */
    void clearAnimation();

    /**
     * Runs animation on the arrow.
     */
    void startAnimation(Animation animation);
}
