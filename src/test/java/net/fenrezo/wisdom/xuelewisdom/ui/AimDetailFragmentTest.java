package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.ResourceRoutes;
import classroom.ClassroomServer;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class AimDetailFragmentTest extends InLessonTestBase {

    private void openAim(String aimId, String aimLogId) {
        main.onAimClick("tc1001", aimId, aimLogId);
        waitFor(() -> backend.last("wisdomclass/pad/aimLogDetail") != null && main.findViewById(R.id.tv_aim_title) != null && description() != null);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private String description() {
        return ((MagicImageTextView) main.findViewById(R.id.tv_aim_title)).getCurrentText();
    }

    private int visibility(int id) {
        return main.findViewById(id).getVisibility();
    }

    /** Writes on the pad and presses upload: returns the upload screen the aim starts. */
    private ShadowActivity.IntentForResult writeAndUpload() {
        main.findViewById(R.id.tv_aim_hide).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        View pad = main.findViewById(R.id.draw_view);
        long t = android.os.SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 120, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 300, 60, 0));
        main.findViewById(R.id.tv_aim_upload).performClick();
        ShadowActivity.IntentForResult upload = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BlockUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        return upload;
    }

    @Test
    public void anAimIsWrittenUploadedAndReportedToTheClass() throws Exception {
        openAim("aim1001", "al1001");
        assertTrue(description().contains("抄写并背诵"));
        assertEquals(View.VISIBLE, visibility(R.id.tv_aim_upload));
        assertEquals(View.VISIBLE, visibility(R.id.ll_aim_writeButton));
        assertEquals(View.GONE, visibility(R.id.rl_aim_write));

        ShadowActivity.IntentForResult upload = writeAndUpload();
        assertEquals(View.VISIBLE, visibility(R.id.rl_aim_write));
        assertEquals("1803014", backend.last("wisdomclass/pad/BJDot").get("actionId"));
        Activity uploading = Robolectric.buildActivity(BlockUploadActivity.class, upload.intent).setup().get();
        waitFor(uploading::isFinishing);
        int sent = classroom.count(ClassroomServer.ACTION);
        Shadows.shadowOf(main).receiveResult(upload.intent, Shadows.shadowOf(uploading).getResultCode(), Shadows.shadowOf(uploading).getResultIntent());
        waitFor(() -> backend.last("wisdomclass/pad/aimLogUpload") != null && "已完成".equals(text(R.id.tv_aim_upload)));

        String fileKey = backend.last("wisdomclass/pad/aimLogUpload").get("fileKey");
        byte[] png = ResourceRoutes.of(backend).files.get(fileKey);
        assertEquals("PNG", new String(png, 1, 3));
        ClassroomServer.Frame finished = classroom.await(ClassroomServer.ACTION, sent, 3000);
        assertEquals("aimStudentCopy", finished.cmd());
        assertTrue(finished.data, finished.data.contains("\"aimId\":\"aim1001\",\"aimLogId\":\"al1001\",\"copyFileKey\":\"" + fileKey + "\""));
        assertTrue(finished.data, finished.data.contains("\"act\":\"finishAimCopy\",\"studentId\":20001"));
        assertEquals("已完成", text(R.id.tv_aim_upload));
        assertTrue(!main.findViewById(R.id.tv_aim_upload).isEnabled());
        assertEquals(View.GONE, visibility(R.id.ll_aim_writeButton));

        // 返回 goes back to the class feed the aim was opened from
        main.findViewById(R.id.iv_back).performClick();
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(!main.isFinishing());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MainContentFragment);

        // opened again, the aim shows the copy handed in
        openAim("aim1001", "al1001");
        waitFor(() -> "已完成".equals(text(R.id.tv_aim_upload)) && visibility(R.id.iv_write) == View.VISIBLE);
        assertEquals("已完成", text(R.id.tv_aim_upload));
        assertEquals(View.VISIBLE, visibility(R.id.iv_write));
        assertEquals(View.GONE, visibility(R.id.draw_view));
    }

    @Test
    public void anAimWithoutCopyOrAFailedUploadSendsNothing() {
        openAim("aim1002", "al1002");
        assertTrue(description().contains("读一读"));
        assertEquals(View.GONE, visibility(R.id.tv_aim_upload));
        assertEquals(View.GONE, visibility(R.id.tv_aim_hide));
        // 主页 over the aim returns to the feed
        MainActivityTest.tap(MainActivityTest.find(main, R.id.fl_left, "主页"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MainContentFragment);
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());

        openAim("aim1001", "al1001");
        ShadowActivity.IntentForResult upload = writeAndUpload();
        assertTrue(!main.findViewById(R.id.tv_aim_upload).isEnabled());
        Shadows.shadowOf(main).receiveResult(upload.intent, Activity.RESULT_CANCELED, null);
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertTrue(main.findViewById(R.id.tv_aim_upload).isEnabled());
        assertEquals(null, backend.last("wisdomclass/pad/aimLogUpload"));
    }
}
