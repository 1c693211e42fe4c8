/*
 * Supplies a list of ready-made views to an InfiniteIndicatorBaseAdapter with looping turned off.
 * Views are collected with addView, and each page is a FrameLayout wrapper, new or recycled, that
 * hosts the view at getPosition(position).
 */
package net.fenrezo.commons.widget.imageSwitch;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SimpleViewIndicatorAdapter extends InfiniteIndicatorBaseAdapter {
	public SimpleViewIndicatorAdapter(Context context) {
		super(context);
		// Set after super returns, so this value replaces whatever the base constructor left in
		// isLoop.
		isLoop = false;
	}

	private List<View> mViews = new ArrayList<>();

	@Override
	public int getRealCount() {
		return mViews.size();
	}

	class ViewHolder {
		public FrameLayout mFrameLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {
		ViewHolder holder;
		View rowView;
		if (convertView == null) {
			holder = new ViewHolder();
			rowView = new FrameLayout(mContext);
			holder.mFrameLayout = (FrameLayout) rowView;
			rowView.setTag(holder);
		} else {
			rowView = convertView;
			holder = (ViewHolder) rowView.getTag();
		}
		// A recycled convertView still holds the view it showed before, so the wrapper is emptied
		// first.
		holder.mFrameLayout.removeAllViews();
		View view = mViews.get(getPosition(position));
		// A view can have only one parent, so it is detached from any FrameLayout still hosting
		// it; removeAllViews empties that old wrapper completely.
		if (view.getParent() != null && view.getParent() instanceof FrameLayout) {
			((FrameLayout) (view.getParent())).removeAllViews();
		}
		holder.mFrameLayout.addView(view);
		return rowView;
	}

	public void addView(View view) {
		mViews.add(view);
	}
}
