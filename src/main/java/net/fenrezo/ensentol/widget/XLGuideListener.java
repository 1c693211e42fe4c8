package net.fenrezo.ensentol.widget;

/**
 * Told by a guide view when its page changes and when the guide is over.
 */
public interface XLGuideListener {
    void onGuideOver(XLGuideView view);

    void onPageChanged(int currentIndex);
}
