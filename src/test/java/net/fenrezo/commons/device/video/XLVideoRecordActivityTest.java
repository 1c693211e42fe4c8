package net.fenrezo.commons.device.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.util.ArrayList;
import java.util.Collections;

import device.Device;
import net.fenrezo.commons.device.video.recorder.VideoRecorder;
import net.fenrezo.commons.widget.video.IjkVideoView;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.ResourceSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class XLVideoRecordActivityTest extends AppTestBase {

    @Before
    public void device() {
        Device.install();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void aVideoTakenFromThePickerIsRecordedAndPicked() throws Exception {
        Activity caller = Robolectric.setupActivity(Activity.class);
        ResourceSelectActivity.showVideoSelect(caller, null, 70, null, 1);
        Intent pick = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        ResourceSelectActivity picker = Robolectric.buildActivity(ResourceSelectActivity.class, pick).setup().get();
        ViewPager pager = picker.findViewById(R.id.vp_resource_select);
        RecyclerView grid = ((ViewGroup) pager).getChildAt(0).findViewById(R.id.rv_list_resource_select);
        waitFor(() -> grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity shadowPicker = Shadows.shadowOf(picker);
        ShadowActivity.IntentForResult take = shadowPicker.getNextStartedActivityForResult();
        assertEquals(XLVideoRecordActivity.class.getName(), take.intent.getComponent().getClassName());
        XLVideoRecordActivity recorder = Robolectric.buildActivity(XLVideoRecordActivity.class, take.intent).setup().get();
        recorder.findViewById(R.id.iv_video_recordBtn).performClick();
        java.lang.reflect.Field f = XLVideoRecordActivity.class.getDeclaredField("mVideoRecorder");
        f.setAccessible(true);
        VideoRecorder videoRecorder = (VideoRecorder) f.get(recorder);
        assertTrue(videoRecorder.isRecording());
        java.lang.reflect.Method m = VideoRecorder.class.getDeclaredMethod("getMediaRecorder");
        m.setAccessible(true);
        ShadowMediaRecorder shadowRecorder = Shadows.shadowOf((MediaRecorder) m.invoke(videoRecorder));
        String output = shadowRecorder.getOutputPath();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());

        recorder.findViewById(R.id.iv_video_recordBtn).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.fl_video_confirmLayout).getVisibility());
        recorder.findViewById(R.id.tv_video_rightText).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(recorder).getResultCode());
        Intent recorded = Shadows.shadowOf(recorder).getResultIntent();
        assertEquals(output, recorded.getStringExtra(XLVideoRecordActivity.ARG_VIDEO_PATH));

        shadowPicker.receiveResult(take.intent, Activity.RESULT_OK, recorded);
        assertEquals(Activity.RESULT_OK, shadowPicker.getResultCode());
        assertEquals(Collections.singletonList(output), shadowPicker.getResultIntent().getSerializableExtra("PARAM_SELECTED_LIST"));
    }

    @Test
    public void theConfirmScreenReturnsOrDropsTheVideo() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        XLVideoConfirmActivity.start(caller, 5, "/sdcard/v.mp4");
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        XLVideoConfirmActivity ok = Robolectric.buildActivity(XLVideoConfirmActivity.class, intent).setup().get();
        ok.findViewById(R.id.tv_video_rightText).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ok).getResultCode());
        assertEquals("/sdcard/v.mp4", Shadows.shadowOf(ok).getResultIntent().getStringExtra(XLVideoRecordActivity.ARG_VIDEO_PATH));

        XLVideoConfirmActivity no = Robolectric.buildActivity(XLVideoConfirmActivity.class, intent).setup().get();
        no.findViewById(R.id.tv_video_leftText).performClick();
        assertTrue(no.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(no).getResultCode());
    }

    @Test
    public void theConfirmScreenPlaysOnAfterAPause() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        XLVideoConfirmActivity.start(caller, 5, "/sdcard/v.mp4");
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        ActivityController<XLVideoConfirmActivity> controller = Robolectric.buildActivity(XLVideoConfirmActivity.class, intent).setup();
        IjkVideoView video = controller.get().findViewById(R.id.vv_video_player);
        assertTrue(video.isPlaying());

        controller.pause().resume();
        assertTrue(video.isPlaying());
    }
}
