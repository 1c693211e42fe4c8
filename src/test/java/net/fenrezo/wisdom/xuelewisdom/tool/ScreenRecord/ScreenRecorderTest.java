package net.fenrezo.wisdom.xuelewisdom.tool.ScreenRecord;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import net.fenrezo.commons.manager.LoginManager;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Login;

@RunWith(RobolectricTestRunner.class)
public class ScreenRecorderTest extends AppTestBase {

    @Test
    public void theBroadcastGoesToEachCandidateInTurnUntilOneTakesIt() {
        // the library's login store (commons LoginManager) of the teacher
        RE_Login login = logIn("30001", "teach01");
        LoginManager.getInstance().saveUser("30001", login.getToken(), "王芳");
        ScreenRecorder recorder = ScreenRecorder.getInstance(RuntimeEnvironment.getApplication());
        recorder.setUrl(new ArrayList<>(Arrays.asList("127.0.0.5", "127.0.0.6")));
        recorder.connect();
        assertEquals("rtmp://127.0.0.5:6935/fenrezo/30001", recorder.url);

        // the streamer cannot reach the first address: the next one is tried, then all again after 10 s
        ScreenRecorderErrorListener streamer = new ScreenRecorderErrorListener(recorder);
        streamer.onError(-1006, 0, 0);
        assertEquals("rtmp://127.0.0.6:6935/fenrezo/30001", recorder.url);
        streamer.onError(-1006, 0, 0);
        assertEquals("rtmp://127.0.0.6:6935/fenrezo/30001", recorder.url);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals("rtmp://127.0.0.5:6935/fenrezo/30001", recorder.url);
        recorder.release();
    }
}
