/*
 * Shows the report for one saved practice: a list of the practised words, the number of questions
 * done, the time used, a pie chart and, when not testing, the student's name. `initSavePractice`
 * must be called before the view is created, because it builds the adapter and stores the result
 * that `onViewCreated` reads. The pie chart and the adapter mode switch between speaking levels
 * and right/wrong counts, depending on whether the result carries speaking levels. The title-bar
 * buttons act differently during a test: left returns to lesson selection and right shares the
 * result; otherwise right opens the lessons screen.
 */
package net.fenrezo.ensentol.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.commons.widget.custom.PieChart;
import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.adapter.XLEnSentQuestionsAdapter;
import net.fenrezo.ensentol.model.M_SpokenLevel;
import net.fenrezo.ensentol.model.re.RE_SavePractice;

/**
 * 成绩报告
 */
public class XLEnSentResultFragment extends XLEnSentBaseFragment implements XLEnSentQuestionsAdapter.QuestionViewListener {

    /**
     * Created in `init`; it stays null unless `initSavePractice` ran first.
     */
    private XLEnSentQuestionsAdapter mAdapter;

    private RE_SavePractice re_savePractice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.en_sent_fm_result, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ListView lv_result = (ListView) findViewById(view, R.id.lv_result);
        TextView tv_result_name = (TextView) findViewById(view, R.id.result_name);
        PieChart pie = (PieChart) findViewById(view, R.id.pie_chart);
        TextView tv_question_amount = (TextView) findViewById(view, R.id.tv_total_content);
        TextView tv_time = (TextView) findViewById(view, R.id.tv_total_time_content);

        // Attached before the data check so the list has an adapter even without a result; it is
        // attached again once filled.
        lv_result.setAdapter(mAdapter);
        getXLEnSentActivity().addTitleClickListener(this);
        tv_result_name.setVisibility(getXLEnSentActivity().isTesting() ? View.GONE : View.VISIBLE);

