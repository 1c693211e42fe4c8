package net.fenrezo.commons.resourceselect.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.resourceselect.imageloader.ResourceImageLoaderManager;
import net.fenrezo.commons.resourceselect.model.ResourceBucket;

/**
 * Full-width list of media folders (cover, name, file count), opened above the view that
 * triggers it. Picking a folder tells the listener and closes the list.
 */
public class BucketListPopupWindow extends PopupWindow {

    private static final int FILE_TYPE_VIDEO = 2;

    private final Activity mActivity;
    private final int mHeight;
    private final List<ResourceBucket> mBucketList;
    private final int mFileType;
    private BucketSelectedListener mBucketSelectedListener;

    public BucketListPopupWindow(Activity activity, int height, List<ResourceBucket> bucketList, int fileType) {
        super(activity);
        mActivity = activity;
        mHeight = height;
        mBucketList = bucketList;
        mFileType = fileType;

        ListView listView = new ListView(activity);
        listView.setBackgroundColor(Color.WHITE);
        listView.setAdapter(new BucketAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                if (mBucketSelectedListener != null) {
                    mBucketSelectedListener.onBucketSelected(mBucketList.get(position));
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setBucketSelectedListener(BucketSelectedListener listener) {
        mBucketSelectedListener = listener;
    }

    /**
     * Opens the list with its bottom edge on the top edge of anchor.
     */
    public void showAtLocation(View anchor) {
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, location[1] - mHeight);
    }

    private class BucketAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mBucketList == null ? 0 : mBucketList.size();
        }

        @Override
        public ResourceBucket getItem(int position) {
            return mBucketList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowHolder holder;
            if (convertView == null) {
                holder = new RowHolder(mActivity);
                convertView = holder.row;
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            ResourceBucket bucket = getItem(position);
            holder.name.setText(bucket.bucketName);
            holder.count.setText(bucket.imageList.size() + "");
            if (bucket.imageList.isEmpty()) {
                holder.cover.setImageDrawable(null);
            } else if (mFileType == FILE_TYPE_VIDEO) {
                ResourceImageLoaderManager.getImageLoader().loadVideoThumb(holder.cover, bucket.imageList.get(0).sourcePath);
            } else {
                ResourceImageLoaderManager.getImageLoader().loadImage(holder.cover, bucket.imageList.get(0).sourcePath);
            }
            return convertView;
        }
    }

    /**
     * A row: cover image, then the folder name over its file count.
     */
    private static class RowHolder {
        final LinearLayout row;
        final ImageView cover;
        final TextView name;
        final TextView count;

        RowHolder(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (12 * density);
            int coverSize = (int) (64 * density);
            row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(padding, padding, padding, padding);

            cover = new ImageView(context);
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
            row.addView(cover, new LinearLayout.LayoutParams(coverSize, coverSize));

            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(padding, 0, 0, 0);
            name = new TextView(context);
            name.setTextSize(16);
            name.setTextColor(0xFF333333);
            count = new TextView(context);
            count.setTextSize(13);
            count.setTextColor(0xFF999999);
            texts.addView(name);
            texts.addView(count);
            row.addView(texts);
        }
    }

    public interface BucketSelectedListener {
        void onBucketSelected(ResourceBucket bucket);
    }
}
