package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import device.Device;
import device.MediaStoreStandIn;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.ResourceSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest extends AppTestBase {

    @Before
    public void device() {
        Device.install();
    }

    /** The camera screen with its preview surface made, as the window system does. */
    private static CameraActivity open() {
        CameraActivity camera = Robolectric.setupActivity(CameraActivity.class);
        View surface = camera.findViewById(R.id.sv_camera);
        for (SurfaceHolder.Callback c : Shadows.shadowOf((android.view.SurfaceView) surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(((android.view.SurfaceView) surface).getHolder());
        }
        return camera;
    }

    @Test
    public void aTakenPhotoComesBackAsItsPath() {
        CameraActivity camera = open();
        camera.findViewById(R.id.btn_change_camera).performClick();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        camera.findViewById(R.id.btn_take_pic).performClick();
        assertEquals(View.VISIBLE, camera.findViewById(R.id.ll_preview_layout).getVisibility());
        camera.findViewById(R.id.btn_take_pic_ok).performClick();

        assertTrue(camera.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(camera).getResultCode());
        assertTrue(new File(Shadows.shadowOf(camera).getResultIntent().getStringExtra(CameraActivity.PARAM_PATH)).isFile());
    }

    @Test
    public void theLatestGalleryPhotoOpensThePickerAndItsPickComesBack() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        File photo = new File(dir, "last.jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        MediaStoreStandIn.add(photo);
        CameraActivity camera = open();
        View last = camera.findViewById(R.id.iv_feed_back_last_pic);
        assertEquals(View.VISIBLE, last.getVisibility());
        last.performClick();

        ShadowActivity shadow = Shadows.shadowOf(camera);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(ResourceSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        shadow.receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra("PARAM_SELECTED_LIST", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(photo.getPath(), shadow.getResultIntent().getStringExtra(CameraActivity.PARAM_PATH));
    }
}
