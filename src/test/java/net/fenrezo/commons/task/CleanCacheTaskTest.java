package net.fenrezo.commons.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import net.fenrezo.commons.database.XLDBManager;
import net.fenrezo.commons.database.XLVoiceCache;
import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class CleanCacheTaskTest extends AppTestBase {

    private final TaskManager tasks = TaskManager.getInstance(RuntimeEnvironment.getApplication());

    /** Voice files saved as the download saves them: file in the voice cache, then its record. */
    private List<File> voices(int count) throws IOException {
        List<File> files = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            String md5 = String.format("%032x", i);
            File f = write(new File(CacheFileUtils.getVoiceCachePath(md5)));
            tasks.saveVoice(md5, f.getAbsolutePath(), true);
            files.add(f);
        }
        return files;
    }

    private static File write(File f) throws IOException {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[]{'I', 'D', '3', 0});
        }
        return f;
    }

    @Before
    public void mountStorage() {
        // the tablet's storage is there (the cleaning runs only then)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @Test
    public void theOldestVoicesPastTheLimitAreCleanedFirst() throws Exception {
        // the cleaning starts when the image cache holds more than the limit of entries
        for (int i = 0; i <= TaskManager.MAX_VOICE_CACHE_COUNT; i++) {
            write(new File(CacheFileUtils.getCacheImageRootPath(), "img" + i));
        }
        List<File> files = voices(TaskManager.MAX_VOICE_CACHE_COUNT + 3);
        File orphan = write(new File(CacheFileUtils.getVoiceCachePath("no-record")));

        tasks.cleanOld();
        waitFor(() -> !files.get(2).exists() && !orphan.exists());

        assertFalse(orphan.exists());
        for (int i = 0; i < files.size(); i++) {
            assertEquals("voice " + i, i >= 3, files.get(i).exists());
        }
        List<XLVoiceCache> left = XLDBManager.getInstance(RuntimeEnvironment.getApplication()).queryIHYVoiceCaches();
        assertEquals(TaskManager.MAX_VOICE_CACHE_COUNT, left.size());
        assertEquals(files.get(3).getAbsolutePath(), left.get(0).getVoicePath());
    }

    @Test
    public void voicesPastTheLimitAloneStartTheCleaning() throws Exception {
        voices(TaskManager.MAX_VOICE_CACHE_COUNT + 1);

        assertTrue(tasks.isNeedCleanCache());
    }

    @Test
    public void belowTheLimitNothingIsCleaned() throws Exception {
        List<File> files = voices(3);
        File orphan = write(new File(CacheFileUtils.getVoiceCachePath("no-record")));

        assertFalse(tasks.isNeedCleanCache());
        tasks.cleanOld();
        waitFor(() -> false);

        assertTrue(orphan.exists());
        for (File f : files) assertTrue(f.exists());
        assertEquals(3, XLDBManager.getInstance(RuntimeEnvironment.getApplication()).queryIHYVoiceCaches().size());
    }
}