        if (re_savePractice != null) {
            // A speaking result is recognised only by a non-null spoken-level list, and that
            // choice drives the adapter mode, the colour set and the chart slices.
            boolean isSpeak = re_savePractice.getPracticeResult().getSpokenLevels() != null;
            mAdapter.setSpeak(isSpeak);
            mAdapter.clear();
            mAdapter.addCollection(re_savePractice.getPracticeResult().getTagWords());
            mAdapter.notifyDataSetChanged();
            lv_result.setAdapter(mAdapter);

            // Count and time both come from the practice result. The time is in milliseconds and
            // is shown as whole minutes and leftover seconds: 125000 gives 125000/60/1000 = 2 and
            // 125000/1000%60 = 5.
            tv_question_amount.setText(stringFormat(R.string.xl_en_sent_result_question_amount,
                    re_savePractice.getPracticeResult().getDoneQuestionCount()));

            // minutes, seconds
            tv_time.setText(stringFormat(R.string.xl_en_sent_result_time,
                    re_savePractice.getPracticeResult().getUseTime() / 60L / 1000L, re_savePractice.getPracticeResult().getUseTime() / 1000L % 60L));

            // Colours are matched to chart entries by order, which is why the entries go into a
            // `LinkedHashMap`, which keeps insertion order.
            List<Integer> colors = new LinkedList<>();
            if (isSpeak) {
                colors.add(getResources().getColor(R.color.xl_en_sent_result_chart_color_a));
                colors.add(getResources().getColor(R.color.xl_en_sent_result_chart_color_b));
                colors.add(getResources().getColor(R.color.xl_en_sent_result_chart_color_c));
                colors.add(getResources().getColor(R.color.xl_en_sent_result_chart_color_d));
            } else {
                colors.add(getResources().getColor(R.color.xl_en_sent_result_chart_color_right));
                colors.add(getResources().getColor(R.color.xl_en_sent_result_chart_color_wrong));
            }
            // Keys are formatted labels holding a name, a percentage and a count, and values are
            // counts; two identical labels would merge into one entry.
            LinkedHashMap<String, Integer> linkedHashMap = new LinkedHashMap<>();
            if (isSpeak) {
                for (M_SpokenLevel item : re_savePractice.getPracticeResult().getSpokenLevels()) {
                    linkedHashMap.put(stringFormat(R.string.xl_en_sent_result_percent_text, item.getLevelName(), item.getPercent(re_savePractice.getPracticeResult().getDoneQuestionCount()), item.getCount()), item.getCount());
                }
            } else {
                linkedHashMap.put(stringFormat(R.string.xl_en_sent_result_percent_text, "正确", re_savePractice.getPracticeResult().getRightPercent(), re_savePractice.getPracticeResult().getSuccessQuestionCount()), re_savePractice.getPracticeResult().getSuccessQuestionCount());
                linkedHashMap.put(stringFormat(R.string.xl_en_sent_result_percent_text, "错误", re_savePractice.getPracticeResult().getWrongPercent(), re_savePractice.getPracticeResult().getErrorQuestionCount()), re_savePractice.getPracticeResult().getErrorQuestionCount());
            }
            pie.bindData(linkedHashMap, colors);

            // The student's name is shown only outside test mode.
            tv_result_name.setText(getXLEnSentActivity().isTesting() ? "" : stringFormat(R.string.xl_en_sent_result_test_name, re_savePractice.getPracticeResult().getStudentName()));
        }
    }

    @Override
    public void resume() {
        super.resume();

        // The right button appears only for child accounts, and then only while testing or when
        // viewing another student's result (`getUserId_2` differs from the student id). It reads
        // as share while testing and as test otherwise.
        getXLEnSentActivity().setTitleText(getXLEnSentActivity().isTesting() ? R.string.xl_en_sent_result_title_testing : R.string.xl_en_sent_result_title_share)
                .disPlayTitleLeft(2)
                .setTitleRight(getXLEnSentActivity().isTesting() ? R.string.xl_en_sent_result_share : R.string.xl_en_sent_result_test)
                .disPlayTitleRight(XLEnSentContext.getInstance().isChild() && (getXLEnSentActivity().isTesting() || (re_savePractice != null && !XLEnSentContext.getInstance().getUserId_2().equals(re_savePractice.getPracticeResult().getStudentId()))) ? 1 : 0);
    }

    @Override
    public void pause() {
        super.pause();
    }

    public void init() {

        // List rows report audio taps back through this fragment, and the row menu is turned off.
        mAdapter = new XLEnSentQuestionsAdapter(XLEnSentContext.getInstance());
        mAdapter.setListener(this);
        mAdapter.setMenu(false);
    }

    public void initSavePractice(RE_SavePractice re_savePractice) {
        init();
        this.re_savePractice = re_savePractice;
    }

    /**
     * In test mode this pops the back stack to the lesson-selection entry, keeping that entry
     * (flags 0), and resets the title. Otherwise it returns false so the click is not consumed
     * here.
     */
    @Override
    public boolean onLeftClick() {
        if (getXLEnSentActivity().isTesting()) {
            getActivity().getSupportFragmentManager().popBackStack(XLEnSentChooseLessonFragment.class.getName(), 0);
            getXLEnSentActivity().setTitleText(R.string.xl_en_sent_choose_lesson_title)
                    .disPlayTitleLeft(2).disPlayTitleRight(0);
            return true;
        }
        return false;
    }

    @Override
    public boolean onRightClick() {
        if (getXLEnSentActivity().isTesting()) {
            try {
                // Builds a share URI with the practice id and content and opens it with a VIEW
                // intent in a new task. Any exception, such as no activity handling the intent, is
                // printed and otherwise ignored.
                Uri.Builder uri = Uri.parse("en_share://net.fenrezo.xuelets")
                        .buildUpon().appendPath("share").appendQueryParameter("pId", re_savePractice.getPracticeResult().getPracticeId())
                        .appendQueryParameter("content", re_savePractice.getPracticeResult().getContent());
                Intent i = new Intent("android.intent.action.VIEW");
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setData(uri.build());
                getXLEnSentActivity().startActivity(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Outside test mode the right button opens the lessons screen.
            getXLEnSentActivity().openLessonsFragment();
        }
        return true;
    }

    @Override
    public void OnAudioPlay(XLEnSentQuestionsAdapter.QuestionViewHolder question) {
        // Plays the tapped row's word at normal speed.
        getXLEnSentActivity().playWords(question.getTagWord(), 1.0f);
    }
}
