/*
 * Renders a vote card as a FrameLayout that is rebuilt from an M_Vote and a state string each time
 * initView is called. In state "31" it places clickable circle options at computed x/y offsets
 * plus a commit button. Each click updates the selected look and records a code in
 * mVote.tempOption. In states "32" and "33" it shows only the option stored in mVote.option, or a
 * text line when "33" has none. A SelectionChooseListener set through setItemClick receives select
 * and commit events.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.widget.custom.CircleTextView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Vote;


public class DynamicsVoteView extends FrameLayout {

    /**
     * Letter labels for choice votes; a choice vote's optionSize must be at most 8, or OPTIONS[i]
     * throws.
     */
    private static final String[] OPTIONS = new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};
    private static final String[] OPTIONS_JUDGE = new String[]{"√", "×"};
    private static final String[] OPTIONS_UNDERSTAND = new String[]{"懂了", "没懂"};
    /**
     * Choice options 0..5 go on the first row and 6 onward on the second row.
     */
    private static final int SIZE_PER_LINE = 6;

    /**
     * Kept across initView calls; any initView call with a null vote reuses the previous one, so
     * the first call needs a non-null vote.
     */
    public M_Vote mVote;
    private String mVoteState;
    /**
     * Holds only the circles built by the latest putView, because putView replaces the list before
     * creating any option.
     */
    public ArrayList<CircleTextView> mCircleTextViewList;
    private SelectionChooseListener mSelectionChooseListener;

    public DynamicsVoteView(Context context) {
        this(context, null);
    }

    public DynamicsVoteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicsVoteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Needs layout params already set on this view, since putView writes getLayoutParams().height
     * directly. Both margins read the same dimension, so the x and y spacing are equal.
     */
    public void initView(M_Vote vote, String voteState) {
        if (vote != null) {
            mVote = vote;
        }
        mVoteState = voteState;
        final int margin_x = (int) getResources().getDimension(R.dimen.dynamic_vote_margin);
        final int margin_y = (int) getResources().getDimension(R.dimen.dynamic_vote_margin);
        final int radius = (int) getResources().getDimension(R.dimen.dynamic_vote_radius);
        // Clears the previous rendering, so calling initView again replaces the card instead of
        // stacking views.
        removeAllViews();
        putView(margin_x, margin_y, radius, 15);
    }

    private void putView(int margin_x, int margin_y, int radius, int textSize) {
        mCircleTextViewList = new ArrayList<>();
        // Only this state builds clickable options and the commit button; the other states show a
        // single read-only result.
        if ("31".equals(mVoteState))
        {
            setBackground(getResources().getDrawable(R.drawable.bg_vote_start_down));
            switch (mVote.voteType) {
                case M_Vote.QUESTION_TYPE_UNDERSTAND:
                    CircleTextView ctv_understand = initOptionView(margin_x, margin_y, radius, textSize);
                    CircleTextView ctv_none_understand = initOptionView(margin_x, margin_y, radius, textSize);

                    ctv_understand.setText(OPTIONS_UNDERSTAND[0]);
                    ctv_none_understand.setText(OPTIONS_UNDERSTAND[1]);

                    // Two-option layout: with margin 10 and radius 20, the first circle spans x
                    // 10..50 and the second starts at 3*10+4*20 = 110.
                    ctv_understand.setY(margin_y);
                    ctv_understand.setX(margin_x);

                    ctv_none_understand.setY(margin_y);
                    ctv_none_understand.setX(margin_x * 3 + radius * 4);

                    // One row of circles: a margin above and below plus one diameter, e.g.
                    // 2*10+2*20 = 60.
                    getLayoutParams().height = margin_y * 2 + radius * 2;

                    addView(ctv_understand);
                    addView(ctv_none_understand);
                    // Restores a pending choice: "0" highlights the second option and any other
                    // non-empty code highlights the first, matching the codes written by the click
                    // handler.
                    if (!TextUtils.isEmpty(mVote.tempOption)) {
                        if (mVote.tempOption.equals("0")) {
                            setOptionsState(true, ctv_none_understand);
                        } else {
                            setOptionsState(true, ctv_understand);
                        }
                    }
                    break;
                case M_Vote.QUESTION_TYPE_JUDGE:
                    setBackground(getResources().getDrawable(R.drawable.bg_vote_start_down));
                    CircleTextView ctv_right = initOptionView(margin_x, margin_y, radius, textSize);
                    CircleTextView ctv_error = initOptionView(margin_x, margin_y, radius, textSize);

                    ctv_right.setText(OPTIONS_JUDGE[0]);
                    ctv_error.setText(OPTIONS_JUDGE[1]);

                    ctv_right.setY(margin_y);
                    ctv_right.setX(margin_x);

                    ctv_error.setY(margin_y);
                    ctv_error.setX(margin_x * 3 + radius * 4);

                    getLayoutParams().height = margin_y * 2 + radius * 2;

                    addView(ctv_right);
                    addView(ctv_error);

                    if (!TextUtils.isEmpty(mVote.tempOption)) {
                        if (mVote.tempOption.equals("0")) {
                            setOptionsState(true, ctv_error);
                        } else {
                            setOptionsState(true, ctv_right);
                        }
                    }
                    break;
                case M_Vote.QUESTION_TYPE_SINGLE_SELECT:
                case M_Vote.QUESTION_TYPE_MULTI_SELECT:
                    // Each option i gets label OPTIONS[i] in a grid with step 2*radius+margin.
                    for (int i = 0; i < mVote.optionSize; i++) {
                        CircleTextView circleTextView = initOptionView(margin_x, margin_y, radius, textSize);
                        circleTextView.setText(OPTIONS[i]);
                        if (i <= SIZE_PER_LINE - 1)
                        {
                            circleTextView.setY(margin_y);
                            circleTextView.setX(i * (radius * 2 + margin_x) + margin_x);
                        } else {
                            // Second row: with margin 10 and radius 20, option 7 lands at y =
                            // 10+10+40 = 60 and x = 10+(7-6)*50 = 60.
                            circleTextView.setY(margin_y + margin_y + radius * 2);
                            circleTextView.setX(margin_x + (i - SIZE_PER_LINE) * (radius * 2 + margin_x));
                        }
                        addView(circleTextView);
                        // tempOption keeps the letter itself for choice votes, so a match
                        // re-highlights that letter.
                        if (OPTIONS[i].equals(mVote.tempOption)) {
                            setOptionsState(true, circleTextView);
                        }
                    }
                    // Two rows are always reserved, even for six or fewer options: 3*10+4*20 = 110
                    // in the example above.
                    getLayoutParams().height = margin_y * 3 + radius * 4;
                    break;
                default:
                    break;
            }

            final TextView commit = new TextView(getContext());
            commit.setTextColor(getResources().getColor(R.color.white));
            commit.setGravity(Gravity.CENTER);
            commit.setTextSize(textSize);
            final LayoutParams layoutParams = new LayoutParams((int) getResources().getDimension(R.dimen.dynamic_vote_commit_width), (int) getResources().getDimension(R.dimen.dynamic_vote_commit_radius) * 2);
            commit.setLayoutParams(layoutParams);
            commit.setBackground(getResources().getDrawable(R.drawable.bg_circle_vote_commit_normal));
            // Commit x = 6*margin + 8*radius, e.g. 60+160 = 220 with margin 10 and radius 20.
            commit.setX(margin_x * 6 + radius * 4 * 2);
            switch (mVote.voteType) {
                case M_Vote.QUESTION_TYPE_UNDERSTAND:
                    // Centres the commit button vertically on the single row: row centre 10+20 =
                    // 30, minus the commit radius.
                    commit.setY(margin_y + radius - getResources().getDimension(R.dimen.dynamic_vote_commit_radius));
                    break;
                case M_Vote.QUESTION_TYPE_JUDGE:
                    commit.setY(margin_y + radius - getResources().getDimension(R.dimen.dynamic_vote_commit_radius));
                    break;
                case M_Vote.QUESTION_TYPE_SINGLE_SELECT:
                case M_Vote.QUESTION_TYPE_MULTI_SELECT:
                    // Centres the button on the second grid row, whose centre is 2*margin+3*radius
                    // (80 in the example).
                    commit.setY(margin_y * 2 + radius * 3 - getResources().getDimension(R.dimen.dynamic_vote_commit_radius));
                default:
                    break;
            }
            // Disabling the button lets repeated taps send onCommit only once; a later initView
            // builds a fresh enabled button. The listener must be set before the tap, as it is
            // called without a check.
            commit.setOnClickListener(v -> {
                commit.setEnabled(false);
                mSelectionChooseListener.onCommit(v);
            });

            // An anonymity value of 1 picks the anonymous vote label; any other value gives the
            // plain label.
            if (mVote.anonymity == 1)
                commit.setText("匿名投票");
            else
                commit.setText("投票");
            addView(commit);
        } else if ("32".equals(mVoteState))
        {
            // Single read-only circle, placed at x = 6*margin+10*radius (260 with margin 10 and
            // radius 20).
            setBackground(getResources().getDrawable(R.drawable.bg_vote_start_down));
            getLayoutParams().height = margin_y * 2 + radius * 2;

            CircleTextView circleTextView = initOptionView(margin_x, margin_y, radius, textSize);
            circleTextView.setY(margin_y);
            circleTextView.setX(margin_x * 6 + radius * 10);
            switch (mVote.voteType) {
                case M_Vote.QUESTION_TYPE_UNDERSTAND:
                    // Reverses the click-handler codes: option "1" shows the first label and "0"
                    // the second. Any value other than "0" or "1" makes parseInt throw or the
                    // index go out of range.
                    circleTextView.setText(OPTIONS_UNDERSTAND[1 - Integer.parseInt(mVote.option)]);
                    break;
                case M_Vote.QUESTION_TYPE_JUDGE:
                    circleTextView.setText(OPTIONS_JUDGE[1 - Integer.parseInt(mVote.option)]);
                    break;
                case M_Vote.QUESTION_TYPE_SINGLE_SELECT:
                case M_Vote.QUESTION_TYPE_MULTI_SELECT:
                    // Choice votes store the letter itself, so it is shown as is.
                    circleTextView.setText(mVote.option);
                    break;
                default:
                    break;
            }
            addView(circleTextView);
        } else if ("33".equals(mVoteState))
        {
            // Same single-row height as state "32", but with the end background.
            setBackground(getResources().getDrawable(R.drawable.bg_vote_end_down));
            getLayoutParams().height = margin_y * 2 + radius * 2;

            // An empty or null option means no vote was cast, so a text is pinned to the
            // bottom-right corner with 10dp margins instead of a circle.
            if (TextUtils.isEmpty(mVote.option))
            {
                TextView textView = new TextView(getContext());
                textView.setTextColor(getResources().getColor(R.color.white));
                textView.setText("你未参与投票");
                textView.setGravity(Gravity.CENTER);
                textView.setTextSize(textSize);
                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.dynamic_vote_commit_radius) * 2);
                layoutParam.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                layoutParam.bottomMargin = DisplayUtil.dip2px(10);
                layoutParam.rightMargin = DisplayUtil.dip2px(10);
                textView.setLayoutParams(layoutParam);
                addView(textView);
            } else {
                CircleTextView circleTextView = initOptionView(margin_x, margin_y, radius, textSize);
                circleTextView.setY(margin_y);
                circleTextView.setX(margin_x * 6 + radius * 10);
                switch (mVote.voteType) {
                    case M_Vote.QUESTION_TYPE_UNDERSTAND:
                        circleTextView.setText(OPTIONS_UNDERSTAND[1 - Integer.parseInt(mVote.option)]);
                        break;
                    case M_Vote.QUESTION_TYPE_JUDGE:
                        circleTextView.setText(OPTIONS_JUDGE[1 - Integer.parseInt(mVote.option)]);
                        break;
                    case M_Vote.QUESTION_TYPE_SINGLE_SELECT:
                    case M_Vote.QUESTION_TYPE_MULTI_SELECT:
                        circleTextView.setText(mVote.option);
                        break;
                    default:
                        break;
                }
                addView(circleTextView);
            }
        }
    }

    /**
     * Creates one unselected circle of diameter 2*radius. In state "31" it attaches the selection
     * click handler, and in every state it registers the circle in mCircleTextViewList.
     */
    private CircleTextView initOptionView(int margin_x, int margin_y, int radius, int textSize) {
        CircleTextView circleTextView = new CircleTextView(getContext());
        circleTextView.setHasFrame(true);
        // Setting the state here also seeds the Boolean tag, so the click handler's cast of getTag
        // never sees null.
        setOptionsState(false, circleTextView);
        final LayoutParams layoutParams = new LayoutParams(radius * 2, radius * 2);
        circleTextView.setLayoutParams(layoutParams);
        circleTextView.setTextSize(textSize);

        if ("31".equals(mVoteState))
        {
            circleTextView.setOnClickListener(v -> {
                // vote type 12 allows several options at once
                if (mVote.voteType != M_Vote.QUESTION_TYPE_MULTI_SELECT) {
                    // Clearing every circle first means that in single-answer modes the clicked
                    // circle's tag then reads false, so a click always ends with it selected.
                    for (final CircleTextView ctv : mCircleTextViewList) {
                        setOptionsState(false, ctv);
                    }
                }
                // The tag is the circle's current selected flag; in multi-select a second tap on a
                // selected circle deselects it.
                final boolean goodState = (boolean) circleTextView.getTag();
                if (goodState)
                {
                    setOptionsState(false, circleTextView);
                } else
                {
                    setOptionsState(true, circleTextView);
                    // Turns the label into the stored code: "√" and the first understand label
                    // become "1", "×" and the second become "0", and letters such as "C" pass
                    // through unchanged.
                    mVote.tempOption = circleTextView.getText().toString()
                            .replace(OPTIONS_JUDGE[0], "1").replace(OPTIONS_JUDGE[1], "0")
                            .replace(OPTIONS_UNDERSTAND[0], "1").replace(OPTIONS_UNDERSTAND[1], "0");
                }
                // Fired on every click, whether it selected or deselected.
                mSelectionChooseListener.onSelect();
            });
        }
        mCircleTextViewList.add(circleTextView);
        return circleTextView;
    }

    /**
     * Stores the flag in the view tag, which is where the click handler reads it back. Selected
     * uses a white fill with blue_vote text; unselected uses white1A fill, white text and a
     * white33 frame.
     */
    private void setOptionsState(boolean goodState, CircleTextView circleTextView) {
        circleTextView.setTag(goodState);
        if (goodState) {
            circleTextView.setCircleColor(getContext().getResources().getColor(R.color.white));
            circleTextView.setTextColor(getContext().getResources().getColor(R.color.blue_vote));
            circleTextView.setFrameColor(getContext().getResources().getColor(R.color.white));
        } else {
            circleTextView.setCircleColor(getContext().getResources().getColor(R.color.white1A));
            circleTextView.setTextColor(getContext().getResources().getColor(R.color.white));
            circleTextView.setFrameColor(getContext().getResources().getColor(R.color.white33));
        }
    }

    /**
     * Must be called before the user taps an option or commit, since both handlers call the
     * listener without a null check.
     */
    public void setItemClick(SelectionChooseListener selectionChooseListener) {
        mSelectionChooseListener = selectionChooseListener;
    }

    public interface SelectionChooseListener {

        void onCommit(View view);

        void onSelect();
    }
}
