package net.fenrezo.ensentol.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.adapter.XLEnSentQuestionsWithMultiSelectAdapter;
import net.fenrezo.ensentol.model.M_TagWord;

/**
 * Parent accounts: lists the words of the chosen lesson, lets the parent pick the words (all of
 * them, the ones not yet mastered, or one by one) and starts the speaking or listening test with
 * the picked words. The views are built in code.
 */
public class XLEnSentChooseQuestionFragment extends XLEnSentBaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, XLEnSentQuestionsWithMultiSelectAdapter.QuestionViewListener {

    private boolean isSpeak = true;

    private String unitId;
    private String lessonTitle;

    /**
     * Created by initQuestion, so initQuestion must run before the view is created.
     */
    private XLEnSentQuestionsWithMultiSelectAdapter mAdapter;

    private CheckBox chk_all;
    private Button btn_wrong;
    private Button btn_start;

    public void setSpeak(boolean isSpeak) {
        this.isSpeak = isSpeak;
    }

    public void initQuestion(String unitId, String lessonTitle, List<M_TagWord> tagWords) {
        this.unitId = unitId;
        this.lessonTitle = lessonTitle;
        mAdapter = new XLEnSentQuestionsWithMultiSelectAdapter(XLEnSentContext.getInstance());
        mAdapter.setListener(this);
        mAdapter.addCollection(tagWords);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final int padding = dip2px(8);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        // The activity adds this screen over the lesson list without hiding it, so the root is
        // opaque and takes the touches.
        root.setBackgroundColor(Color.WHITE);
        root.setClickable(true);

        TextView tv_lesson = new TextView(inflater.getContext());
        tv_lesson.setPadding(padding, padding, padding, padding);
        tv_lesson.setText(lessonTitle);
        root.addView(tv_lesson, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ListView listView = new ListView(inflater.getContext());
        listView.setId(R.id.list);
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(inflater.getContext());
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setPadding(padding, padding, padding, padding);
        chk_all = new CheckBox(inflater.getContext());
        chk_all.setText("全选");
        bar.addView(chk_all, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        btn_wrong = new Button(inflater.getContext());
        btn_wrong.setText("选错题");
        bar.addView(btn_wrong);
        btn_start = new Button(inflater.getContext());
        btn_start.setText("开始测试");
        bar.addView(btn_start);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = findViewById(view, R.id.list);
        mAdapter.setSpeak(isSpeak);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        chk_all.setOnClickListener(this);
        btn_wrong.setOnClickListener(this);
        btn_start.setOnClickListener(this);
    }

    @Override
    public void resume() {
        super.resume();
        getXLEnSentActivity().setTitleText(isSpeak ? R.string.xl_en_sent_speak_title : R.string.xl_en_sent_listener_title)
                .disPlayTitleLeft(2).disPlayTitleRight(0);
    }

    @Override
    public void onClick(View v) {
        if (v == chk_all) {
            if (chk_all.isChecked()) {
                mAdapter.selectAll();
            } else {
                mAdapter.selectClear();
            }
            mAdapter.notifyDataSetChanged();
        } else if (v == btn_wrong) {
            // The same words the tests offer as "only wrong": speaking below "A", listening not
            // answered right.
            mAdapter.selectWithFilter(new XLEnSentQuestionsWithMultiSelectAdapter.QuestionSelectFilter() {
                @Override
                public boolean needSelect(M_TagWord tagWord) {
                    return isSpeak ? !"A".equals(tagWord.getScoreDesc()) : !"1".equals(tagWord.getListenResult());
                }
            });
            chk_all.setChecked(mAdapter.getSelecteds().size() == mAdapter.getCount());
            mAdapter.notifyDataSetChanged();
        } else if (v == btn_start) {
            // The picked words go to the test in list order, not in the order they were picked.
            List<M_TagWord> questions = new LinkedList<>();
            for (M_TagWord tagWord : mAdapter.getItems()) {
                if (mAdapter.getSelecteds().contains(tagWord)) {
                    questions.add(tagWord);
                }
            }
            if (questions.size() == 0) {
                showToast("请选择题目");
                return;
            }
            if (isSpeak) {
                getXLEnSentActivity().speakTest(unitId, lessonTitle, questions);
            } else {
                getXLEnSentActivity().listenerTest(unitId, lessonTitle, questions);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        XLEnSentQuestionsWithMultiSelectAdapter.QuestionViewHolder holder =
                (XLEnSentQuestionsWithMultiSelectAdapter.QuestionViewHolder) view.getTag();
        holder.setSelected(mAdapter.changeSelect(mAdapter.getItem(position)));
        chk_all.setChecked(mAdapter.getSelecteds().size() == mAdapter.getCount());
    }

    @Override
    public void OnAudioPlay(XLEnSentQuestionsWithMultiSelectAdapter.QuestionViewHolder viewHolder) {
        getXLEnSentActivity().playWords(viewHolder.getTagWord(), 1.0f);
    }

    @Override
    public boolean onLeftClick() {
        return false;
    }

    @Override
    public boolean onRightClick() {
        return false;
    }
}
