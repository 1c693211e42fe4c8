package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import classroom.ClassroomServer;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.event.WebViewEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.AppUseTrackerHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;
import web.StandInPage;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTestBase {
    private ClassroomServer classroom;
    private MainActivity main;

    @Before
    public void openMain() throws Exception {
        classroom = new ClassroomServer("{\"cmd\":\"gls\",\"teachingId\":\"ccl1001\",\"mainSchoolId\":\"100\"}").start();
        logIn("20001", "123456");
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).config(classroom.getHost(), classroom.getPort());
        main = Robolectric.setupActivity(MainActivity.class);
        settle();
    }

    /** Answers arrive on other threads: lets them in, with the time they need on the main looper. */
    private static void settle() {
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    @After
    public void closeClassroom() {
        classroom.stop();
    }

    private static String param(String url, String key) {
        return android.net.Uri.parse(url).getQueryParameter(key);
    }

    /** A finished upload as BlockUploadActivity reports it: the list under key, each entry with its file key. */
    private static Intent uploaded(Intent started, String key, String fileKey) {
        @SuppressWarnings("unchecked")
        ArrayList<ResourceHelper> list = (ArrayList<ResourceHelper>) started.getSerializableExtra(key);
        list.get(0).setFilekey(fileKey);
        return new Intent().putExtra(key, list);
    }

    @Test
    public void theNotesPageOpensTheUnitOfTheLessonAndItsBridgeWorks() throws Exception {
        main.onItemClick(6, true);
        waitFor(() -> backend.last("studentNote/unit/prev") != null);
        settle();
        assertEquals("ccl1001", backend.last("studentNote/unit/prev").get("cclId"));
        WebView web = main.findViewById(R.id.webview_review);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "/apps/notes/courseware.html?"));
        assertEquals("u101", param(url, "unitId"));
        assertEquals("ccl1001", param(url, "cclId"));
        assertTrue(new String(Base64.decode(param(url, "params"), 0)).startsWith("{\"userId\":\"20001\",\"schoolId\":\"100\""));

        StandInPage page = StandInPage.open(web);
        settle();
        assertEquals("AIclass.getClassState() -> true", page.calls.get(0));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_review_count)).getText().toString());
        assertEquals(60, AppUseTrackerHelper.nextSecond);

        int sent = classroom.count(ClassroomServer.ACTION);
        page.click("send");
        ClassroomServer.Frame frame = classroom.await(ClassroomServer.ACTION, sent, 3000);
        assertEquals("{\"type\":1,\"cmd\":\"note\"}", frame.extend);
        assertEquals("{\"act\":\"share\",\"noteId\":\"n1\"}", frame.data);

        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.click("capture");
        settle();
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Shadows.shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
        ShadowActivity.IntentForResult upload = Shadows.shadowOf(main).getNextStartedActivityForResult();
        assertEquals(BlockUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        Shadows.shadowOf(main).receiveResult(upload.intent, Activity.RESULT_FIRST_USER, uploaded(upload.intent, "ResourceHelpers", "photo-key"));
        assertEquals("javascript:getCaptureToUploadInfo('photo-key')", page.lastCallIntoPage());
    }

    @Test
    public void theReviewBadgeShowsOnlyACountAboveZero() throws Exception {
        main.onItemClick(6, true);
        waitFor(() -> backend.last("studentNote/unit/prev") != null);
        settle();
        WebView web = main.findViewById(R.id.webview_review);
        StandInPage.open(web);
        settle();
        View badge = main.findViewById(R.id.layout_review_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_review_count)).getText().toString());

        logIn("20002", "654321");   // nothing to review
        StandInPage.open(web);
        settle();
        assertEquals(View.GONE, badge.getVisibility());
        assertEquals("0", ((TextView) main.findViewById(R.id.tv_review_count)).getText().toString());
    }

    @Test
    public void aLessonWithoutNotesOffersAllNotes() throws Exception {
        classroom.pushClassState("{\"cmd\":\"gls\",\"teachingId\":\"ccl2002\",\"mainSchoolId\":\"100\"}");
        settle();
        main.onItemClick(6, true);
        waitFor(() -> backend.last("studentNote/unit/prev") != null);
        settle();
        WebView web = main.findViewById(R.id.webview_review);
        assertEquals("ccl2002", backend.last("studentNote/unit/prev").get("cclId"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_point).getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        main.findViewById(R.id.tv_no_point).performClick();
        assertEquals(View.VISIBLE, web.getVisibility());
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertEquals(null, param(url, "unitId"));
        assertEquals("5", param(url, "originCode"));
    }

    @Test
    public void theReviewPageCountsRemindsAndFinishes() throws Exception {
        main.onItemClick(-1, true);
        settle();
        WebView web = main.findViewById(R.id.webview_review);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "/apps/notes/reviewContent.html?params="));
        ArrayList<WebViewEvent> reminders = new ArrayList<>();
        RxBusManager.getInstance().register(WebViewEvent.class.getName(), WebViewEvent.class).subscribe(reminders::add);

        StandInPage page = StandInPage.open(web);
        settle();
        assertTrue(page.calls.get(0), page.calls.get(0).startsWith("AIclass.getIPAddress() -> "));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_review_count)).getText().toString());
        page.click("remind");
        assertEquals("n1", reminders.get(0).id);
        page.click("finish");
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MainContentFragment);
    }
}
