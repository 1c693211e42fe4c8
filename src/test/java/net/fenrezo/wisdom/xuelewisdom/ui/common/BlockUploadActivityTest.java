package net.fenrezo.wisdom.xuelewisdom.ui.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import backend.BackendServer;
import backend.ResourceRoutes;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.utils.BlockUploadHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;

@RunWith(RobolectricTestRunner.class)
public class BlockUploadActivityTest extends AppTestBase {

    private final long step = BlockUploadHelper.step;

    @After
    public void restoreStep() {
        BlockUploadHelper.step = step;
    }

    private static File file(String name, int size) throws IOException {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        Files.write(f.toPath(), data);
        return f;
    }

    private static ArrayList<ResourceHelper> helpers(File... files) {
        ArrayList<M_Resource> list = new ArrayList<>();
        for (File f : files) {
            M_Resource r = new M_Resource();
            r.setPath(f.getPath());
            r.setFiletype("5");
            list.add(r);
        }
        return ResourceHelper.toResHelperList(list);
    }

    private BlockUploadActivity upload(ArrayList<ResourceHelper> resources, ArrayList<ResourceHelper> audio) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockUploadActivity.class);
        intent.putExtra("ResourceHelpers", resources);
        intent.putExtra("audio", audio);
        BlockUploadActivity activity = Robolectric.buildActivity(BlockUploadActivity.class, intent).setup().get();
        waitFor(activity::isFinishing);
        return activity;
    }

    @SuppressWarnings("unchecked")
    private static ArrayList<ResourceHelper> returned(Activity activity, String key) {
        return (ArrayList<ResourceHelper>) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra(key);
    }

    @Test
    public void aSmallFileGoesInOneRequestAndALargeOneInBlocks() throws IOException {
        BlockUploadHelper.step = 1024;
        File small = file("small.mp3", 700);
        File large = file("large.mp3", 2500);
        BlockUploadActivity activity = upload(helpers(small), helpers(large));

        assertEquals(Activity.RESULT_FIRST_USER, Shadows.shadowOf(activity).getResultCode());
        ResourceRoutes store = ResourceRoutes.of(backend);
        String smallKey = returned(activity, "ResourceHelpers").get(0).getFilekey();
        String largeKey = returned(activity, "audio").get(0).getFilekey();
        assertArrayEquals(Files.readAllBytes(small.toPath()), store.files.get(smallKey));
        assertArrayEquals(Files.readAllBytes(large.toPath()), store.files.get(largeKey));
        assertEquals("3", backend.last("block/init").get("FileBlocks"));
        assertEquals("2", backend.last("block/bput").get("BlockIndex"));
        assertNotNull(backend.last("block/mkfile"));
    }

    @Test
    public void eachLargeFileIsSentFromItsFirstBlock() throws IOException {
        BlockUploadHelper.step = 1024;
        File audio = file("audio.mp3", 1500);
        File video = file("video.mp4", 2500);
        BlockUploadActivity activity = upload(helpers(video), helpers(audio));

        assertEquals(Activity.RESULT_FIRST_USER, Shadows.shadowOf(activity).getResultCode());
        ResourceRoutes store = ResourceRoutes.of(backend);
        assertArrayEquals(Files.readAllBytes(video.toPath()), store.files.get(returned(activity, "ResourceHelpers").get(0).getFilekey()));
        assertArrayEquals(Files.readAllBytes(audio.toPath()), store.files.get(returned(activity, "audio").get(0).getFilekey()));
    }

    @Test
    public void contentTheServerHoldsIsNotSentAgain() throws IOException {
        File first = file("first.mp3", 900);
        String key = returned(upload(helpers(first), null), "ResourceHelpers").get(0).getFilekey();
        backend.received.clear();

        File copy = new File(first.getParent(), "copy.mp3");
        Files.copy(first.toPath(), copy.toPath());
        BlockUploadActivity again = upload(helpers(copy), null);

        assertEquals(Activity.RESULT_FIRST_USER, Shadows.shadowOf(again).getResultCode());
        assertEquals(key, returned(again, "ResourceHelpers").get(0).getFilekey());
        assertNotNull(backend.last("Upload/ExistFile"));
        assertNull(backend.last("upload"));
    }

    @Test
    public void aRefusedBlockIsSentAgainAndRepeatedRefusalsFailTheUpload() throws IOException {
        BlockUploadHelper.step = 1024;
        ResourceRoutes store = ResourceRoutes.of(backend);
        AtomicInteger refusals = new AtomicInteger(1);
        backend.route("block/bput", r -> "1".equals(r.get("BlockIndex")) && refusals.getAndDecrement() > 0
                ? BackendServer.status("false") : store.bput(r));
        File large = file("large.mp3", 3000);
        BlockUploadActivity activity = upload(helpers(large), null);

        assertEquals(Activity.RESULT_FIRST_USER, Shadows.shadowOf(activity).getResultCode());
        String key = returned(activity, "ResourceHelpers").get(0).getFilekey();
        assertArrayEquals(Files.readAllBytes(large.toPath()), store.files.get(key));

        refusals.set(100);
        backend.received.clear();
        BlockUploadActivity failed = upload(helpers(file("other.mp3", 3001)), null);
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(failed).getResultCode());
        assertEquals(BlockUploadActivity.MAX_TRY_TIME, backend.received.stream()
                .filter(r -> r.path.equals("block/bput") && "1".equals(r.get("BlockIndex"))).count());
        assertNull(backend.last("block/mkfile"));
    }

    @Test
    public void aRefusedInitFailsTheUpload() throws IOException {
        BlockUploadHelper.step = 1024;
        backend.route("block/init", r -> BackendServer.status("false"));
        BlockUploadActivity activity = upload(helpers(file("refused.mp3", 3002)), null);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(activity).getResultCode());
        assertNull(backend.last("block/bput"));
    }

    @Test
    public void nothingToUploadReturnsAtOnce() {
        BlockUploadActivity activity = upload(new ArrayList<>(), null);

        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertTrue(backend.received.isEmpty());
    }

    @Test
    public void leavingThroughTheConfirmDialogCancelsTheUpload() throws IOException {
        backend.route("Upload/ExistFile", r -> {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return BackendServer.status("0");
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlockUploadActivity.class);
        intent.putExtra("ResourceHelpers", helpers(file("a.mp3", 100)));
        BlockUploadActivity activity = Robolectric.buildActivity(BlockUploadActivity.class, intent).setup().get();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowActivity shadow = Shadows.shadowOf(activity);
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(DialogActivity.class.getName(), ask.intent.getComponent().getClassName());

        shadow.receiveResult(ask.intent, 2, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
    }
}
