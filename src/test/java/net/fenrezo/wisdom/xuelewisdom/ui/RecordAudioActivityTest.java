package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import device.Device;
import device.MediaStoreStandIn;
import net.fenrezo.commons.manager.XLMediaPlayerHelper;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.SelectAudioActivity;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioActivityTest extends AppTestBase {

    @Before
    public void device() {
        Device.install();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    }

    private static RecordAudioActivity open() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        RecordAudioActivity.show(caller, 23, true);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(RecordAudioActivity.class, intent).setup().get();
    }

    private static void record(RecordAudioActivity screen, long ms) {
        screen.findViewById(R.id.btn).performClick();
        long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end);
        screen.findViewById(R.id.btn).performClick();
    }

    @Test
    public void aRecordingPlaysBackAndComesBackWithItsLength() throws Exception {
        RecordAudioActivity screen = open();
        record(screen, 1500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.action_view).getVisibility());

        screen.findViewById(R.id.btn).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(XLMediaPlayerHelper.getInstance().getPlayer().isPlaying());
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(!XLMediaPlayerHelper.getInstance().getPlayer().isPlaying());

        screen.findViewById(R.id.upload).performClick();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        assertEquals(1, shadow.getResultCode());
        File file = new File(shadow.getResultIntent().getStringExtra(RecordAudioActivity.ARG_PATH));
        long time = shadow.getResultIntent().getLongExtra(RecordAudioActivity.ARG_TIME, 0);
        assertTrue(time >= 1500);
        waitFor(() -> file.length() > 44 + 44100 * 2);
        byte[] data = Files.readAllBytes(file.toPath());
        assertEquals("RIFF", new String(data, 0, 4));
        assertTrue(data.length > 44 + 44100 * 2);
    }

    @Test
    public void aTooShortRecordingIsDroppedAndResetStartsOver() {
        RecordAudioActivity screen = open();
        record(screen, 200);
        assertEquals("录音时间过短", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.action_view).getVisibility());

        record(screen, 1200);
        screen.findViewById(R.id.reset).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.action_view).getVisibility());
        assertEquals("点击录音", ((android.widget.TextView) screen.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aPickedMp3ComesBackThroughTheRecorder() throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "Music");
        dir.mkdirs();
        File song = new File(dir, "song.mp3");
        Files.write(song.toPath(), new byte[]{1, 2, 3});
        MediaStoreStandIn.add(song);
        RecordAudioActivity screen = open();
        screen.findViewById(R.id.select_audio).performClick();

        ShadowActivity shadow = Shadows.shadowOf(screen);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        SelectAudioActivity list = Robolectric.buildActivity(SelectAudioActivity.class, pick.intent).setup().get();
        LinearLayout items = list.findViewById(R.id.items);
        assertEquals(1, items.getChildCount());
        items.getChildAt(0).performClick();
        assertEquals(1, Shadows.shadowOf(list).getResultCode());

        shadow.receiveResult(pick.intent, 1, Shadows.shadowOf(list).getResultIntent());
        assertEquals(1, shadow.getResultCode());
        assertEquals(song.getPath(), shadow.getResultIntent().getStringExtra(RecordAudioActivity.ARG_PATH));
    }
}
