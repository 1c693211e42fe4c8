package net.fenrezo.ensentol.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;


import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

import net.fenrezo.commons.widget.custom.PieChart;
import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.model.M_LocateTag;
import net.fenrezo.ensentol.utils.DownloadManager;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;

@RunWith(RobolectricTestRunner.class)
public class XLEnSentActivityTest extends AppTestBase {

    private static final String TESTING = "en_sent://net.fenrezo.ensentol/testing?studentId=20001&bookId=b1&schoolId=100";

    @Before
    public void appOfThisTest() {
        // the module's singletons were reset: the application joins them again as when it starts
        RuntimeEnvironment.getApplication().onCreate();
        logIn("20001", "123456");
        // the microphone hears a 440 Hz tone, delivered at the pace of a real one
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            long t;

            @Override
            public int readInByteArray(byte[] b, int off, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 32);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                for (int i = 0; i + 1 < size; i += 2) {
                    short s = (short) (8000 * Math.sin(2 * Math.PI * 440 * (t++) / 16000.0));
                    b[off + i] = (byte) s;
                    b[off + i + 1] = (byte) (s >> 8);
                }
                return size;
            }
        });
    }

    @After
    public void noMicrophone() {
        ShadowAudioRecord.clearSource();
    }

    private static XLEnSentActivity open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(XLEnSentActivity.class, intent).setup().get();
    }

    private static ExpandableListView lessons(XLEnSentActivity a) {
        ExpandableListView list = a.findViewById(R.id.xl_en_sent_choose_lesson_list);
        waitFor(() -> list.getChildCount() == 6);
        return list;
    }

    private static String text(XLEnSentActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Opens the test link, chooses Lesson 1, downloads it and ends the first-visit guide. */
    private static XLEnSentActivity downloaded() {
        XLEnSentActivity a = open(TESTING);
        ExpandableListView list = lessons(a);
        for (int i = 0; i < 3; i++) {
            a.findViewById(R.id.guide).performClick();
        }
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        row.findViewById(R.id.lesson_status).performClick();
        waitFor(() -> row.findViewById(R.id.lesson_status).getVisibility() == View.GONE);
        return a;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Integer> pie(XLEnSentActivity a) throws Exception {
        Field data = PieChart.class.getDeclaredField("mDataList");
        data.setAccessible(true);
        return (Map<String, Integer>) data.get(a.findViewById(R.id.pie_chart));
    }

    @Test
    public void testingLinkListsTheBooksLessonsAndShowsTheGuideOnce() {
        XLEnSentActivity a = open(TESTING);
        ExpandableListView list = lessons(a);
        assertEquals("三年级 英语（上册）", text(a, R.id.tv_spoken_title_class));
        assertEquals("共4课时", text(a, R.id.tv_spoken_title_lesson));
        assertEquals("Unit 1  Hello!", ((TextView) list.getChildAt(0).findViewById(R.id.unit_name)).getText().toString());
        assertEquals("Lesson 4", ((TextView) list.getChildAt(5).findViewById(R.id.lesson_name)).getText().toString());

        // first visit: three guide pages, then it is gone and not shown again
        View guide = a.findViewById(R.id.guide);
        waitFor(() -> guide.getVisibility() == View.VISIBLE);
        for (int i = 0; i < 3; i++) {
            guide.performClick();
        }
        waitFor(() -> guide.getVisibility() == View.GONE);
        assertEquals(View.GONE, guide.getVisibility());
        XLEnSentActivity again = open(TESTING);
        lessons(again);
        assertEquals(View.GONE, again.findViewById(R.id.guide).getVisibility());
    }

    @Test
    public void aLessonIsDownloadedBeforeItsTest() {
        XLEnSentActivity a = open(TESTING);
        ExpandableListView list = lessons(a);
        View row = list.getChildAt(1);
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        assertEquals("0/3", text(a, R.id.xl_en_sent_choose_lesson_speak_progress));
        a.findViewById(R.id.xl_en_sent_choose_lesson_speak).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请先下载该课时", ShadowToast.getTextOfLatestToast());

        View status = row.findViewById(R.id.lesson_status);
        status.performClick();
        assertTrue("downloading", status.isSelected());
        waitFor(() -> status.getVisibility() == View.GONE);
        assertEquals(View.GONE, status.getVisibility());
        for (String word : new String[]{"e101", "e102", "e103"}) {
            String url = backend.baseUrl() + "/ensent/audio/" + word + ".mp3";
            assertTrue(new File(XLEnSentContext.getInstance().getLocalFiles(url).getFilepath()).length() > 0);
        }
        assertEquals(Long.valueOf(1), XLEnSentContext.getInstance().getLocateTagWords("20001|u1|Lesson 1").getStatus());
        a.findViewById(R.id.xl_en_sent_choose_lesson_speak).performClick();
        waitFor(() -> a.findViewById(R.id.record) != null);
        assertEquals("Hello!", text(a, R.id.english));
    }

    @Test
    public void lessonStatusComesFromTheStoreThenFromTheDownloads() {
        M_LocateTag tag = new M_LocateTag();
        tag.setTagName("Lesson 2");
        assertEquals("not downloaded", Long.valueOf(-1), tag.getStatus("20001", "u1"));

        XLEnSentContext.getInstance().insertOrReplaceLocateTagWords("20001|u1|Lesson 2", "{}", 0L);
        DownloadManager.getInstance("GetLocateTagWordsRunnable").getDownloadHelper("20001|u1|Lesson 2", null).setStatus(2);
        tag.setStatus(null);
        assertEquals("downloading", Long.valueOf(2), tag.getStatus("20001", "u1"));

        XLEnSentContext.getInstance().updateLocateTagWordsStatus("20001|u1|Lesson 2", 1L);
        tag.setStatus(null);
        assertEquals("downloaded", Long.valueOf(1), tag.getStatus("20001", "u1"));
    }

    @Test
    public void speakingTestScoresTheRecordingAndSavesIt() throws Exception {
        XLEnSentActivity a = downloaded();
        a.findViewById(R.id.xl_en_sent_choose_lesson_speak).performClick();
        waitFor(() -> a.findViewById(R.id.record) != null);

        // the slow playing ends by itself
        View slow = a.findViewById(R.id.play_slow).findViewById(R.id.centerImage);
        a.findViewById(R.id.play_slow).performClick();
        assertTrue(slow.isSelected());
        waitFor(() -> !slow.isSelected());
        assertFalse(slow.isSelected());

        a.findViewById(R.id.record).performClick();
        waitFor(() -> a.findViewById(R.id.record).isSelected());
        assertEquals("录音中，最长40秒", text(a, R.id.record_label));
        waitFor(() -> false);
        a.findViewById(R.id.record).performClick();
        waitFor(() -> text(a, R.id.score).length() > 0);
        assertEquals("A", text(a, R.id.score));
        assertEquals(View.VISIBLE, a.findViewById(R.id.replay).getVisibility());

        a.findViewById(R.id.title_left_text).performClick();
        waitFor(() -> a.findViewById(R.id.pie_chart) != null);
        JSONArray saved = new JSONArray(backend.last("listenEnglish/savePractice").params.get("tagWords"));
        assertEquals(1, saved.length());
        assertEquals("e101", saved.getJSONObject(0).getString("enId"));
        assertTrue(saved.getJSONObject(0).getInt("score") > 85);
        assertEquals("1", backend.last("listenEnglish/savePractice").get("type"));
        assertEquals("共1题", text(a, R.id.tv_total_content));
        assertEquals(Integer.valueOf(1), pie(a).get("A 100% 1题"));
        assertEquals("测试结果", text(a, R.id.title_text));
    }

    @Test
    public void theWordsNotYetScoredAAreTheOnlyWrongList() {
        XLEnSentActivity a = downloaded();
        a.findViewById(R.id.xl_en_sent_choose_lesson_speak).performClick();
        waitFor(() -> a.findViewById(R.id.record) != null);
        CheckBox onlyWrong = a.findViewById(R.id.checkbox);
        onlyWrong.performClick();
        assertTrue(onlyWrong.isChecked());
        assertEquals("Hello!", text(a, R.id.english));
    }

    @Test
    public void listeningAnswersAreMarkedByTheServerAndCountedInTheResult() throws Exception {
        XLEnSentActivity a = downloaded();
        a.findViewById(R.id.xl_en_sent_choose_lesson_listener).performClick();
        waitFor(() -> a.findViewById(R.id.answer) != null);
        EditText answer = a.findViewById(R.id.answer);

        answer.setText("hello");
        a.findViewById(R.id.check).performClick();
        waitFor(() -> a.findViewById(R.id.result).getVisibility() == View.VISIBLE);
        assertEquals("回答正确", text(a, R.id.result_text));
        a.findViewById(R.id.check).performClick();

        answer.setText("Good mornin");
        a.findViewById(R.id.check).performClick();
        waitFor(() -> a.findViewById(R.id.result).getVisibility() == View.VISIBLE);
        assertEquals("回答错误", text(a, R.id.result_text));
        Spanned detail = (Spanned) ((TextView) a.findViewById(R.id.result_detail)).getText();
        assertEquals("Good mornin morning.", detail.toString());
        StrikethroughSpan strike = detail.getSpans(0, detail.length(), StrikethroughSpan.class)[0];
        assertEquals("mornin", detail.subSequence(detail.getSpanStart(strike), detail.getSpanEnd(strike)).toString());

        a.findViewById(R.id.title_left_text).performClick();
        waitFor(() -> a.findViewById(R.id.pie_chart) != null);
        assertEquals("0", backend.last("listenEnglish/savePractice").get("type"));
        assertEquals("共2题", text(a, R.id.tv_total_content));
        assertEquals(Integer.valueOf(1), pie(a).get("正确 50% 1题"));
        assertEquals(Integer.valueOf(1), pie(a).get("错误 50% 1题"));

        // share: the practice goes out through the en_share link
        a.findViewById(R.id.title_right_text).performClick();
        Uri share = nextStarted(a).getData();
        assertEquals("en_share", share.getScheme());
        assertNotNull(share.getQueryParameter("pId"));
        assertEquals("Unit 1  Hello! Lesson 1", share.getQueryParameter("content"));
    }

    @Test
    public void otherLinksShowAPostedResultOrSayItCannotBeHad() throws Exception {
        // p1: the speaking practice of 20002 that seed.json holds
        String practiceId = "p1";
        XLEnSentActivity a = open("en_sent://net.fenrezo.ensentol/result?postId=" + practiceId + "&schoolId=100");
        waitFor(() -> a.findViewById(R.id.result_name) != null);
        assertEquals("张华", text(a, R.id.result_name));
        assertEquals("用时1分35秒", text(a, R.id.tv_total_time_content));
        assertEquals("练习结果", text(a, R.id.title_text));
        assertEquals("共3题", text(a, R.id.tv_total_content));
        assertEquals(Integer.valueOf(1), pie(a).get("A 33% 1题"));
        assertEquals(Integer.valueOf(1), pie(a).get("B 33% 1题"));
        assertEquals(Integer.valueOf(1), pie(a).get("D 33% 1题"));

        for (String link : new String[]{"en_sent://net.fenrezo.ensentol/result?postId=" + practiceId + "&schoolId=200",
                "en_sent://net.fenrezo.ensentol?postId=" + practiceId}) {
            ShadowToast.reset();
            XLEnSentActivity other = open(link);
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
            assertEquals(link, "获取测试结果失败", ShadowToast.getTextOfLatestToast());
            assertNull(other.findViewById(R.id.result_name));
        }
    }

    @Test
    public void aResultArrivingAfterTheScreenWasLeftIsShownOnReturn() {
        // the result comes back only once the user has left the screen
        CountDownLatch left = holdReplies("listenEnglish/showPracticeResult");
        ActivityController<XLEnSentActivity> c = Robolectric.buildActivity(XLEnSentActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("en_sent://net.fenrezo.ensentol/result?postId=p1&schoolId=100")));
        c.setup().pause().saveInstanceState(new Bundle()).stop();
        left.countDown();
        XLEnSentActivity a = c.get();
        waitFor(() -> backend.last("listenEnglish/showPracticeResult") != null
                && a.getSupportFragmentManager().getBackStackEntryCount() > 0);
        c.start().resume();
        waitFor(() -> a.findViewById(R.id.result_name) != null);
        assertEquals("张华", text(a, R.id.result_name));
    }
}
