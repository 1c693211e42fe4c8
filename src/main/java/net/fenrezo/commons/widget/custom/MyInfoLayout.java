/*
 * Arranges items in a grid of mColumns columns sized from the screen width, placing each item and
 * each gray divider strip by absolute X and Y inside the FrameLayout. count holds how many items
 * have been added. count decides the row and column of the next item, and onMeasure uses it to
 * compute the height when the parent does not fix it. The click listener is attached to each item
 * as it is added, so setItemClick must come before addItem.
 */
package net.fenrezo.commons.widget.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import net.fenrezo.commons.R;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.Utils;

public class MyInfoLayout extends FrameLayout {

    private OnClickListener mOnClickListener;
    private int margin = 2;
    private int mColumns = 3;
    private int count = 0;

    public MyInfoLayout(Context context) {
        super(context);
    }

    public MyInfoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemClick(OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    public void addItem(String title, int resource, String tag) {

        // The fifth item (count 4) with 3 columns lands in row 1, column 1.
        int top = count / mColumns;
        int left = count % mColumns;

        MyInfoView v = new MyInfoView(getContext());

        int width = DisplayUtil.getScreenWidth();

        // On a 1080-wide screen the cell pitch is 360 and the height is 358, which leaves 2 for
        // the horizontal divider.
        int height = width / mColumns - margin;

        // The last column keeps the full 360 because no vertical divider follows it, while the
        // other columns give up 2 for one.
        if (left == mColumns - 1) {
            width = DisplayUtil.getScreenWidth() / mColumns;
        } else {
            width = DisplayUtil.getScreenWidth() / mColumns - margin;
        }

        //分隔线
        if (left == 0) {
            // Only when a row begins, it draws mColumns - 1 vertical dividers at x 358 and 718 on
            // a 1080 screen, then one full-width line at y 360 * (top + 1) - 2 along the row's
            // bottom.
            for (int i = 1; i < mColumns; i++) {
                ImageView line = new ImageView(getContext());
                line.setY(DisplayUtil.getScreenWidth() * top / mColumns);
                line.setLayoutParams(new LayoutParams(margin, height));
                line.setBackgroundResource(R.color.gray);
                line.setX(DisplayUtil.getScreenWidth() / mColumns * i - margin);
                addView(line);
            }
            ImageView lineV = new ImageView(getContext());
            lineV.setX(0);
            lineV.setY(DisplayUtil.getScreenWidth() / mColumns * (top + 1) - margin);
            lineV.setLayoutParams(new LayoutParams(DisplayUtil.getScreenWidth(), margin));
            lineV.setBackgroundResource(R.color.gray);
            addView(lineV);
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        v.bindData(title, resource);
        v.setLayoutParams(lp);
        // The X and Y offsets, not the layout params, set the item's cell position.
        v.setX(DisplayUtil.getScreenWidth() / mColumns * left);
        v.setY(top * DisplayUtil.getScreenWidth() / mColumns);
        v.setTag(tag);
        v.setOnClickListener(mOnClickListener);
        addView(v);
        count++;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // An exact, nonzero height from the parent is kept as is. Otherwise the height is computed
        // from the row count, for example 2 rows gives 360 + 358 = 718.
        if (heightMode == MeasureSpec.EXACTLY && MeasureSpec.getSize(heightMeasureSpec) != 0) {
            return;
        }
        // The row count comes from the number of items added so far, not from the child views,
        // since dividers are children too.
        int row = Utils.getRowNumber(count, mColumns);
        int itemWidth = DisplayUtil.getScreenWidth() / mColumns;
        int itemHeight = itemWidth - margin;
        // Every row before the last takes the full pitch, and the last adds only itemHeight, so no
        // divider space is left below it.
        int height = (row - 1) * itemWidth + itemHeight;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }
}
