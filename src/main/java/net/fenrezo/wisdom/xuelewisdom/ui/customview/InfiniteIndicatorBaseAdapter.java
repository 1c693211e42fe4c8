package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;

/**
 * The pager adapter of this package's SimpleViewIndicatorAdapter: the one of the image switcher
 * (net.fenrezo.commons.widget.imageSwitch).
 */
public abstract class InfiniteIndicatorBaseAdapter extends net.fenrezo.commons.widget.imageSwitch.InfiniteIndicatorBaseAdapter {

    public InfiniteIndicatorBaseAdapter(Context context) {
        super(context);
    }
}
