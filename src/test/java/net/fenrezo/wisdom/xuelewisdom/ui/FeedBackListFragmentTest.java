package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import backend.ResourceRoutes;
import classroom.ClassroomServer;
import device.Device;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

@RunWith(RobolectricTestRunner.class)
public class FeedBackListFragmentTest extends InClassTestBase {

    private static RecyclerView list(MainActivity main) {
        return main.findViewById(R.id.rv_feed_back);
    }

    /** The shell, once the link it opens again to the classroom has joined the class. */
    private MainActivity open() throws InterruptedException {
        int joined = classroom.count(ClassroomServer.DYNAMIC);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        classroom.await(ClassroomServer.DYNAMIC, joined, 10000);
        return main;
    }

    /** The photo as the camera screen takes it. */
    private static CameraActivity takePhoto(ShadowActivity.IntentForResult request) {
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, request.intent).setup().get();
        SurfaceView surface = camera.findViewById(R.id.sv_camera);
        for (SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
        }
        camera.findViewById(R.id.btn_take_pic).performClick();
        camera.findViewById(R.id.btn_take_pic_ok).performClick();
        return camera;
    }

    @Test
    public void aFeedbackRequestIsAnsweredWithAPhotoThatTheListThenShows() throws Exception {
        Device.install();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = open();
        main.onItemClick(3, true);
        waitFor(() -> list(main) != null && list(main).getAdapter().getItemCount() == 1);
        assertEquals(1, list(main).getAdapter().getItemCount());

        classroom.sendAction("askback");
        waitFor(() -> list(main).getAdapter().getItemCount() == 2);
        waitFor(() -> {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            RecyclerView.ViewHolder first = list(main).findViewHolderForAdapterPosition(0);
            return first != null && first.itemView.findViewById(R.id.tv_wait_for_upload).getVisibility() == View.VISIBLE;
        });
        View pending = list(main).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, pending.findViewById(R.id.tv_wait_for_upload).getVisibility());
        pending.findViewById(R.id.ib_feed_back).performClick();

        ShadowActivity shadow = Shadows.shadowOf(main);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        while (!request.intent.getComponent().getClassName().equals(CameraActivity.class.getName())) {
            request = shadow.getNextStartedActivityForResult();
        }
        CameraActivity camera = takePhoto(request);
        int told = classroom.count(ClassroomServer.ACTION);
        shadow.receiveResult(request.intent, Activity.RESULT_OK, Shadows.shadowOf(camera).getResultIntent());

        waitFor(() -> classroom.count(ClassroomServer.ACTION) > told);
        assertEquals("feedback", classroom.last(ClassroomServer.ACTION).cmd());
        Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        assertTrue(shown instanceof FeedBackingFragment);
        assertEquals("100%", ((TextView) shown.getView().findViewById(R.id.iv_feed_back_percent)).getText().toString());
        assertEquals(2, ResourceRoutes.of(backend).feedbacks.size());
        // the feed's request is answered
        assertEquals("1003", ReceiveMsgHelper.getInstance().getDynamic().get(0).type);

        main.onItemClick(3, true);
        waitFor(() -> list(main) != null && list(main).getAdapter().getItemCount() == 2);
        assertEquals(2, list(main).getAdapter().getItemCount());
    }

    @Test
    public void aCancelledRequestClosesTheCameraAndDropsThePendingRow() throws Exception {
        MainActivity main = open();
        main.onItemClick(3, true);
        waitFor(() -> list(main) != null && list(main).getAdapter().getItemCount() == 1);
        classroom.sendAction("askback");
        waitFor(() -> list(main).getAdapter().getItemCount() == 2);
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);

        classroom.sendAction("cancelback");
        waitFor(() -> list(main).getAdapter().getItemCount() == 1);
        assertEquals(1, list(main).getAdapter().getItemCount());
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("老师已取消本次随堂反馈", Shadows.shadowOf(notice).getMessage().toString());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(camera.isFinishing());
    }
}
