package net.fenrezo.wisdom.xuelewisdom.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.BackendServer;
import net.fenrezo.core.xUtils.common.util.FileUtil;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.TeacherAssistActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest extends AppTestBase {

    @Test
    public void aNewerVersionIsDownloadedThroughTheRedirectAndHandedToTheInstaller() throws Exception {
        logIn("30001", "teach01");
        TeacherAssistActivity home = Robolectric.setupActivity(TeacherAssistActivity.class);
        waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent shown = nextStarted(home);
        assertEquals(UpdateActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals("1.8.7", backend.last("version/index").get("ver"));

        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, shown).setup().get();
        assertEquals("发现新版本 1.9.0", ((TextView) update.findViewById(R.id.alert_iosStyle_title)).getText().toString());
        update.findViewById(R.id.alert_iosStyle_double_positive).performClick();
        assertEquals(View.VISIBLE, update.findViewById(R.id.down_view).getVisibility());
        waitFor(update::isFinishing);

        assertNotNull(backend.last("update/download"));
        assertNotNull(backend.last("update/files"));
        Intent install = nextStarted(update);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(FileUtil.getCacheDir("apk"), "xuelewisdom-1.9.0.apk");
        assertEquals(apk.getName(), install.getData().getLastPathSegment());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("version.txt", zip.getNextEntry().getName());
        }
        assertEquals("100%", ((TextView) update.findViewById(R.id.percent)).getText().toString());
    }

    @Test
    public void aRedirectPageHoldingOnlyTheAddressIsFollowed() {
        backend.route("update/download", r -> new BackendServer.Raw(302, "text/plain",
                "https://files.example/update/files?name=xuelewisdom-1.9.0.apk".getBytes(StandardCharsets.UTF_8)));
        UpdateActivity update = updateStarted();
        waitFor(update::isFinishing);

        assertNotNull(backend.last("update/files"));
        assertEquals(Intent.ACTION_VIEW, nextStarted(update).getAction());
    }

    @Test
    public void theSameVersionShowsNothingAndIgnoreClosesTheScreen() {
        backend.seed().getAsJsonObject("update").addProperty("ver", "1.8.7");
        logIn("30001", "teach01");
        TeacherAssistActivity home = Robolectric.setupActivity(TeacherAssistActivity.class);
        waitFor(() -> backend.last("version/index") != null);
        waitFor(() -> false);
        assertNull(nextStarted(home));

        Intent intent = new Intent(home, UpdateActivity.class).putExtra("t0", "发现新版本 1.9.0").putExtra("c1", "")
                .putExtra("t1", "忽略").putExtra("b1", -1).putExtra("t2", "立即更新").putExtra("b2", -1)
                .putExtra("url", "https://update.example/update/download?ver=1.9.0");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        update.findViewById(R.id.alert_iosStyle_double_negative).performClick();
        assertTrue(update.isFinishing());
        assertEquals(-9999, Shadows.shadowOf(update).getResultCode());
        assertNull(backend.last("update/download"));
    }

    @Test
    public void aForcedUpdateClosesEveryScreenWhenRefused() {
        backend.seed().getAsJsonObject("update").addProperty("force", "1");
        logIn("30001", "teach01");
        TeacherAssistActivity home = Robolectric.setupActivity(TeacherAssistActivity.class);
        waitFor(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        Intent shown = nextStarted(home);
        assertEquals(UpdateKDActivity.class.getName(), shown.getComponent().getClassName());

        UpdateKDActivity update = Robolectric.buildActivity(UpdateKDActivity.class, shown).setup().get();
        update.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(update.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aForcedUpdateWhoseDownloadFailsAsksAgain() {
        backend.route("update/download", r -> new BackendServer.Raw(404, "text/plain", new byte[0]));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateKDActivity.class).putExtra("t0", "发现新版本 1.9.0")
                .putExtra("c1", "").putExtra("t1", "退出").putExtra("b1", -1).putExtra("t2", "立即更新").putExtra("b2", -1)
                .putExtra("url", "https://update.example/update/download?ver=1.9.0");
        UpdateKDActivity update = Robolectric.buildActivity(UpdateKDActivity.class, intent).setup().get();
        update.findViewById(R.id.alert_iosStyle_double_positive).performClick();
        waitFor(() -> update.findViewById(R.id.pop_layout).getVisibility() == View.VISIBLE);

        assertEquals(View.GONE, update.findViewById(R.id.down_view).getVisibility());
        assertTrue(update.findViewById(R.id.alert_iosStyle_double_positive).isEnabled());
        assertFalse(update.isFinishing());
    }

    @Test
    public void aSecondRedirectIsNotFollowed() {
        // the file host answers with another redirect: the download gives up after one retry
        backend.route("update/files", r -> new BackendServer.Raw(302, "text/html",
                ("Moved to https://files.example/update/files?name=" + r.get("name") + " ").getBytes(StandardCharsets.UTF_8)));
        UpdateActivity update = updateStarted();
        waitFor(() -> count("update/download") + count("update/files") >= 2);
        waitFor(() -> false);

        assertEquals(2, count("update/download") + count("update/files"));
        assertTrue(update.isFinishing());
        assertNull(nextStarted(update));
    }

    @Test
    public void versionsCompareNumberByNumber() {
        assertTrue(XLMainControlCenter.isNewer("1.9.0", "1.8.7"));
        assertTrue(XLMainControlCenter.isNewer("1.10", "1.9.9"));
        assertTrue(XLMainControlCenter.isNewer("1.8.7.1", "1.8.7"));
        assertFalse(XLMainControlCenter.isNewer("1.8.7", "1.8.7"));
        assertFalse(XLMainControlCenter.isNewer("1.8", "1.8.7"));
        assertFalse(XLMainControlCenter.isNewer(null, "1.8.7"));
    }

    /** The update screen for 1.9.0, its 立即更新 pressed. */
    private UpdateActivity updateStarted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class).putExtra("t0", "发现新版本 1.9.0")
                .putExtra("c1", "").putExtra("t1", "忽略").putExtra("b1", -1).putExtra("t2", "立即更新").putExtra("b2", -1)
                .putExtra("url", "https://update.example/update/download?ver=1.9.0");
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
        update.findViewById(R.id.alert_iosStyle_double_positive).performClick();
        return update;
    }

    private int count(String path) {
        synchronized (backend.received) {
            return (int) backend.received.stream().filter(r -> r.path.equals(path)).count();
        }
    }
}
