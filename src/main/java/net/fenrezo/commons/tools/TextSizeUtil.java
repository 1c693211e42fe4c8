/*
 * Scales views to the screen against a 360×640 dp reference size. getMinScale sets a factor, and
 * findLayoutViewById multiplies a view's text size, positive width and height, and margins by it.
 * setMargin casts the layout params to the matching class first.
 */
package net.fenrezo.commons.tools;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class TextSizeUtil {
    public static int getmWidth(Context mContext) {
        return mContext.getResources().getDisplayMetrics().widthPixels;
    }
    public static int getmHeight(Context mContext) {
        return mContext.getResources().getDisplayMetrics().heightPixels;
    }
    public static float getmDensity(Context mContext) {
        return mContext.getResources().getDisplayMetrics().density;
    }
    public static float getmXDensity(Context mContext) {
        return mContext.getResources().getDisplayMetrics().xdpi / 160;
    }
    public static float getmYDensity(Context mContext) {
        return mContext.getResources().getDisplayMetrics().ydpi / 160;
    }

    public static float getMinScale(Context mContext) {
        // Compares the screen size in dp with 360×640 and keeps the smaller ratio. For example,
        // 1080×2340 px at density 2.75 gives 1080/990 ≈ 1.09 and 2340/1760 ≈ 1.33, so the result
        // is 1.09.
        return Math.min(getmWidth(mContext) / (360 * getmDensity(mContext)), getmHeight(mContext) / (640 * getmDensity(mContext)));
    }

    public static float getMaxScale(Context mContext) {
        return Math.max(getmWidth(mContext) / (360 * getmDensity(mContext)), getmHeight(mContext) / (640 * getmDensity(mContext)));
    }

    public static View findLayoutViewById(int viewId, Activity mContext) {
        // Starting from the decor view lets the id match any view in the window.
        View view = mContext.getWindow().getDecorView();
        return findLayoutViewById(viewId, view);
    }

    /**
     * Scaling multiplies the current values, so calling this twice on the same view scales it
     * twice.
     */
    public static View findLayoutViewById(int viewId, View prentView) {
        Context mContext = prentView.getContext();
        float wScale = getMinScale(mContext);

        View view = prentView.findViewById(viewId);

        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ((TextView) view).getTextSize() * wScale);
        } else if (view instanceof Button) {
            ((Button) view).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    ((Button) view).getTextSize() * wScale);
        }

        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Only positive sizes are scaled, so MATCH_PARENT (-1) and WRAP_CONTENT (-2) stay
        // unchanged.
        if (params.height > 0) {
            params.height = (int) (params.height * wScale);
        }
        if (params.width > 0) {
            params.width = (int) (params.width * wScale);
        }

        view.setLayoutParams(params);

        // The type codes sent to setMargin are 0 for LinearLayout, 1 for RelativeLayout and 2 for
        // FrameLayout. Layout params of any other class keep their margins.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            setMargin(view, 1, mContext);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            setMargin(view, 0, mContext);
        } else if (view.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            setMargin(view, 2, mContext);
        }
        return view;
    }

    private static void setMargin(View view, int type, Context context) {
        ViewGroup.MarginLayoutParams params = null;
        switch (type) {
            case 0:
                params = (LinearLayout.LayoutParams) view.getLayoutParams();
                break;
            case 1:
                params = (RelativeLayout.LayoutParams) view.getLayoutParams();
                break;
            case 2:
                params = (FrameLayout.LayoutParams) view.getLayoutParams();
                break;
        }
        if (params != null) {
            // Each margin is multiplied by getMinScale and cut to an int, so a 5 px margin at
            // scale 1.09 becomes 5.
            params.setMargins((int) (params.leftMargin * getMinScale(context)),
                    (int) (params.topMargin * getMinScale(context)),
                    (int) (params.rightMargin * getMinScale(context)),
                    (int) (params.bottomMargin * getMinScale(context)));
            view.setLayoutParams(params);
        }
    }

    public static String timeFormat(int time) {
        // Only 0 to 9 gain a leading zero: 7 gives "07", while -3 and 12 are returned as they are.
        if (time < 10 && time >= 0) {
            return "0" + time;
        }
        return String.valueOf(time);
    }
}
