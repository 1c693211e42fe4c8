package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import device.Device;
import net.fenrezo.commons.tools.XLAudioController;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.AudioPreviewActivity;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayActivityTest extends AppTestBase {

    @Before
    public void device() {
        Device.install();
    }

    @Test
    public void aSharedAudioPlaysWithItsLengthAndPauses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayActivity.class)
                .putExtra("url", "http://dl.files.example/files/reading.mp3");
        AudioPlayActivity screen = Robolectric.buildActivity(AudioPlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("00:10", ((TextView) screen.findViewById(R.id.tv_endTime)).getText().toString());
        assertTrue(screen.findViewById(R.id.SoundSeekBar).isEnabled());
        SeekBar bar = screen.findViewById(R.id.SoundSeekBar);
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        int progress = bar.getProgress();
        assertTrue(progress >= 40 && progress <= 50);

        screen.findViewById(R.id.app_video_play).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(progress, bar.getProgress());
    }

    @Test
    public void anAudioAttachmentPlaysInThePreviewAndPauses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPreviewActivity.class)
                .putExtra("url", "http://dl.files.example/files/reading.mp3");
        AudioPreviewActivity screen = Robolectric.buildActivity(AudioPreviewActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(XLAudioController.getInstance().isPlaying());
        TextView time = screen.findViewById(R.id.time);
        waitFor(() -> "00:00:02".equals(time.getText().toString()));
        assertEquals("00:00:02", time.getText().toString());

        screen.findViewById(R.id.btn).performClick();
        assertFalse(XLAudioController.getInstance().isPlaying());
    }
}
