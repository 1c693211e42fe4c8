package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;
import device.MediaDecoder;
import net.fenrezo.commons.widget.custom.VPullListView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkInfos;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.DoHomeWorkListAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.SelectOptionViewForHomeWork;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;

@RunWith(RobolectricTestRunner.class)
public class HomeworkFlowTest extends HomeworkTestBase {

    @Test
    public void aWorkIsAnsweredHandedInAndTheListAndDetailFollow() {
        openWorkList("20001", "123456");
        assertEquals(3, works());
        assertEquals(R.mipmap.ic_work_uncommit, stateIcon(workRow("w1")));

        openWork("w1");
        assertEquals("0/8题  完成", text(R.id.tv_finish_number_homework));
        clickText(main.findViewById(R.id.topview_container), "开始答题");
        DiscussInfoFragment first = null;
        for (int i = 0; i < 50 && first == null; i++) {
            settle();
            first = answerFragment();
        }
        ((EditText) first.getView().findViewById(R.id.dis_content)).setText("我喜欢夏天游泳。");
        next();
        awaitAnswers(1);
        main.onBackPressed();
        settle();
        assertEquals("1/8题  完成", text(R.id.tv_finish_number_homework));

        clickText(main.findViewById(R.id.topview_container), "交作业");
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认");
        waitFor(() -> main.findViewById(R.id.tv_count_already_homework) != null);
        assertEquals("1/8", text(R.id.tv_count_already_homework));
        assertTrue(record("20001", "w1").get("submitted").getAsBoolean());

        // 作业 over a work opened from the list shows the list again
        main.onItemClick(1, false);
        waitFor(() -> workList() != null && workList().getAdapter() != null && works() == 3);
        assertEquals(0, stateIcon(workRow("w1")));
        openWork("w1");
        assertEquals("1/8", text(R.id.tv_count_already_homework));
        DiscussInfoFragment again = openQuestion("q6");
        View answered = again.getView();
        assertEquals(View.VISIBLE, answered.findViewById(R.id.dis_result_view).getVisibility());
        assertEquals("我喜欢夏天游泳。", ((TextView) answered.findViewById(R.id.dis_answer)).getText().toString());
    }

    @Test
    public void aQuestionLeftBeforeItsDetailArrivesLeavesTheWorkShowing() throws Exception {
        openWorkList("20001", "123456");
        openWork("w1");
        // the server holds the question details until the student has gone back to the work
        CountDownLatch back = holdReplies("wisdomclass/pad/getQuestionDetail");
        clickText(main.findViewById(R.id.topview_container), "开始答题");
        settle();
        main.onBackPressed();
        settle();
        back.countDown();
        waitFor(() -> requests("wisdomclass/pad/getQuestionDetail") >= 2);
        settle();
        assertNull(questions());
        assertEquals("0/8题  完成", text(R.id.tv_finish_number_homework));
    }

    @Test
    public void theListLoadsOlderWorksAPageAtATime() {
        com.google.gson.JsonArray works = backend.seed().getAsJsonObject("homework").getAsJsonArray("works");
        for (int i = 1; i <= 10; i++) {
            com.google.gson.JsonObject older = works.get(1).getAsJsonObject().deepCopy();
            older.addProperty("workId", "old" + i);
            older.addProperty("pubTime", 1764547200000L - i * 86400000L);
            works.add(older);
        }
        openWorkList("20001", "123456");
        assertEquals(10, works());
        ((VPullListView) workList()).loadMore();
        waitFor(() -> works() == 13);
        assertEquals(13, works());
        assertEquals(String.valueOf(1764547200000L - 8 * 86400000L), backend.last("wisdomclass/pad/GetCloudWorks").get("timeline"));
    }

