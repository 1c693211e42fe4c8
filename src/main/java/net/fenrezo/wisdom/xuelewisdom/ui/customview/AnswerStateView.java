/*
 * Shows the result strip of one answered question: a state label with an icon over a coloured
 * background, the correct option letters for some question types, and the time taken. Callers fill
 * it through bindValue. For a null question, bindValue hides the whole view. Otherwise it decides
 * from the question's subjective flag, its score string and the work type whether the result strip
 * is shown, maps the parsed ScoreType to an icon, label and colour, and always sets the time text.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.ScoreType;

public class AnswerStateView extends LinearLayout {

    private RelativeLayout mRl_bg;
    private TextView mTv_state;
    private TextView mTv_take_time;
    private TextView mTv_right_answer;

    public AnswerStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        setOrientation(VERTICAL);
    }

    public AnswerStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AnswerStateView(Context context) {
        this(context, null);
    }

    /**
     * The layout is inflated into this LinearLayout itself, so the children found below are the
     * inflated views.
     */
    private void initView() {
        View.inflate(getContext(), R.layout.view_answer_state, this);
        mRl_bg = (RelativeLayout) findViewById(R.id.rl_bg);
        mTv_state = (TextView) findViewById(R.id.tv_state);
        mTv_take_time = (TextView) findViewById(R.id.tv_take_time);
        mTv_right_answer = (TextView) findViewById(R.id.tv_right_answer);
    }

    public void bindValue(final String workId, final M_Question_work questionWork, boolean isShowAnswer, String workType) {

        if (questionWork == null) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);

        // A subjective question shows its result unless its score string is "7"; any other
        // question shows it only when isShowAnswer is true or workType is "8".
        if ((questionWork.isSub()
                && !"7".equals(questionWork.getScore()))
                || (questionWork.isSub() == false
                && (isShowAnswer || "8".equals(workType)))) {

            mRl_bg.setVisibility(VISIBLE);

            ScoreType scoreType = ScoreType.parseFromString(questionWork.getScore());

            // These defaults serve the wrong and unanswered cases, which keep the wrong-state icon
            // and the "#f59c9b" background and only set a label.
            String state = null;
            int answerState = R.mipmap.ic_wrong_state;
            String score = "#f59c9b";

            switch (scoreType) {
                case SCORE_A:
                    answerState = R.mipmap.ic_answer_score_a;
                    score = "#6bbd1c";
                    state = "成绩";
                    break;
                case SCORE_B:
                    answerState = R.mipmap.ic_answer_score_b;
                    score = "#6bbd1c";
                    state = "成绩";
                    break;
                case SCORE_C:
                    answerState = R.mipmap.ic_answer_score_c;
                    score = "#6bbd1c";
                    state = "成绩";
                    break;
                case SCORE_D:
                    answerState = R.mipmap.ic_answer_score_d;
                    score = "#6bbd1c";
                    state = "成绩";
                    break;
                case SCORE_RIGHT:
                    answerState = R.mipmap.ic_right_answer;
                    state = "回答正确";
                    score = "#6bbd1c";
                    break;
                case SCORE_WRONG:
                    state = "回答错误";
                    break;
                case SCORE_UNDO:
                    state = "未作答";
                    break;
                // An unrecognised score hides the background area and leaves state null,
                // answerState 0 and score null, so none of the three setters below run.
                default:
                    mRl_bg.setVisibility(GONE);
                    score = null;
                    answerState = 0;
                    break;
            }

            if (!TextUtils.isEmpty(state)) {
                mTv_state.setText(state);
            }
            if (answerState > 0) {
                mTv_state.setCompoundDrawablesWithIntrinsicBounds(0, 0, answerState, 0);
            }
            if (!TextUtils.isEmpty(score)) {
                mRl_bg.setBackgroundColor(Color.parseColor(score));
            }

            // Correct letters are listed only for question types "11" and "12", and only when the
            // answer was not scored right.
            if (scoreType != ScoreType.SCORE_RIGHT &&
                    ("11".equals(questionWork.getQueType())
                            || "12".equals(questionWork.getQueType()))) {
                List<M_Question_work.Answers> options = questionWork.optionList;
                String rightAnswers = "";
                // Only the first four options map to letters, and later options add nothing; with
                // correct options at indices 0 and 2 the text becomes " A  C".
                for (int i = 0; i < options.size(); i++) {
                    if ("1".equals(options.get(i).getIsCorrect())) {
                        switch (i) {
                            case 0:
                                rightAnswers = rightAnswers + " A ";
                                break;
                            case 1:
                                rightAnswers = rightAnswers + " B ";
                                break;
                            case 2:
                                rightAnswers = rightAnswers + " C";
                                break;
                            case 3:
                                rightAnswers = rightAnswers + " D ";
                                break;
                        }
                    }
                }

                // With no option flagged "1" the string stays empty and the line is hidden, though
                // its text is still set.
                mTv_right_answer.setVisibility(TextUtils.isEmpty(rightAnswers) ? GONE : VISIBLE);
                mTv_right_answer.setText("正确答案:" + rightAnswers);
            } else {
                mTv_right_answer.setVisibility(GONE);
            }
        }

        // The time text is set even when the result strip was not shown; the usage time is
        // converted with Convert.toInt and formatted by
        // DatetimeUtils.formatMillionSecondsForClock.
        mTv_take_time.setText(DatetimeUtils.formatMillionSecondsForClock(Convert.toInt(questionWork.getUsageTime())));
    }
}
