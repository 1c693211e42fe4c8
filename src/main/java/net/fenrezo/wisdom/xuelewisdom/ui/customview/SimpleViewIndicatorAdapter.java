/*
 * Feeds a list of prebuilt views to InfiniteIndicatorBaseAdapter, with looping turned off. Each
 * page is a reusable FrameLayout holder. getView empties the holder, detaches the target view from
 * any earlier FrameLayout parent and adds it. Views are added through addView, and getRealCount is
 * the list size.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewIndicatorAdapter extends InfiniteIndicatorBaseAdapter {

    private List<View> mViews = new ArrayList<>();

    public SimpleViewIndicatorAdapter(Context context) {
        super(context);
        isLoop = false;
    }

    @Override
    public int getRealCount() {
        return mViews.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = new FrameLayout(mContext);
            holder.frameLayout = (FrameLayout) convertView;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.frameLayout.removeAllViews();
        // position goes through getPosition before indexing mViews.
        View view = mViews.get(getPosition(position));
        // A view can have only one parent, so it is first removed from its old holder, together
        // with anything else in that holder. A parent that is not a FrameLayout is left in place,
        // and addView would then throw IllegalStateException.
        if (view.getParent() != null && view.getParent() instanceof FrameLayout) {
            ((FrameLayout) view.getParent()).removeAllViews();
        }
        holder.frameLayout.addView(view);

        return convertView;
    }

    public void addView(View v) {
        mViews.add(v);
    }

    class ViewHolder{
        public FrameLayout frameLayout;
    }

}
