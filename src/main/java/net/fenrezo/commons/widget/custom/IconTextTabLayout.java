/*
 * Builds a strip of equal-width tabs, each inflated from a layout holding an icon and a label, and
 * places them side by side through left margins inside the FrameLayout. bindData keeps each tab's
 * original bitmap and its image and text views, both indexed by tab position. Unselected tabs show
 * a grayscale copy with the normal text color, and the selected tab shows the original bitmap with
 * the selected color. A click reads the tab's position tag and goes through select. select moves
 * the highlight from the previous position and reports onClick or onRepeatClick to ITabCallback.
 * select calls the callback directly, so setTabCallback has to come before any select call.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.util.Pair;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.R;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.core.image.ImageTools;

public class IconTextTabLayout extends FrameLayout implements View.OnClickListener {

    /**
     * Keyed by tab position, and always filled in the same order as mIconBitmapList.
     */
    private SparseArray<Pair<ImageView, TextView>> mControlList;
    private List<Bitmap> mIconBitmapList;
    /**
     * -1 means no tab has been selected since the last bind.
     */
    private int mPreviousPos = -1;
    private int mWidth = 0;
    private int mNormalColor;
    private int mSelectedColor;

    private ITabCallback mITabCallback;

    public IconTextTabLayout(Context context) {
        this(context, null);
    }

    public IconTextTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IconTextTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attrs) {
        // Without attributes both colors keep their default of 0.
        if (attrs == null) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.IconTextTabLayout);
        mNormalColor = a.getColor(R.styleable.IconTextTabLayout_itNormalColor, getResources().getColor(R.color.Grey_800));
        mSelectedColor = a.getColor(R.styleable.IconTextTabLayout_itSelectedColor, getResources().getColor(R.color.Blue_200));
        a.recycle();
    }

    public void bindData(final List<Pair<Integer, String>> tabList) {
        // The width is found once and then reused by later binds. A view that is not laid out yet
        // falls back to the screen width minus horizontal padding.
        if (mWidth == 0) {
            mWidth = getWidth();
            if (mWidth == 0) {
                mWidth = DisplayUtil.getScreenWidth() - getPaddingLeft() - getPaddingRight();
            }
        }

        int size = tabList.size();
        if (mIconBitmapList != null) {
            mIconBitmapList.clear();
        } else {
            mIconBitmapList = new ArrayList<>(size);
        }

        // Rebinding drops the old tab views and resets mPreviousPos, so the next select is treated
        // as a first selection.
        if (mControlList != null) {
            mControlList.clear();
            removeAllViews();
            mPreviousPos = -1;
        } else {
            mControlList = new SparseArray<>(size);
        }
        // A width of 1080 with 4 tabs gives 270 per tab, at left margins 0, 270, 540 and 810.
        int contentWidth = mWidth / size;
        LayoutInflater inflater = LayoutInflater.from(getContext());

        for (int i = 0; i < tabList.size(); i++) {
            View view = inflater.inflate(R.layout.item_icon_text_tab_view, null);
            attach(view, i, contentWidth, tabList.get(i).first, tabList.get(i).second);
        }
    }

    public void setTabCallback(ITabCallback tabCallback) {
        mITabCallback = tabCallback;
    }

    private void attach(View view, int pos, int contentWidth, int imgResource, String text) {
        LayoutParams lp = new LayoutParams(contentWidth, LayoutParams.MATCH_PARENT);
        // The left margin is the only positioning, so each tab overlays the FrameLayout at its own
        // offset.
        lp.leftMargin = pos * contentWidth;
        addView(view, lp);

        view.setTag(pos);

        // The resource must resolve to a BitmapDrawable, because of the cast on the next line.
        Drawable iconDrawable = getResources().getDrawable(imgResource);
        BitmapDrawable bd = (BitmapDrawable) iconDrawable;
        Bitmap rawBitmap = bd.getBitmap();
        // Tabs are attached in order, so the index in this list equals pos, which grayIcon and
        // highLightIcon rely on.
        mIconBitmapList.add(rawBitmap);

        TextView textView = view.findViewById(R.id.tv_iconTextTab_text);
        textView.setText(text);
        textView.setTextColor(mNormalColor);

        ImageView imageView = view.findViewById(R.id.iv_iconTextTab_icon);
        // Every tab starts gray, which is why a first selection needs no grayIcon call.
        imageView.setImageBitmap(ImageTools.grayBitmap(rawBitmap));
        UIUtils.trySetRippleBg(view, R.drawable.selector_transparent_gray);
        view.setOnClickListener(this);
        mControlList.put(pos, new Pair<>(imageView, textView));
    }

    public void select(int pos) {
        // Nothing happens before bindData has produced tabs.
        if (Utils.isEmpty(mControlList)
                || Utils.isEmpty(mIconBitmapList)) {
            return;
        }

        // On the first selection no tab is highlighted yet, so only the new one is lit.
        if (mPreviousPos < 0) {
            highLightIcon(pos);
            mITabCallback.onClick(pos);
            mPreviousPos = pos;
            return;
        }
        // Selecting the current tab again only reports a repeat and leaves the colors alone.
        if (mPreviousPos == pos) {
            mITabCallback.onRepeatClick(pos);
        } else {
            grayIcon(mPreviousPos);
            highLightIcon(pos);
            mITabCallback.onClick(pos);
        }
        mPreviousPos = pos;
    }


    @Override
    public void onClick(View v) {
        // Clicks are dropped while no callback is set, so a click never reaches select's callback
        // calls with a null callback.
        if (mITabCallback == null) {
            return;
        }
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        // The tag is the Integer position stored in attach.
        int pos = (int) tag;
        select(pos);
    }

    void grayIcon(int pos) {
        Pair<ImageView, TextView> pair = mControlList.get(pos);
        Bitmap bitmap = mIconBitmapList.get(pos);
        // A fresh gray copy is made from the stored original each time, so the list always keeps
        // the full-color bitmaps.
        bitmap = ImageTools.grayBitmap(bitmap);
        pair.first.setImageBitmap(bitmap);
        pair.second.setTextColor(mNormalColor);
    }

    void highLightIcon(int pos) {
        Pair<ImageView, TextView> pair = mControlList.get(pos);
        Bitmap bitmap = mIconBitmapList.get(pos);
        pair.first.setImageBitmap(bitmap);
        pair.second.setTextColor(mSelectedColor);
    }

    public interface ITabCallback {
        void onClick(int pos);

        void onRepeatClick(int pos);
    }
}
