package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import net.fenrezo.wisdom.xuelewisdom.R;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class DeliberatePracticeTest extends InLessonTestBase {

    private static View row(RecyclerView list, int position) {
        ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void pick(Dialog dialog, int spinnerId, int row) {
        ((Spinner) dialog.findViewById(spinnerId)).setSelection(row);
        settle();
        settle();
    }

    @Test
    public void aBookIsAddedThroughTheChainThenDeleted() {
        main.onItemClick(4, true);
        settle();
        RecyclerView books = main.findViewById(R.id.recyclerView_book);
        assertEquals(1, books.getAdapter().getItemCount());
        assertEquals("数学 三年级上册", text(row(books, 0), R.id.tv_book_name));
        // no book is licensed: the units stay covered
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_no_point).getVisibility());

        main.findViewById(R.id.btn_add).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.spinner_subject, 2);   // 数学
        pick(dialog, R.id.spinner_grade, 1);     // 三年级
        pick(dialog, R.id.spinner_book_version, 1); // 人民教育出版社人教版
        pick(dialog, R.id.spinner_class_name, 2);   // 数学 三年级下册
        dialog.findViewById(R.id.btn_add).performClick();
        settle();
        settle();

        assertEquals("b302", backend.last("padcoach/stu/addBook").get("bookId"));
        assertEquals(2, books.getAdapter().getItemCount());
        assertEquals("数学 三年级下册", text(row(books, 1), R.id.tv_book_name));
        assertEquals(View.VISIBLE, row(books, 1).findViewById(R.id.iv_select).getVisibility());
        assertEquals("当前科目已到期，续期后可继续练习", text(main.getWindow().getDecorView(), R.id.tv_no_point_tip));

        row(books, 1).findViewById(R.id.tv_book_icon).performClick();
        settle();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        settle();
        assertEquals("b302", backend.last("padcoach/stu/delBook").get("bookId"));
        assertEquals(1, books.getAdapter().getItemCount());
        assertEquals("数学 三年级上册", text(row(books, 0), R.id.tv_book_name));
    }

    /** The points of u101, as MainActivity's onStartClick opens them behind the per-book licence. */
    private RecyclerView openPoints() {
        main.onStartClick("u101", "两位数加两位数");
        settle();
        return main.findViewById(R.id.recyclerView_point);
    }

    @Test
    public void theKnowledgePointsOfAUnitShowTheirMastery() {
        RecyclerView points = openPoints();
        assertEquals("两位数加两位数", text(main.getWindow().getDecorView(), R.id.tv_point));
        assertEquals(3, points.getAdapter().getItemCount());
        assertEquals("不进位加法", text(row(points, 0), R.id.tv_point_name));
        assertEquals("40%", text(row(points, 0), R.id.tv_kda));
        assertEquals(0xfff95a5a, ((TextView) row(points, 0).findViewById(R.id.tv_kda)).getCurrentTextColor());
        assertEquals("80%", text(row(points, 1), R.id.tv_kda));
        assertEquals(0xff1bc285, ((TextView) row(points, 1).findViewById(R.id.tv_kda)).getCurrentTextColor());
        assertEquals(View.GONE, row(points, 2).findViewById(R.id.tv_analyse).getVisibility());

        // a point without questions is flagged and can no longer be started
        row(points, 2).findViewById(R.id.btn_do).performClick();
        settle();
        assertEquals(View.VISIBLE, row(points, 2).findViewById(R.id.tv_text_no).getVisibility());
        assertTrue(!row(points, 2).findViewById(R.id.btn_do).isEnabled());

        // practice started from a point's analysis is that point's
        row(points, 1).findViewById(R.id.tv_analyse).performClick();
        Dialog analyse = ShadowDialog.getLatestDialog();
        assertEquals("进位加法", text(analyse.getWindow().getDecorView(), R.id.tv_analyse_title));
        analyse.findViewById(R.id.btn_start).performClick();
        settle();
        assertEquals("1012", backend.last("padcoach/stu/getQuestion").get("tagId"));
        assertEquals("进位加法", text(main.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(View.GONE, row(points, 0).findViewById(R.id.tv_text_no).getVisibility());
    }

    @Test
    public void theBooksItemLeadsBackFromAUnitsPoints() {
        main.onItemClick(4, false);
        settle();
        openPoints();
        main.onItemClick(4, false);
        settle();
        assertTrue(main.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof DeliberatePracticeBookFragment));
        assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof DeliberatePracticeFragment));
    }

    private DeliberatePracticeSelectFragment question() {
        return (DeliberatePracticeSelectFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Picks the options at these rows, submits, and lets the mastery poll and the ring settle. */
    private void answer(int... rows) {
        RecyclerView options = main.findViewById(R.id.recyclerView_select);
        for (int r : rows) {
            row(options, r).performClick();
        }
        main.findViewById(R.id.btn_commit).performClick();
        for (int i = 0; i < 15; i++) {
            waitFor(() -> true);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    private long polls() {
        return backend.received.stream().filter(r -> r.path.equals("padcoach/stu/submitTag")).count();
    }

    private int marked(int row) {
        View mark = row((RecyclerView) main.findViewById(R.id.recyclerView_select), row).findViewById(R.id.iv_true_false);
        if (mark.getVisibility() != View.VISIBLE) return 0;
        int res = org.robolectric.Shadows.shadowOf(((android.widget.ImageView) mark).getDrawable()).getCreatedFromResId();
        return res == R.mipmap.ic_dp_select_true ? 1 : -1;
    }

    @Test
    public void questionsAreAnsweredMasteryFollowsAndTheReportSumsUp() {
        RecyclerView points = openPoints();
        row(points, 0).findViewById(R.id.btn_do).performClick();
        settle();
        View screen = main.getWindow().getDecorView();
        assertEquals("单选题", text(screen, R.id.tv_type));
        assertTrue(!main.findViewById(R.id.btn_commit).isEnabled());
        answer(0);
        assertEquals(1, marked(0));
        assertEquals("下一题", text(screen, R.id.btn_commit));
        assertEquals(0.55f, question().mKda, 0.001f);
        // the poll stops once the new mastery came
        long polls = polls();
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        assertEquals(polls, polls());

        main.findViewById(R.id.btn_commit).performClick();
        settle();
        assertEquals("判断题", text(screen, R.id.tv_type));
        answer(1);   // 错, but it is right
        assertEquals(1, marked(0));
        assertEquals(-1, marked(1));
        assertEquals(0.41f, question().mKda, 0.001f);

        main.findViewById(R.id.btn_commit).performClick();
        settle();
        assertEquals("多选题", text(screen, R.id.tv_type));
        answer(0, 1);
        assertEquals(1, marked(0));
        assertEquals(1, marked(1));
        assertEquals(0, marked(2));
        assertEquals(0.56f, question().mKda, 0.001f);

        main.findViewById(R.id.iv_back).performClick();
        settle();
        // back from the questions, the points show the mastery they left
        assertEquals("56%", text(row(points, 0), R.id.tv_kda));
        main.findViewById(R.id.btn_end).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        Dialog report = ShadowDialog.getLatestDialog();
        View r = report.getWindow().getDecorView();
        assertEquals("3", text(r, R.id.tv_practice_num));
        assertEquals("2", text(r, R.id.tv_practice_right_num));
        assertEquals("1", text(r, R.id.tv_practice_wrong_num));
        assertEquals("1", text(r, R.id.tv_practice_point_num));
        assertEquals("0", text(r, R.id.tv_practice_point_num_this_time));
        android.view.ViewGroup tags = r.findViewById(R.id.layout_points);
        assertEquals("不进位加法", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("1800112", backend.last("padcoach/BJDot").get("actionId"));

        report.findViewById(R.id.btn_close).performClick();
        settle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof DeliberatePracticeBookFragment);
    }

    @Test
    public void fillInBlanksAreSubmittedAndMarkedOneByOne() {
        RecyclerView points = openPoints();
        row(points, 1).findViewById(R.id.btn_do).performClick();
        settle();
        View screen = main.getWindow().getDecorView();
        assertEquals("填空题", text(screen, R.id.tv_type));
        android.view.ViewGroup container = main.findViewById(R.id.fl_questionContainer_homework);
        assertEquals(3, container.getChildCount());
        ((TextView) container.getChildAt(1)).setText("83");
        assertTrue(!main.findViewById(R.id.btn_commit).isEnabled());
        ((TextView) container.getChildAt(2)).setText("73");
        assertTrue(main.findViewById(R.id.btn_commit).isEnabled());
        main.findViewById(R.id.btn_commit).performClick();
        settle();

        assertTrue(backend.last("padcoach/stu/submitQue").get("ansQueJSON").contains("\"userAnswer\":\"73\""));
        android.view.ViewGroup lines = main.findViewById(R.id.layout_fill_answer);
        assertEquals(View.VISIBLE, lines.getVisibility());
        assertEquals("1.   83", ((TextView) lines.getChildAt(1)).getText().toString());
        assertEquals("2.   83", ((TextView) lines.getChildAt(2)).getText().toString());
        assertEquals(1, question().mQuestion.qAnswers.get(0).isTrue);
        assertEquals(-1, question().mQuestion.qAnswers.get(1).isTrue);
        assertEquals(0.6f, question().mKda, 0.001f);
    }

    @Test
    public void masteryPollingEndsWithItsWindowWhenNoNewValueComes() {
        RecyclerView points = openPoints();
        row(points, 0).findViewById(R.id.btn_do).performClick();
        settle();
        // a server that has not computed the new mastery yet keeps answering the old value
        backend.route("padcoach/stu/submitTag", r -> {
            com.google.gson.JsonObject tag = new com.google.gson.JsonObject();
            tag.addProperty("kmd", 0.4);
            tag.addProperty("timestamp", 0);
            return BackendServer.ok(tag);
        });
        RecyclerView options = main.findViewById(R.id.recyclerView_select);
        row(options, 0).performClick();
        main.findViewById(R.id.btn_commit).performClick();
        settle();
        net.fenrezo.wisdom.xuelewisdom.ui.customview.CircleProgressBar ring = main.findViewById(R.id.custom_progress2);
        assertEquals(1, ring.mMode);
        for (int i = 0; i < 14; i++) {
            ShadowLooper.idleMainLooper(500, java.util.concurrent.TimeUnit.MILLISECONDS);
            settle();
        }
        long polls = polls();
        assertTrue("polls: " + polls, polls >= 9 && polls <= 10);
        assertEquals(0, ring.mMode);
        assertEquals(0.4f, question().mKda, 0.001f);
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        settle();
        assertEquals(polls, polls());
    }

    private static void stroke(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 200, 150, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_UP, 300, 200, 0));
    }

    private PaperActivity openPaper() {
        main.findViewById(R.id.tv_paper).performClick();
        android.content.Intent intent = nextStarted(main);
        assertEquals(PaperActivity.class.getName(), intent.getComponent().getClassName());
        PaperActivity paper = Robolectric.buildActivity(PaperActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        return paper;
    }

    @Test
    public void scratchPaperKeepsItsStrokesUntilTheNextQuestion() {
        RecyclerView points = openPoints();
        row(points, 0).findViewById(R.id.btn_do).performClick();
        settle();
        PaperActivity paper = openPaper();
        stroke(paper.findViewById(R.id.imagePreview_image));
        assertEquals(1, ((net.fenrezo.commons.widget.drawview.views.DrawView) paper.findViewById(R.id.draw_view)).mDrawMoveHistory.size());
        paper.findViewById(R.id.iv_close).performClick();
        assertTrue(paper.isFinishing());
        assertEquals(1, net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper.getInstance().getLoginInfo().path.size());

        paper = openPaper();
        assertEquals(1, ((net.fenrezo.commons.widget.drawview.views.DrawView) paper.findViewById(R.id.draw_view)).mDrawMoveHistory.size());
        paper.finish();

        // a new question starts on clean paper
        answer(0);
        main.findViewById(R.id.btn_commit).performClick();
        settle();
        assertEquals(0, net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper.getInstance().getLoginInfo().path.size());
    }

    private static int rows(Dialog dialog, int spinnerId) {
        return ((Spinner) dialog.findViewById(spinnerId)).getAdapter().getCount();
    }

    @Test
    public void theBookChainGoesSubjectAndGradeThenEditionThenBook() {
        main.onItemClick(4, true);
        settle();
        main.findViewById(R.id.btn_add).performClick();
        settle();
        Dialog dialog = ShadowDialog.getLatestDialog();

        pick(dialog, R.id.spinner_grade, 1);
        assertEquals(null, backend.last("member/getEditionBySubjectGrade"));
        pick(dialog, R.id.spinner_subject, 2);
        assertEquals("3", backend.last("member/getEditionBySubjectGrade").get("grade"));
        assertEquals("2", backend.last("member/getEditionBySubjectGrade").get("subjectId"));
        assertEquals(3, rows(dialog, R.id.spinner_book_version));
        pick(dialog, R.id.spinner_book_version, 2);
        assertEquals("e2", backend.last("member/getBooksBySubjectGradeEdition").get("editionId"));
        assertEquals(2, rows(dialog, R.id.spinner_class_name));

        // another subject starts the editions over and drops the books
        pick(dialog, R.id.spinner_subject, 1);
        assertEquals("1", backend.last("member/getEditionBySubjectGrade").get("subjectId"));
        assertEquals(2, rows(dialog, R.id.spinner_book_version));
        assertEquals(1, rows(dialog, R.id.spinner_class_name));
        dialog.findViewById(R.id.btn_add).performClick();
        assertEquals("请选择课本", ShadowToast.getTextOfLatestToast());
        assertEquals(null, backend.last("padcoach/stu/addBook"));

        // a book the student has already is refused with the server's message
        pick(dialog, R.id.spinner_subject, 2);
        pick(dialog, R.id.spinner_book_version, 1);
        pick(dialog, R.id.spinner_class_name, 1);
        dialog.findViewById(R.id.btn_add).performClick();
        settle();
        assertEquals("b301", backend.last("padcoach/stu/addBook").get("bookId"));
        assertEquals("该教材已添加", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerView_book)).getAdapter().getItemCount());
    }
}
