package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;


import backend.ResourceRoutes;
import classroom.ClassroomServer;
import net.fenrezo.commons.widget.drawview.views.DrawView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

@RunWith(RobolectricTestRunner.class)
public class XLImagePreviewActivityTest extends InClassTestBase {

    private static final String URL = "http://dl.files.example/files/photo.png";

    private static void stroke(View view, float x) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 40, 140, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 80, 180, 0));
    }

    @Test
    public void aDrawingOnASharedImageGoesToTheTeacherAsFeedback() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        XLImagePreviewActivity.start(caller, null, URL, URL, true);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        XLImagePreviewActivity preview = Robolectric.buildActivity(XLImagePreviewActivity.class, intent).setup().get();
        View image = preview.findViewById(R.id.imagePreview_image);
        DrawView draw = preview.findViewById(R.id.draw_view);
        waitFor(() -> ((android.widget.ImageView) image).getDrawable() != null
                && preview.findViewById(R.id.imagePreview_progressBar).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, preview.findViewById(R.id.rl_draw_tips).getVisibility());
        preview.findViewById(R.id.tv_draw_tip_i_know).performClick();

        preview.findViewById(R.id.ib_write_pen).performClick();
        preview.findViewById(R.id.ib_write_pen).performClick();
        preview.findViewById(R.id.ib_write_red).performClick();
        stroke(image, 100);
        stroke(image, 300);
        assertEquals(2, draw.mDrawMoveHistory.size());
        preview.findViewById(R.id.ib_write_pre).performClick();
        assertEquals(0, draw.mDrawMoveHistoryIndex);

        preview.findViewById(R.id.ib_write_save).performClick();
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity shadow = Shadows.shadowOf(preview);
        ShadowActivity.IntentForResult up = shadow.getNextStartedActivityForResult();
        while (up.intent.getComponent().getClassName().equals(XLImagePreviewActivity.class.getName())) {
            up = shadow.getNextStartedActivityForResult();
        }
        assertEquals(BlockUploadActivity.class.getName(), up.intent.getComponent().getClassName());
        BlockUploadActivity upload = Robolectric.buildActivity(BlockUploadActivity.class, up.intent).setup().get();
        waitFor(upload::isFinishing);
        assertEquals(Activity.RESULT_FIRST_USER, Shadows.shadowOf(upload).getResultCode());

        int feedbacks = classroom.count(ClassroomServer.ACTION);
        shadow.receiveResult(up.intent, Activity.RESULT_FIRST_USER, Shadows.shadowOf(upload).getResultIntent());
        waitFor(() -> classroom.count(ClassroomServer.ACTION) > feedbacks);
        ClassroomServer.Frame told = classroom.last(ClassroomServer.ACTION);
        assertNotNull(told);
        assertEquals("feedback", told.cmd());

        JsonObject stored = ResourceRoutes.of(backend).feedbacks.get(1).getAsJsonObject();
        assertEquals("cc1", stored.get("unitId").getAsString());
        assertEquals("30001", stored.get("uploadUserId").getAsString());
        byte[] sent = ResourceRoutes.of(backend).files.get(stored.get("filekey").getAsString());
        assertNotNull(sent);
        assertTrue(ReceiveMsgHelper.getInstance().isExist(URL));
        assertEquals("1800095", backend.last("wisdomclass/pad/BJDot").get("actionId"));
    }

    @Test
    public void anAnimatedImageEndsItsLoadingInsteadOfClosingTheApp() {
        // two frames of 1x1
        String gif = "474946383961010001008000" + "00ffffff000000"
                + "21f904000a000000" + "2c0000000001000100" + "0002024401" + "00"
                + "21f904000a000000" + "2c0000000001000100" + "0002024c01" + "00" + "3b";
        byte[] data = new byte[gif.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(gif.substring(2 * i, 2 * i + 2), 16);
        }
        backend.route("files/moving.gif", q -> data);
        String url = "http://dl.files.example/files/moving.gif";
        Activity caller = Robolectric.setupActivity(Activity.class);
        XLImagePreviewActivity.start(caller, null, url, url);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        XLImagePreviewActivity preview = Robolectric.buildActivity(XLImagePreviewActivity.class, intent).setup().get();
        View loading = preview.findViewById(R.id.imagePreview_progressBar);
        waitFor(() -> loading.getVisibility() == View.GONE);

        assertEquals(View.GONE, loading.getVisibility());
    }
}
