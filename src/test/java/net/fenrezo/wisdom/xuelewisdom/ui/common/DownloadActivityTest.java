package net.fenrezo.wisdom.xuelewisdom.ui.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.tools.MD5Utils;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.utils.FileIntentUtils;

@RunWith(RobolectricTestRunner.class)
public class DownloadActivityTest extends AppTestBase {

    private DownloadActivity download(String url) {
        Activity caller = Robolectric.setupActivity(Activity.class);
        FileIntentUtils.showPdf(caller, url);
        Intent intent = Shadows.shadowOf(caller).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class, intent).setup().get();
        waitFor(screen::isFinishing);
        return screen;
    }

    @Test
    public void aSharedDocumentIsDownloadedOnceAndOpened() throws Exception {
        String url = "http://dl.files.example/files/lesson.pdf";
        DownloadActivity screen = download(url);

        File saved = new File(CacheFileUtils.getDownLoadsRootPath(), MD5Utils.md5(url) + ".pdf");
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/lesson.pdf")), Files.readAllBytes(saved.toPath()));
        Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());

        backend.received.clear();
        DownloadActivity again = download(url);
        assertTrue(backend.received.isEmpty());
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(again).getNextStartedActivity().getAction());
    }

    @Test
    public void aFailedDownloadSaysSoAndOpensNothing() {
        DownloadActivity screen = download("http://dl.files.example/files/missing.pdf");

        assertEquals("下载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(screen).getNextStartedActivity());
        assertEquals(0, new File(CacheFileUtils.getDownLoadsRootPath()).listFiles(f -> f.getName().endsWith(".pdf")).length);
    }
}
