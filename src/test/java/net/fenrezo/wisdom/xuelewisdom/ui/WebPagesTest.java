package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.ResourceRoutes;
import classroom.ClassroomServer;
import device.MediaDecoder;
import net.fenrezo.commons.manager.XLMediaPlayerHelper;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.Dynamic;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.tool.AIEngineRecordHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.AppUseTrackerHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.MediaRecordUtil;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;
import standin.Pcm;
import web.StandInPage;
import web.StandInWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = StandInWebView.class)
public class WebPagesTest extends InLessonTestBase {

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

    /** Opens the notes (笔记) from the menu, once the page's unit has arrived. */
    private WebView openNotes() {
        main.onItemClick(6, true);
        waitFor(() -> backend.last("studentNote/unit/prev") != null);
        settle();
        return main.findViewById(R.id.webview_review);
    }

    @Test
    public void theNotesPageOpensTheUnitOfTheLessonAndItsBridgeWorks() throws Exception {
        WebView web = openNotes();
        assertEquals("tc1001", backend.last("studentNote/unit/prev").get("cclId"));
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "/apps/notes/courseware.html?"));
        assertEquals("u101", param(url, "unitId"));
        assertEquals("tc1001", param(url, "cclId"));
        assertTrue(new String(Base64.decode(param(url, "params"), 0)).startsWith("{\"userId\":\"20001\",\"schoolId\":\"100\""));

        long counts = backend.received.stream().filter(r -> r.path.equals("studentNote/review/ncount")).count();
        StandInPage page = StandInPage.open(web);
        settle();
        assertEquals("AIclass.getClassState() -> true", page.calls.get(0));
        assertEquals(counts + 1, backend.received.stream().filter(r -> r.path.equals("studentNote/review/ncount")).count());
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_review_count)).getText().toString());
        assertEquals(90, AppUseTrackerHelper.nextSecond);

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

        // the class's note frames reach the notes page while 主页 shows
        MainActivityTest.tap(MainActivityTest.find(main, R.id.fl_left, "主页"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MainContentFragment);
        classroom.sendAction("note", "n2");
        waitFor(() -> page.lastCallIntoPage().startsWith("javascript:noteMessage2Pad("));
        assertEquals("javascript:noteMessage2Pad(\"{\\\"cmd\\\":\\\"note\\\",\\\"params\\\":[\\\"n2\\\"]}\")", page.lastCallIntoPage());
    }

    @Test
    public void aPhotoTakenForTheNotesPageIsUploadedByThePageRestoredMeanwhile() throws Exception {
        StandInPage page = StandInPage.open(openNotes());
        settle();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        page.click("capture");
        settle();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment notes = fm.getFragments().stream().filter(f -> f instanceof NoteWebViewFragment).findFirst().get();
        NoteWebViewFragment restored = NoteWebViewFragment.newInstance(0);
        restored.setInitialSavedState(fm.saveFragmentInstanceState(notes));
        fm.beginTransaction().add(restored, null).commitNow();
        notes.onActivityResult(20, Activity.RESULT_OK, null);
        restored.onActivityResult(20, Activity.RESULT_OK, null);
        ResourceHelper taken = (ResourceHelper) ((ArrayList<?>) Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("ResourceHelpers")).get(0);
        ResourceHelper kept = (ResourceHelper) ((ArrayList<?>) Shadows.shadowOf(main).getNextStartedActivityForResult().intent.getSerializableExtra("ResourceHelpers")).get(0);
        assertTrue(taken.getPath(), taken.getPath().endsWith(".jpg"));
        assertEquals(taken.getPath(), kept.getPath());
    }

    @Test
    public void theNotesPageFollowsItsOwnLinksButNotLinksToAnotherHost() throws Exception {
        WebView web = openNotes();
        WebViewClient client = Shadows.shadowOf(web).getWebViewClient();
        String own = backend.baseUrl() + "/apps/notes/reviewContent.html";
        client.shouldOverrideUrlLoading(web, own);
        assertEquals(own, Shadows.shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "https://www.example.com/");
        assertEquals(own, Shadows.shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aNoteMessageHoldingAQuoteReachesTheNotesPageAsSent() throws Exception {
        WebView web = openNotes();
        String note = "{\"cmd\":\"note\",\"params\":[\"Tom's note\"]}";
        classroom.sendActionData(note);
        waitFor(() -> String.valueOf(Shadows.shadowOf(web).getLastLoadedUrl()).startsWith("javascript:noteMessage2Pad("));
        String call = Shadows.shadowOf(web).getLastLoadedUrl();
        // the page reads the call's argument as a string literal
        String argument = call.substring("javascript:noteMessage2Pad(".length(), call.length() - 1);
        assertEquals(note, new JSONArray("[" + argument + "]").getString(0));
    }

    @Test
    public void theReviewBadgeShowsOnlyACountAboveZero() throws Exception {
        WebView web = openNotes();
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
        classroom.pushClassState("{\"cmd\":\"gls\",\"teachingId\":\"tc2002\",\"mainSchoolId\":\"100\"}");
        settle();
        WebView web = openNotes();
        assertEquals("tc2002", backend.last("studentNote/unit/prev").get("cclId"));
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
        WebView notes = openNotes();
        main.onItemClick(-1, true);
        settle();
        WebView web = main.getSupportFragmentManager().findFragmentById(R.id.fl_content).getView().findViewById(R.id.webview_review);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "/apps/notes/reviewContent.html?params="));

        StandInPage page = StandInPage.open(web);
        settle();
        assertTrue(page.calls.get(0), page.calls.get(0).startsWith("AIclass.getIPAddress() -> "));
        assertEquals("3", ((TextView) main.findViewById(R.id.tv_review_count)).getText().toString());
        page.click("remind");
        // the notes page opened before is told
        waitFor(() -> "javascript:closeRemind(\"n1\")".equals(Shadows.shadowOf(notes).getLastLoadedUrl()));
        assertEquals("javascript:closeRemind(\"n1\")", Shadows.shadowOf(notes).getLastLoadedUrl());
        page.click("finish");
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MainContentFragment);
    }

    @Test
    public void theHanziPageHandsThePracticeToTheClass() throws Exception {
        classroom.sendAction("share", "hz1", "11", "春", "chūn", "red", "tc1001", "u101", "识字", "1", "语文");
        waitFor(() -> ReceiveMsgHelper.getInstance().getDynamic().stream().anyMatch(d -> "hz1".equals(d.id)));
        Dynamic hanzi = ReceiveMsgHelper.getInstance().getDynamic().stream().filter(d -> "hz1".equals(d.id)).findFirst().get();
        Intent start = new Intent(main, HanZiActivity.class).putExtra("HanZi", hanzi.hanZi).putExtra("id", hanzi.id);
        HanZiActivity activity = Robolectric.buildActivity(HanZiActivity.class, start).setup().get();
        WebView web = activity.findViewById(R.id.webView);
        String url = Shadows.shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith(backend.baseUrl() + "/apps/hanzi/index.html?word=%E6%98%A5&pinyin="));
        assertEquals("hz1", param(url, "sendId"));
        assertEquals("20001", param(url, "studentId"));
        assertEquals("tc1001", param(url, "cclId"));

        StandInPage page = StandInPage.open(web);
        int sent = classroom.count(ClassroomServer.ACTION);
        page.click("submit");
        ClassroomServer.Frame frame = classroom.await(ClassroomServer.ACTION, sent, 3000);
        assertEquals("{\"type\":1,\"cmd\":\"hanZi\"}", frame.extend);
        assertTrue(ReceiveMsgHelper.getInstance().getDynamic().stream().filter(d -> "hz1".equals(d.id)).findFirst().get().hanZi.done);
    }

    /** A microphone that hears a tone of this amplitude, as fast as time passes. */
    private static void microphone(int amplitude) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private long sample;

            @Override
            public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
                for (int i = 0; i + 1 < size; i += 2, sample++) {
                    short v = (short) (amplitude * Math.sin(2 * Math.PI * 440 * sample / 44100.0));
                    buffer[offset + i] = (byte) v;
                    buffer[offset + i + 1] = (byte) (v >> 8);
                }
                try {
                    Thread.sleep(size * 1000L / 2 / 44100);
                } catch (InterruptedException e) {
                    return 0;
                }
                return size;
            }
        });
    }

    /** Records the word the page asks for while the microphone hears a tone; returns the score the page got. */
    private int recordWord(StandInPage page, int amplitude) throws Exception {
        microphone(amplitude);
        page.click("record");
        settle();
        assertEquals("javascript:xl.startRecordCall(true)", page.lastCallIntoPage());
        Thread.sleep(1800);
        page.click("stopRecord");
        waitFor(() -> page.lastCallIntoPage().startsWith("javascript:xl.recordResult("));
        String call = page.lastCallIntoPage();
        return Integer.parseInt(call.substring(call.indexOf('(') + 1, call.indexOf(')')));
    }

    /** The score of a recording by its loudness and length, as the scoring stand-in computes it. */
    private static int scoreOf(String wavPath) throws Exception {
        byte[] wav = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(wavPath));
        byte[] pcm = java.util.Arrays.copyOfRange(wav, Pcm.WAV_HEADER_SIZE, wav.length);
        return Pcm.score(Pcm.sumSquares(pcm, pcm.length), pcm.length / 2, pcm.length / 2 / 44100.0);
    }

    private Intent lessonStart() {
        return new Intent(main, LessonSyncWebViewActivity.class).putExtra("PARAM_TITLE", "")
                .putExtra("PARAM_URL", "http://h5work.example/work/?&token=t&workId=w1&userId=20001&schoolId=100&timeline=1")
                .putExtra("PARAM_LANDSCAPE", true).putExtra("PARAM_NO_TITLE", true);
    }

    @Test
    public void leavingTheLessonPageReleasesThePlayerOfItsWordAudio() throws Exception {
        MediaDecoder.install();
        ActivityController<LessonSyncWebViewActivity> lesson = Robolectric.buildActivity(LessonSyncWebViewActivity.class, lessonStart()).setup();
        StandInPage.open(lesson.get().findViewById(R.id.lesson_webview)).click("play");
        settle();
        MediaPlayer player = XLMediaPlayerHelper.getInstance().getPlayer();
        assertTrue(player.isPlaying());
        lesson.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, Shadows.shadowOf(player).getState());
    }

    @Test
    public void theLessonPageRecordsAWordAndGetsItsScore() throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LessonSyncWebViewActivity lesson = Robolectric.buildActivity(LessonSyncWebViewActivity.class, lessonStart()).setup().get();
        WebView web = lesson.findViewById(R.id.lesson_webview);
        waitFor(() -> AIEngineRecordHelper.getInstance().isInitComplete());
        StandInPage page = StandInPage.open(web);
        assertEquals(backend.baseUrl() + "/work/?&token=t&workId=w1&userId=20001&schoolId=100&timeline=1", page.url());
        try {
            int loud = recordWord(page, 1000);
            assertEquals(scoreOf(MediaRecordUtil.getInstance().getFilePath()), loud);
            assertTrue("score " + loud, loud > 40);
            assertEquals(0, recordWord(page, 0));
        } finally {
            ShadowAudioRecord.clearSource();
        }

        page.click("upload");
        ShadowActivity.IntentForResult upload = Shadows.shadowOf(lesson).getNextStartedActivityForResult();
        assertEquals(BlockUploadActivity.class.getName(), upload.intent.getComponent().getClassName());
        Activity uploading = Robolectric.buildActivity(BlockUploadActivity.class, upload.intent).setup().get();
        waitFor(uploading::isFinishing);
        Shadows.shadowOf(lesson).receiveResult(upload.intent, Shadows.shadowOf(uploading).getResultCode(), Shadows.shadowOf(uploading).getResultIntent());
        String fileKey = page.lastCallIntoPage().replaceAll("javascript:xl.sendFileKey\\(\"(.*)\"\\)", "$1");
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get(MediaRecordUtil.getInstance().getFilePath())),
                ResourceRoutes.of(backend).files.get(fileKey)));

        page.click("close");
        settle();
        assertTrue(lesson.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(lesson).getResultCode());
    }
}
