/*
 * Lays its children out left to right and wraps to a new row when the remaining row width is
 * smaller than the next child, honouring each child's margins and the layout's own padding.
 * onMeasure takes the width from the measure spec, measures each visible child, clamps over-wide
 * children to the content width and sums row heights into mSizeRect to get the height. It also
 * stores the padded content area in mLayoutRect. onLayout reuses that area to place children with
 * the same wrapping rule, so layout depends on a preceding measure pass.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLineLayout extends ViewGroup {

    private Rect mSizeRect;
    private Rect mLayoutRect;

    public AutoLineLayout(Context context) {
        super(context);
        initRect();
    }

    public AutoLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRect();
    }

    public AutoLineLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initRect();
    }

    private void initRect() {
        mSizeRect = new Rect();
        mLayoutRect = new Rect();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount(); //返回一共有多少个子View

        // The row rect's left moves right as children are placed while its right stays at the
        // content edge, so width() is the space still free in the row.
        Rect curLineRect = initLineRect();
        Rect curLayoutRect = new Rect(mLayoutRect);// 当前布局的


        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            Rect childSizeRect = initSizeRect(child);  //记录此view的大小

            Rect childPositionRect = initPositionRect(child); //记录此view的位置

            // 如果当前行快要容不下此View
            // 就已经在另起一行显示了
            if (curLineRect.width() < childSizeRect.width()) {
                // A new row starts below the tallest child of the row just ended, whose height is
                // kept in curLineRect.bottom.
                curLayoutRect.top += curLineRect.bottom;
                curLineRect = initLineRect();
            }

            // The child's margin-inset rect is shifted to the row's current x and the row's top.
            childPositionRect.offset(curLineRect.left, curLayoutRect.top);
            curLineRect.left += childSizeRect.width();
            curLineRect.bottom = Math.max(childSizeRect.height(), curLineRect.bottom);

            child.layout(childPositionRect.left, childPositionRect.top, childPositionRect.right, childPositionRect.bottom);
        }
    }

    /**
     * Wrap-content (AT_MOST) and exact specs both yield the full given size, so the layout takes
     * all the width its parent offers; only UNSPECIFIED falls back to size.
     */
    public static int getDefaultSize(int size, int measureSpec) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                result = specSize;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * ========计算尺寸========
     * 获取每个子View的尺寸大小以及所在位置
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 这里，这里其实只有宽度是有意义的,根据宽度来计算布局高度值
        // 这个尺寸vLayoutRect.bottom在这里可能是有误的,因为这个尺寸可能会定义为:
        // MeasureSpec.EXACTLY模式
        // 大小为手机的宽度值
        // 按照这个尺寸假定,viewgroup的所有子View就会显示在同一行了,
        // 而这并不是我们预期的值,所以在计算出子view的尺寸后，我们会重新赋值mLayoutRect
        // 这里初始化的布局矩形的参考值不是十分重要,我认为更多的是规定的尺寸中子view的实际位置
        initSizeRect(widthMeasureSpec);

        // Example with content width 300, no padding and no margins: children of 120×40, 120×50
        // and 120×30 fill the first row to 120 and then 240. The third no longer fits the 60 left,
        // so the first row adds 50, the last row adds 30, and the measured height is 80.
        int count = getChildCount();
        //初始化当前线
        Rect curLineRect = initLineRect();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            Rect rect = measureChildSize(child);  //记录此view的大小
            if (curLineRect.width() < rect.width()) {
                changeLine(curLineRect);
                curLineRect.left = mLayoutRect.left;
            }

            curLineRect.left += rect.width();

            if (curLineRect.height() < rect.height()) {
                curLineRect.bottom = rect.height();
            }

        }

        // sizeRect记录了所有子View的宽高,
        // 但仔细想来,直接是以设置的宽度值和子view累计的高度值累计为实际的尺寸是与预期不符的
        // 实际上宽度可能未占满尺寸,（特别是我们视图的尺寸并不是MATCH_PARENT)
        //所以这里的赋值并没有任何意义,宽度值最后只能用根据widthMeasureSpec,更确切的来说只能使用
        //ViewGroup包容view的宽度值
        mSizeRect.bottom += curLineRect.height();
        // mSizeRect.top stays 0, so its height is the vertical padding plus the summed row
        // heights.
        int heightSize = Math.max(getSuggestedMinimumHeight(), mSizeRect.height());

        setMeasuredDimension(mSizeRect.width(), heightSize);

        // onLayout starts rows at mLayoutRect.top, so this must be set here once the height is
        // known.
        mLayoutRect.top = getPaddingTop();
        mLayoutRect.bottom = heightSize - getPaddingBottom();

        getParent().requestLayout();
    }

    /**
     * 换行处理
     *
     * @param curLineRect 当前行
     */
    private void changeLine(Rect curLineRect) {
        // Adds the finished row's tallest height to the running total before the row is reset.
        mSizeRect.bottom += curLineRect.height();
        curLineRect.left = mLayoutRect.left;
        curLineRect.bottom = 0;
    }

    /**
     * 重置行空间属性集合,用于换行后初始化
     */
    private Rect initLineRect() {
        // A new row starts at the content's left edge with zero height.
        Rect curLineRect = new Rect();
        curLineRect.left = mLayoutRect.left;
        curLineRect.right = mLayoutRect.right;
        curLineRect.bottom = 0;
        return curLineRect;
    }

    /**
     * 注意getMeasureWidth与getWidth的区别,这里因为我们只关心宽度的设置,
     * 所以并未在此对宽高作区分,请注意
     *
     * @param widthMeasureSpec
     */
    private void initSizeRect(int widthMeasureSpec) {
        // Vertical padding seeds the height total so row heights add onto it; mLayoutRect copies
        // the width and is then narrowed by the horizontal padding.
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        mSizeRect.left = 0;
        mSizeRect.right = width;
        mSizeRect.bottom = getPaddingBottom() + getPaddingTop();

        //mLayoutRect只是作为尺寸计算的参考值
        mLayoutRect.set(mSizeRect);
        mLayoutRect.left = getPaddingLeft();
        mLayoutRect.right = width - getPaddingRight();
    }

    private Rect measureChildSize(View child) {
        // A spec of 0 is UNSPECIFIED with size 0, which lets the child take its natural size.
        child.measure(0, 0);
        int width = child.getMeasuredWidth();

        MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
        int widthRest = mLayoutRect.width() - layoutParams.leftMargin - layoutParams.rightMargin;

        // A child wider than the content width minus its horizontal margins is remeasured at
        // exactly that width, with its height still unspecified, so it can grow taller instead of
        // overflowing.
        if (width > widthRest) {
            child.measure(MeasureSpec.makeMeasureSpec(widthRest, MeasureSpec.EXACTLY), 0);
        }

        return initSizeRect(child);
    }

    /**
     * 根据view的宽/高测量值来创建rect,记录view的大小
     *
     * @param child view
     */
    public Rect initSizeRect(View child) {
        // The rect spans the measured size plus margins from 0,0, which is the space the child
        // takes in a row.
        MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
        int childWidth = child.getMeasuredWidth();
        int childHeight = child.getMeasuredHeight();
        Rect rect = new Rect();
        rect.right = childWidth + layoutParams.leftMargin + layoutParams.rightMargin;
        rect.bottom = childHeight + layoutParams.topMargin + layoutParams.bottomMargin;
        return rect;
    }

    /**
     * 根据view的宽/高测量值来创建rect,记录view的位置
     *
     * @param child view
     */
    public Rect initPositionRect(View child) {
        // The result runs from the left and top margins to the measured size past them; for
        // example, a 100×40 child with margins of 5 gives 5,5 to 105,45.
        Rect rect = initSizeRect(child);
        MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
        rect.left = layoutParams.leftMargin;
        rect.right -= layoutParams.rightMargin;
        rect.top = layoutParams.topMargin;
        rect.bottom -= layoutParams.bottomMargin;
        return rect;
    }

    /**
     * These overrides give every child MarginLayoutParams, which the casts in measuring and layout
     * depend on.
     */
    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return new MarginLayoutParams(lp);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
