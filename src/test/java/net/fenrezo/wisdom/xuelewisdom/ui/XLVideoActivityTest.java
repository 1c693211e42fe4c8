package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowVideoView;

import net.fenrezo.wisdom.xuelewisdom.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class XLVideoActivityTest extends AppTestBase {

    @Test
    public void aVideoPlaysFromTheServerAndTheScreenClosesAtItsEnd() {
        Activity caller = Robolectric.setupActivity(Activity.class);
        XLVideoActivity.configPlayer(caller).play("http://dl.files.example/files/clip.mp4");
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        XLVideoActivity player = Robolectric.buildActivity(XLVideoActivity.class, intent).setup().get();

        VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ShadowVideoView shadow = Shadows.shadowOf(video);
        assertEquals(backend.baseUrl() + "/files/clip.mp4", shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());
        shadow.getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }
}
