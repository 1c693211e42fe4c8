package net.fenrezo.android.handwrite.activity;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import backend.HandwriteRoutes;
import net.fenrezo.android.handwrite.R;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class HandWriteLaTexActivityTest extends AppTestBase {

    static void stroke(View v, int... xy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    @Test
    public void explore() {
        HandWriteLaTexActivity a = Robolectric.buildActivity(HandWriteLaTexActivity.class).setup().get();
        SurfaceView surface = a.findViewById(R.id.surface_hand_write);
        waitFor(() -> surface.getWidth() > 0);
        for (SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
            c.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
        }
        System.out.println("surface " + surface.getWidth() + "x" + surface.getHeight());
        stroke(surface, 20, 20, 20, 40, 20, 60, 20, 80);
        waitFor(() -> a.findViewById(R.id.btn_hand_write_add).isEnabled());
        System.out.println("recv " + HandwriteRoutes.recognizer(backend).received);
        stroke(surface, 60, 50, 80, 50, 100, 50, 120, 50);
        stroke(surface, 90, 20, 90, 40, 90, 60, 90, 80);
        waitFor(() -> HandwriteRoutes.recognizer(backend).received.size() >= 3);
        waitFor(() -> false);
        System.out.println("recv " + HandwriteRoutes.recognizer(backend).received);
        a.findViewById(R.id.iv_hand_write_undo).performClick();
        waitFor(() -> false);
        System.out.println("recv " + HandwriteRoutes.recognizer(backend).received);
        a.findViewById(R.id.btn_hand_write_add).performClick();
        android.content.Intent r = Shadows.shadowOf(a).getResultIntent();
        System.out.println("result " + Shadows.shadowOf(a).getResultCode() + " " + (r == null ? null : r.getExtras()));
    }
}