    @Test
    public void aWorksRecordingLeftForAnotherBeforeItLoadedShowsItsSoundIconAgain() {
        MediaDecoder.install();
        // each work comes with the teacher's spoken instructions
        Function<BackendServer.Request, Object> works = backend.handler("wisdomclass/pad/GetCloudWorks");
        backend.route("wisdomclass/pad/GetCloudWorks", r -> {
            JsonObject o = (JsonObject) works.apply(r);
            for (JsonElement e : o.getAsJsonArray("workInfos")) {
                JsonObject tape = new JsonObject();
                tape.addProperty("fileTime", "5000");
                tape.addProperty("fileUrl", "https://dl.files.example/audio/" + e.getAsJsonObject().get("workId").getAsString() + ".mp3");
                e.getAsJsonObject().add("tapeFile", tape);
            }
            return o;
        });
        openWorkList("20001", "123456");
        TapePlayView first = shownRow("w1").findViewById(R.id.tapPlayView);
        TapePlayView second = shownRow("w3").findViewById(R.id.tapPlayView);
        first.performClick();
        second.performClick();
        settle();
        assertTrue(second.isPlaying());
        assertEquals(View.VISIBLE, first.findViewById(R.id.imageView_tap_play).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.progress_tap_play).getVisibility());
        second.performClick();
    }

    @Test
    public void aClosedWorkShowsTheTeachersCommentWhenHandedInAndTheOverdueTopOtherwise() {
        openWorkList("20001", "123456");
        assertEquals(R.mipmap.ic_work_corrected, stateIcon(workRow("w2")));
        openWork("w2");
        assertEquals(0, ((ViewGroup) main.findViewById(R.id.topview_container)).getChildCount());
        assertEquals("观察很仔细，日记写得很生动，继续保持！", text(R.id.tv_teacher_comment));
        assertEquals("王芳", text(R.id.tv_username));

        openWorkList("20002", "654321");
        assertEquals(R.mipmap.ic_work_overdue, stateIcon(workRow("w2")));
        openWork("w2");
        assertEquals("0", text(R.id.tv_count_over_date));
        assertTrue(main.findViewById(R.id.check_answer).isShown());
        assertNull(main.findViewById(R.id.tv_teacher_comment));
    }

    @Test
    public void questionsAreListedByTypeAndATapOpensThatQuestion() {
        openWorkList("20001", "123456");
        openWork("w1");
        ListAdapter rows = questionList().getAdapter();
        DoHomeWorkListAdapter grouped = (DoHomeWorkListAdapter) (rows instanceof HeaderViewListAdapter
                ? ((HeaderViewListAdapter) rows).getWrappedAdapter() : rows);
        List<String> sections = new ArrayList<>();
        List<String> order = new ArrayList<>();
        for (int i = 0; i < grouped.getCount(); i++) {
            if (grouped.isItemHeader(i)) sections.add(grouped.getHeader(i));
            else order.add(grouped.getItem(i).getQueId());
        }
        assertEquals(Arrays.asList("讨论题", "主观题", "判断题", "填空题", "选择题", "听力题", "口语题"), sections);
        assertEquals(Arrays.asList("q6", "q5", "q3", "q4", "q1", "q2", "q8", "q7"), order);

        SelectFragment multi = openQuestion("q2");
        assertEquals("多选题", ((TextView) multi.getView().findViewById(R.id.tv_title)).getText().toString());
        ProgressBar progress = main.findViewById(R.id.horizontal_progress_native);
        assertEquals(6, progress.getProgress());
    }

    @Test
    public void eachQuestionsTimeAddsUpOverVisitsAndIsAtLeastOneSecond() throws Exception {
        openWorkList("20001", "123456");
        openWork("w1");
        SelectFragment judge = openQuestion("q3");
        Thread.sleep(1300);
        ((ViewGroup) judge.getView().findViewById(R.id.ll_select_container)).getChildAt(0).performClick();
        awaitAnswers(1);
        int first = Integer.parseInt(lastAnswer().get("useTime"));
        assertTrue("took " + first, first >= 1300);

        questions().getView().findViewById(R.id.tv_pre).performClick();
        settle();
        Thread.sleep(700);
        ((ViewGroup) judge.getView().findViewById(R.id.ll_select_container)).getChildAt(1).performClick();
        awaitAnswers(2);
        int both = Integer.parseInt(lastAnswer().get("useTime"));
        assertTrue("took " + both, both >= first + 700);

        next();
        SelectFragment single = answerFragment();
        ((ViewGroup) single.getView().findViewById(R.id.ll_select_container)).getChildAt(0).performClick();
        awaitAnswers(3);
        assertEquals("a1", lastAnswer().get("answerId"));
        assertEquals("1000", lastAnswer().get("useTime"));
    }

    @Test
    public void handedInChoicesShowWhatWasChosenAndWhetherItWasRight() {
        handedIn("20001", "w1", "a2", "12", "a5", "Summer is hot.");
        openWorkList("20001", "123456");
        openWork("w1");
        SelectFragment multi = openQuestion("q2");
        ViewGroup options = multi.getView().findViewById(R.id.ll_select_container);
        List<HomeWorkQuestionFragment.OptionStateEnum> states = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            states.add(((SelectOptionViewForHomeWork) options.getChildAt(i)).getCurrentState());
        }
        assertEquals(Arrays.asList(HomeWorkQuestionFragment.OptionStateEnum.Correct, HomeWorkQuestionFragment.OptionStateEnum.Wrong,
                HomeWorkQuestionFragment.OptionStateEnum.Empty, HomeWorkQuestionFragment.OptionStateEnum.Empty), states);
        options.getChildAt(2).performClick();
        settle();
        assertEquals(0, requests("wisdomclass/pad/subAnswer"));
        assertTrue(pageOf(multi).findViewById(R.id.answerStateView_studentQuestion).isShown());

        main.onBackPressed();
        settle();
        SubjectiveInfoFragment subjective = openQuestion("q5");
        assertEquals(View.GONE, pageOf(subjective).findViewById(R.id.answerStateView_studentQuestion).getVisibility());
        assertEquals("Summer is hot.", ((TextView) subjective.getView().findViewById(R.id.answer)).getText().toString());
    }

    @Test
    public void fillInAnswersAreTakenBlankByBlank() {
        openWorkList("20001", "123456");
        openWork("w1");
        openQuestion("q4");
        next();
        assertEquals(0, requests("wisdomclass/pad/subAnswer"));
        assertTrue(answerFragment() instanceof SelectFragment);

        handedIn("20001", "w1", "a4", "warm|hot");
        openWorkList("20001", "123456");
        openWork("w1");
        FillTextFragment fill = openQuestion("q4");
        ViewGroup blanks = fill.getView().findViewById(R.id.homework_AnswerContainer);
        assertEquals(2, blanks.getChildCount());
        assertEquals("空格②", ((TextView) blanks.getChildAt(1).findViewById(R.id.fill_text_title)).getText().toString());
        assertEquals("hot", ((MagicImageTextView) blanks.getChildAt(1).findViewById(R.id.fill_text_student_answer)).getCurrentText());
        assertEquals("cold", ((MagicImageTextView) blanks.getChildAt(1).findViewById(R.id.fill_text_correct_answer)).getCurrentText());
    }

    @Test
    public void aGameWorkOpensItsGameAndOnceBegunOffersToPlayAgain() {
        openWorkList("20001", "123456");
        openWork("w3");
        main.findViewById(R.id.bt_begin).performClick();
        assertGame(nextStarted(main));

        openWorkList("20002", "654321");
        openWork("w3");
        assertEquals("1/2题  完成", text(R.id.tv_finish_number_homework));
        assertFalse(main.findViewById(R.id.rl_game).isShown());
        main.findViewById(R.id.bt_again).performClick();
        assertGame(nextStarted(main));
    }

    /** The lesson game page of work w3, for the student, over https. */
    private static void assertGame(Intent game) {
        assertEquals(LessonSyncWebViewActivity.class.getName(), game.getComponent().getClassName());
        String url = game.getStringExtra("PARAM_URL");
        assertTrue(url, url.startsWith("https://") && url.contains("/work/?&token=") && url.contains("&workId=w3&userId="));
    }

    /** The row of a work as the list shows it on screen. */
    private View shownRow(String workId) {
        ListView list = workList();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object item = list.getItemAtPosition(list.getFirstVisiblePosition() + i);
            if (item instanceof M_WorkInfos && workId.equals(((M_WorkInfos) item).getWorkId())) return list.getChildAt(i);
        }
        throw new AssertionError("no row shown for " + workId);
    }

    /** The question page (with its answer state) that holds an answer part. */
    static View pageOf(androidx.fragment.app.Fragment answer) {
        return answer.getParentFragment().getView();
    }

    /** The resource id of the state icon a work row shows, 0 for none. */
    static int stateIcon(View row) {
        Drawable d = ((ImageView) row.findViewById(R.id.iv_state_work_info)).getDrawable();
        return d == null ? 0 : Shadows.shadowOf(d).getCreatedFromResId();
    }
}
