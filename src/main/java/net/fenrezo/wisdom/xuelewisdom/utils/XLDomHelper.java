package net.fenrezo.wisdom.xuelewisdom.utils;

import android.view.View;

public class XLDomHelper {
    /**
     * Shows the child with the given id, or makes it GONE. Nothing happens when root or the child
     * is missing.
     */
    public static void setVisible(View root, int id, boolean visible) {
        if (root == null) {
            return;
        }
        View view = root.findViewById(id);
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
