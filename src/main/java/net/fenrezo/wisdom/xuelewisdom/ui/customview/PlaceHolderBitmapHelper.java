/*
 * Draws numbered placeholder bitmaps by copying a background bitmap into a larger canvas and
 * painting the number over it. The canvas is wider by the horizontal padding on both sides and
 * taller by the bottom padding, and the number is centred horizontally over the background at a
 * fixed baseline. Single-digit numbers use the normal text size and 10 or more use a size one sp
 * smaller; a flag caches which size is active, so the paint and the x offset are only reset when
 * the size changes.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;

import net.fenrezo.commons.tools.DisplayUtil;

/**
 * 创建带序号的占位bitmap
 * <p>
 * 1. 创建 PlaceHolderBitmapHelper
 * 2. 通过 generateBitMap 来生成bitmap
 * 3. 调用者要对 IPlaceHolder 的方法做实现
 */
public class PlaceHolderBitmapHelper {
    private Bitmap mBgBitmap;

    private Paint mTextPaint;
    private int mTextX;
    private int mTextY;
    private int mTextSizeSp;
    private int mSmallTextSizeSp;
    private boolean mIsCurrentSizeNormal;//标记当前textSize是normal
    private int mPlaceHolderHorizontalPadding;//给 place holder 定义的水平方向padding
    private int mPlaceHolderBottomPadding;//给 place holder 定义的下方应该增加的padding


    public PlaceHolderBitmapHelper(Context context, int bgBitmapRes, int textColorRes, int textSizeSp) {
        // Uses a 12dp baseline; the resource must be a BitmapDrawable or the cast throws.
        this(context, ((BitmapDrawable) context.getResources().getDrawable(bgBitmapRes)).getBitmap(), textColorRes, textSizeSp, 12);
    }

    public PlaceHolderBitmapHelper(Context context, Bitmap bgBitmap, int textColorRes, int textSizeSp, int textTopPaddingDP) {
        mTextSizeSp = DisplayUtil.sp2px(textSizeSp);
        mSmallTextSizeSp = DisplayUtil.sp2px(textSizeSp - 1);
        // mTextY is the baseline y handed to drawText, not the top of the text.
        mTextY = DisplayUtil.dip2px(textTopPaddingDP);
        mPlaceHolderHorizontalPadding = DisplayUtil.dip2px(10);
        mPlaceHolderBottomPadding = DisplayUtil.dip2px(7);
        mBgBitmap = bgBitmap;
        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(context.getResources().getColor(textColorRes));
        // The flag starts false, so this call sets the normal size and measures mTextX for "9".
        refreshTextSize(9);
    }

    /**
     * 在背景图片的基础上  增加一段水平方向的padding （为了数字 可以更好的展示）
     * 背景图片最上方不动，  底部增加一段padding
     * 由于上述调整会让图片略微变大，所以页面布局空间也要适当加大
     */
    public Bitmap generateBitMap(int number) {

        refreshTextSize(number);
        //new 一个 bitmap
        Bitmap emptyResultBitmap = Bitmap.createBitmap(mBgBitmap.getWidth() + mPlaceHolderHorizontalPadding * 2, mBgBitmap.getHeight() + mPlaceHolderBottomPadding, Bitmap.Config.ARGB_8888);
        //canvas
        Canvas canvas = new Canvas(emptyResultBitmap);
        //draw背景图片在空bitmap上
        canvas.drawBitmap(mBgBitmap, mPlaceHolderHorizontalPadding, 0, null);
        //draw文字在空bitmap上
        canvas.drawText(String.valueOf(number), mTextX, mTextY, mTextPaint);
        //return 绘制好的bitmap
        return emptyResultBitmap;
    }

    /**
     * mTextX is measured only when the size switches, so later numbers in the same range reuse the
     * offset of the number that caused the switch.
     */
    void refreshTextSize(int number) {
        if (number < 10) {
            if (!mIsCurrentSizeNormal) {
                setTextSize(String.valueOf(number), mTextSizeSp);
            }
        } else {
            if (mIsCurrentSizeNormal) {
                setTextSize(String.valueOf(number), mSmallTextSizeSp);
            }
        }
    }

    private void setTextSize(String number, int textSizeSp) {
        mTextPaint.setTextSize(textSizeSp);
        mIsCurrentSizeNormal = textSizeSp == mTextSizeSp;
        // Centres the text over the background, then shifts it by the left padding; a 60px
        // background and 14px-wide text give 23 + 20 = 43.
        mTextX = (int) (0.5f * (mBgBitmap.getWidth() - mTextPaint.measureText(number))) + mPlaceHolderHorizontalPadding;
    }

    public interface IPlaceHolder {
        /**
         * 重置占位图片里的数字
         */
        void resetNumber();

        /**
         * 获取占位图片
         */
        Bitmap getPlaceHolderBitmap();
    }
}
