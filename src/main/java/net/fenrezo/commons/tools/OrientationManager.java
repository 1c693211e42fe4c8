/*
 * Wraps an OrientationEventListener and sorts its latest angle into one of four quadrant
 * constants. The listener callback writes mOrientation and mPreviousOrientation, and
 * getScreenOrientation reads them. Readings arrive only between start() and stop(). Before the
 * first reading both fields hold 0, which maps to ORIENTATION_0.
 */
package net.fenrezo.commons.tools;

import android.content.Context;
import android.view.OrientationEventListener;

/*
 * 方向变化管理
 * */
public class OrientationManager {
    private Context mContext;
    private OrientationEventListener mListener;
    private int mOrientation;//OrientationEventListener给出的值
    private int mPreviousOrientation;

    public static final int ORIENTATION_NONE = -1;
    public static final int ORIENTATION_0 = 0;
    public static final int ORIENTATION_270 = 1;
    public static final int ORIENTATION_180 = 2;
    public static final int ORIENTATION_90 = 3;

    public @interface OrientationType {

    }

    public OrientationManager(Context context) {
        this.mContext = context;
        mListener = new OrientationEventListener(mContext) {
            @Override
            public void onOrientationChanged(int orientation) {
                // Unknown readings (-1) never overwrite the previous value, so it holds the
                // last valid reading.
                if (orientation >= 0) {
                    mPreviousOrientation = orientation;
                }
                mOrientation = orientation;
            }
        };
    }

    /*
    * 获取屏幕方向
    * ORIENTATION_0：0<=x<=45||315<=x<360
    * ORIENTATION_90：45<x<135
    * ORIENTATION_180：135<=x<=225
    * ORIENTATION_270：225<x<315
    * */
    public int getScreenOrientation() {
        // If the current reading is unknown, the method falls back to the last valid angle, so a
        // brief unknown reading keeps the previous quadrant.
        int orientation = mOrientation != OrientationEventListener.ORIENTATION_UNKNOWN
                ? mOrientation : mPreviousOrientation;
        if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return ORIENTATION_NONE;
        } else if (orientation > 225 && orientation < 315) {
            return ORIENTATION_270;
        } else if (orientation >= 135 && orientation <= 225) {
            return ORIENTATION_180;
        } else if (orientation > 45 && orientation < 135) {
            return ORIENTATION_90;
        } else {
            return ORIENTATION_0;
        }
    }

    /**
     * Must be called for any readings to arrive, and stop() should pair with it to end sensor
     * callbacks.
     */
    public void start() {
        mListener.enable();
    }

    public void stop() {
        mListener.disable();
    }
}
