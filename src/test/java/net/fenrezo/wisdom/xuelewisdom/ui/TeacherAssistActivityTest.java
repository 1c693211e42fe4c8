package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import android.app.AlertDialog;
import android.content.DialogInterface;

import backend.BackendServer;
import backend.ResourceRoutes;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.common.ResourceSelectActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

@RunWith(RobolectricTestRunner.class)
public class TeacherAssistActivityTest extends AppTestBase {

    private TeacherAssistActivity assistant;
    private WebView webView;
    private String page;

    private void open() {
        logIn("30001", "teach01");
        backend.seed().getAsJsonObject("update").addProperty("ver", "1.8.7");
        assistant = Robolectric.setupActivity(TeacherAssistActivity.class);
        webView = assistant.findViewById(R.id.webview_review);
        try {
            page = TeacherPage.html(webView);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The page's upload button, then the picture the teacher picks in the picker. */
    private void pickAndUpload(int task, int color) throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "blackboard" + task + ".png");
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        pickAndUpload(task, photo);
    }

    private void pickAndUpload(int task, File photo) throws Exception {
        TeacherPage.click(webView, page, "pickFile", task);
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(assistant).getNextStartedActivityForResult();
        assertEquals(ResourceSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        assertEquals(101, pick.requestCode);
        ArrayList<String> picked = new ArrayList<>();
        picked.add(photo.getAbsolutePath());
        Shadows.shadowOf(assistant).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("PARAM_SELECTED_LIST", picked));
    }

    private String lastJs() {
        return Shadows.shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void aPickedFileIsUploadedAndThePageGetsItsKey() throws Exception {
        open();
        assertTrue(lastJs().startsWith(backend.baseUrl() + "/jxzs/start/index.html?params="));
        assertTrue(lastJs().endsWith("&from=5"));

        pickAndUpload(0, 0xFF2E7D32);
        waitFor(() -> lastJs().startsWith("javascript:upload('task-1',2,"));
        

        String hash = backend.last("Upload/ExistFile").get("filekey");
        assertEquals(hash, backend.last("upload").get("FileHash"));
        String key = ResourceRoutes.of(backend).keyOfMd5.get(hash);
        assertTrue(lastJs(), lastJs().startsWith("javascript:upload('task-1',2,100,'" + key + "','"));

        // the same picture again: the upload host knows it, nothing is sent twice
        int uploads = count("upload");
        pickAndUpload(1, 0xFF2E7D32);
        waitFor(() -> lastJs().startsWith("javascript:upload('task-2',2,"));
        assertTrue(lastJs().startsWith("javascript:upload('task-2',2,100,'" + key + "','"));
        assertEquals(uploads, count("upload"));
    }

    @Test
    public void aFailedUploadIsTriedAgainUpToFiveTimes() throws Exception {
        open();
        Function<BackendServer.Request, Object> upload = backend.handler("upload");
        AtomicInteger failures = new AtomicInteger(2);
        backend.route("upload", r -> failures.getAndDecrement() > 0 ? null : upload.apply(r));
        pickAndUpload(0, 0xFF2E7D32);
        waitFor(() -> lastJs().startsWith("javascript:upload('task-1',2,"));
        assertEquals(3, count("upload"));

        failures.set(100);
        pickAndUpload(1, 0xFFC62828);
        waitFor(() -> lastJs().startsWith("javascript:upload('task-2',3,"));
        waitFor(() -> false);
        assertEquals(3 + 5, count("upload"));
    }

    @Test
    public void aFailedCheckOfTheFileTellsThePageTheUploadFailed() throws Exception {
        open();
        backend.route("Upload/ExistFile", r -> null);
        pickAndUpload(0, 0xFF2E7D32);
        waitFor(() -> lastJs().startsWith("javascript:upload('task-1',3,"));
        assertTrue(lastJs(), lastJs().startsWith("javascript:upload('task-1',3,"));
        assertEquals(0, count("upload"));
    }

    @Test
    public void logoutReturnsToTheLoginScreen() {
        open();
        assistant.findViewById(R.id.iv_set).performClick();
        assertEquals(View.VISIBLE, assistant.findViewById(R.id.fl_logout).getVisibility());
        assistant.findViewById(R.id.tv_logout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertTrue(assistant.isFinishing());
        assertEquals(LoginActivity.class.getName(), nextStarted(assistant).getComponent().getClassName());
        assertEquals("", XLLoginHelper.getInstance().getUserId());
    }

    private int count(String path) {
        synchronized (backend.received) {
            return (int) backend.received.stream().filter(r -> r.path.equals(path)).count();
        }
    }
}
