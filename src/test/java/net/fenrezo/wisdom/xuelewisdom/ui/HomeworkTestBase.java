package net.fenrezo.wisdom.xuelewisdom.ui;

import android.Manifest;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import backend.BackendServer;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkInfos;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.HomeWorkQuestionAdapter;

/**
 * A logged-in student on the main screen's homework tab, and the taps that reach a work and a question.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class HomeworkTestBase extends AppTestBase {

    protected MainActivity main;
    protected ActivityController<MainActivity> mainScreen;

    /** Logs the seed student in, opens the main screen and its homework tab. */
    protected void openWorkList(String user, String password) {
        logIn(user, password);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        main.onItemClick(1, true);
        waitFor(() -> workList() != null && workList().getAdapter() != null && works() > 0);
    }

    protected ListView workList() {
        return main.findViewById(R.id.lv_work_list);
    }

    /** The works the list shows. */
    protected int works() {
        int n = 0;
        ListAdapter a = workList().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof M_WorkInfos) n++;
        }
        return n;
    }

    /** The list row of a work, as the list draws it. */
    protected View workRow(String workId) {
        ListAdapter a = workList().getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof M_WorkInfos && workId.equals(((M_WorkInfos) a.getItem(i)).getWorkId())) {
                return a.getView(i, null, workList());
            }
        }
        throw new AssertionError("no row for " + workId);
    }

    /** Taps a work in the list and waits for its detail. */
    protected void openWork(String workId) {
        ListView list = workList();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof M_WorkInfos && workId.equals(((M_WorkInfos) a.getItem(i)).getWorkId())) {
                list.performItemClick(null, i, i);
            }
        }
        waitFor(() -> questionList() != null && questionList().getAdapter() != null && questionList().getAdapter().getCount() > 0);
    }

    protected ListView questionList() {
        return main.findViewById(R.id.recyclerView_do_homework);
    }

    /** Taps the row of a question in the work's list and waits for the question to load. */
    protected <T extends Fragment> T openQuestion(String itemId) {
        ListView list = questionList();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof M_Question_work && itemId.equals(((M_Question_work) a.getItem(i)).getQueId())) {
                a.getView(i, null, list).performClick();
                break;
            }
        }
        waitFor(() -> answerFragment() != null);
        return answerFragment();
    }

    protected HomeWorkQuestionFragment questions() {
        return (HomeWorkQuestionFragment) main.getSupportFragmentManager().findFragmentByTag(HomeWorkQuestionFragment.class.getName());
    }

    /** The answer part (SelectFragment, FillTextFragment ...) of the question on screen, once loaded. */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> T answerFragment() {
        HomeWorkQuestionFragment questions = questions();
        if (questions == null || questions.getView() == null) return null;
        ViewPager pager = questions.getView().findViewById(R.id.viewpager_homework_question);
        HomeWorkQuestionDetailFragment page = ((HomeWorkQuestionAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
        if (!page.isAdded()) return null;
        return (T) page.getChildFragmentManager().findFragmentById(R.id.fl_homework_answerContainer);
    }

    /** Taps "next question" and waits until the answer reached the server (or a toast refused it). */
    protected void next() {
        questions().getView().findViewById(R.id.tv_next).performClick();
        settle();
    }

    /** Lets the looper run what the stand-ins' answers post back (a short while). */
    protected static void settle() {
        for (int i = 0; i < 10; i++) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
    }

    /** Taps the first view under root that shows the text. */
    protected static void clickText(View root, String text) {
        View v = findText(root, text);
        if (v == null) throw new AssertionError("nothing shows " + text);
        v.performClick();
    }

    protected static View findText(View root, String text) {
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = findText(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected String text(int id) {
        return ((android.widget.TextView) main.findViewById(id)).getText().toString();
    }

    /** The student's stored record of a work on the stand-in server. */
    protected com.google.gson.JsonObject record(String user, String workId) {
        com.google.gson.JsonObject records = backend.seed().getAsJsonObject("homework").getAsJsonObject("records");
        com.google.gson.JsonObject mine = records.getAsJsonObject(user);
        return mine == null ? null : mine.getAsJsonObject(workId);
    }

    /** What the student handed in earlier: answers (answer id → answer texts) and the hand-in. */
    protected void handedIn(String user, String workId, String... answerIdAndTexts) {
        com.google.gson.JsonObject answers = new com.google.gson.JsonObject();
        for (int i = 0; i < answerIdAndTexts.length; i += 2) {
            com.google.gson.JsonObject answer = new com.google.gson.JsonObject();
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (String t : answerIdAndTexts[i + 1].split("\\|", -1)) list.add(t);
            answer.add("answerList", list);
            answer.addProperty("usageTime", "20000");
            answers.add(answerIdAndTexts[i], answer);
        }
        com.google.gson.JsonObject record = new com.google.gson.JsonObject();
        record.addProperty("submitted", true);
        record.add("answers", answers);
        com.google.gson.JsonObject records = backend.seed().getAsJsonObject("homework").getAsJsonObject("records");
        if (!records.has(user)) records.add(user, new com.google.gson.JsonObject());
        records.getAsJsonObject(user).add(workId, record);
    }

    protected int requests(String path) {
        synchronized (backend.received) {
            int n = 0;
            for (BackendServer.Request r : backend.received) {
                if (r.path.equals(path)) n++;
            }
            return n;
        }
    }

    protected BackendServer.Request lastAnswer() {
        return backend.last("wisdomclass/pad/subAnswer");
    }

    /** Waits for the n-th answer to reach the server and its reply to come back. */
    protected void awaitAnswers(int n) {
        waitFor(() -> requests("wisdomclass/pad/subAnswer") >= n);
        settle();
    }
}
