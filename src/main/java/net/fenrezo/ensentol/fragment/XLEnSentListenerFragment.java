/*
 * Runs a listen-and-type quiz over a list of tagged words: the user plays a word's audio at normal
 * or slow speed, types what they heard, and the answer is sent to the server for judging.
 * `initQuestion` must run before the view is created, because it builds the tag handler and the
 * request callback and fills `testWords`, which `updateViews` and `check` read. The field
 * `position` indexes `testWords` and is shared by every handler. A successful check records the
 * attempt in the `XLEnSentContext` tested-word list and switches the screen to a result panel,
 * where the same button moves to the next word. Passing the last word, or leaving after at least
 * one answer, calls `submit` to save the practice. A checkbox swaps `testWords` between all words
 * and only the words not previously passed.
 */
package net.fenrezo.ensentol.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.core.xUtils.http.RequestParams;
import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.model.M_TagWord;
import net.fenrezo.ensentol.model.re.RE_AnalysisAnswer;
import net.fenrezo.ensentol.utils.XLSlowVoicePlayer;
import net.fenrezo.ensentol.widget.ResizeLayout;
import net.fenrezo.ensentol.widget.RippleBackground;

import org.xml.sax.XMLReader;

/**
 * 听音作答
 */
public class XLEnSentListenerFragment extends XLEnSentBaseFragment implements View.OnClickListener,
        TextWatcher, ResizeLayout.ResizeListener, XLSlowVoicePlayer.XLMp3PlayerListener,
        AdapterView.OnItemClickListener {

    /**
     * Index of the current question in `testWords`; `updateViews` and the next-button logic clamp
     * it to the last index so it never runs past the end.
     */
    private int position = 0;

    private View v_edit, v_result, v_tools_bar;
    private TextView tv_result_text, tv_result_detail, tv_progress, tv_total, checkbox_text;
    private ImageView iv_result_image;
    private EditText et_answer;
    private Button btn_check;
    private RippleBackground btn_play_normal, btn_play_slow;
    private CheckBox chk_only;
    private Html.TagHandler tagHandler;

    private String unitId, tagName;
    private List<M_TagWord> tagWords, wrongWords, testWords;

    /**
     * `in_time` is set only on the first `updateViews` (while it is -1) and is passed to
     * `savePractice` as the session start; `startTime` is reset for each question and stored with
     * each attempt.
     */
    private long in_time = -1, startTime;

    private ReqCallBack<RE_AnalysisAnswer> analysisAnswerReqCallBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.en_sent_fm_listener, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        v_tools_bar = findViewById(view, R.id.tools_bar);

        tv_progress = (TextView) findViewById(view, R.id.progress);
        tv_total = (TextView) findViewById(view, R.id.total);
        chk_only = (CheckBox) findViewById(view, R.id.checkbox);
        checkbox_text = (TextView) findViewById(view, R.id.checkbox_text);
        btn_play_normal = (RippleBackground) findViewById(view, R.id.play_normal);
        btn_play_slow = (RippleBackground) findViewById(view, R.id.play_slow);
        v_edit = findViewById(view, R.id.edit_view);
        et_answer = (EditText) findViewById(view, R.id.answer);
        btn_check = (Button) findViewById(view, R.id.check);
        v_result = findViewById(view, R.id.result);
        iv_result_image = (ImageView) findViewById(view, R.id.result_image);
        tv_result_text = (TextView) findViewById(view, R.id.result_text);
        tv_result_detail = (TextView) findViewById(view, R.id.result_detail);
        btn_play_slow.setOnClickListener(this);
        btn_play_normal.setOnClickListener(this);
        chk_only.setOnClickListener(this);
        btn_check.setOnClickListener(this);
        et_answer.addTextChangedListener(this);
        // Empties the shared tested-word list so this session starts from nothing; `onLeftClick`
        // uses that list's size to choose between saving and simply leaving.
        XLEnSentContext.getInstance().clearTestedWords();
        updateViews();
    }

    @Override
    public void resume() {
        super.resume();
        getXLEnSentActivity().setTitleText(R.string.xl_en_sent_listener_title)
                .setTitleLeft(R.string.xl_en_sent_test_over).disPlayTitleLeft(1)
                .setTitleRight(R.string.xl_en_sent_question_menu).disPlayTitleRight(1);
        // Registered here and removed in `pause`, so keyboard-driven layout changes only hide or
        // show bars while this screen is in front.
        getXLEnSentActivity().addResizeListener(this);
    }

    @Override
    public void pause() {
        getXLEnSentActivity().removeResizeListener(this);
        XLSlowVoicePlayer.getInstance().stop();
        super.pause();
    }

    /**
     * Creates the handlers that `check` and the result display depend on; it is called only from
     * `initQuestion`, so the callback is null until that has run.
     */
    private void init() {
        tagHandler = new Html.TagHandler() {
            // Only one start offset is kept, so each closing strike tag spans from the most recent
            // opening one. For example, "a<strike>bc</strike>" sets `s` to 1 and `e` to 3,
            // striking "bc".
            int s = 0, e = 0;
            @Override
            public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
                // `Html.fromHtml` hands tags it does not recognise to this handler; every tag
                // except strike is ignored.
                if (tag.toLowerCase().equals("strike")) {
                    if (opening) {
                        startStrike(output);
                    } else {
                        endStrike(output);
                    }
                }
            }

            public void startStrike(Editable text) {
                s = text.length();
            }

            public void endStrike(Editable text) {
                e = text.length();
                text.setSpan(new StrikethroughSpan(), s, e,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        };
        analysisAnswerReqCallBack = new ReqCallBack<RE_AnalysisAnswer>() {
            @Override
            public void onReqSuccess(RE_AnalysisAnswer result) {
                // Only state "1" updates the screen; a null result or any other state leaves the
                // question open and shows no message.
                if (result != null && "1".equals(result.getState())) {
                    if ("1".equals(result.getResult())) {
                        tv_result_text.setText(R.string.xl_en_sent_listener_test_right);
                        tv_result_text.setTextColor(getResources().getColor(R.color.xl_en_sent_listener_test_result_text_color_right));
                        iv_result_image.setImageResource(R.mipmap.ic_en_sent_listener_test_right);
                    } else {
                        tv_result_text.setText(R.string.xl_en_sent_listener_test_wrong);
                        tv_result_text.setTextColor(getResources().getColor(R.color.xl_en_sent_listener_test_result_text_color_wrong));
                        iv_result_image.setImageResource(R.mipmap.ic_en_sent_listener_test_wrong);
                    }
                    // Stores the attempt with this question's start and end times, the typed text
                    // and the server verdict; `updateViews` later finds it through `getLastTested`
                    // to refill the answer box.
                    M_TagWord tagWord = testWords.get(position);
                    XLEnSentContext.getInstance().addTestedWord(new M_TagWord(tagWord.getEnId(),
                            startTime, System.currentTimeMillis(), et_answer.getText().toString(),
                            result.getResult(), tagWord.geteOrder()));
                    tv_result_detail.setText(Html.fromHtml(result.getDesc(), null, tagHandler));
                    // Hiding the edit area and showing `v_result` is also what `onClick` uses to
                    // decide that the button now means "next" rather than "check".
                    v_edit.setVisibility(View.GONE);
                    et_answer.setVisibility(View.GONE);
                    et_answer.setEnabled(false);
                    et_answer.clearFocus();
                    hideSoftInput(et_answer);
                    v_result.setVisibility(View.VISIBLE);
                    btn_check.setText(R.string.xl_en_sent_speak_test_next);
                    btn_check.setBackgroundResource(R.color.xl_en_sent_speak_test_next_background);
                    btn_check.setEnabled(true);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // An empty error message falls back to the generic network warning string.
                if (TextUtils.isEmpty(errorMsg)) {
                    showToast(R.string.xl_en_sent_warn_net_connect);
                } else {
                    showToast(errorMsg);
                }
            }
        };
    }

    /**
     * `wrongWords` collects every word whose listen result is not exactly "1", including null
     * results. `testWords` starts as the same list object as `tagWords`.
     */
    public void initQuestion(String unitId, String tagName, List<M_TagWord> tagWords) {
        init();
        this.unitId = unitId;
        this.tagName = tagName;
        this.tagWords = tagWords;
        wrongWords = new LinkedList<>();
        for (M_TagWord item : tagWords) {
            if (!"1".equals(item.getListenResult())) {
                wrongWords.add(item);
            }
        }
        testWords = tagWords;
    }

    private void updateViews() {
        // The only-wrong checkbox and its label are hidden for parent accounts.
        chk_only.setVisibility(XLEnSentContext.getInstance().isParent() ? View.GONE : View.VISIBLE);
        checkbox_text.setVisibility(XLEnSentContext.getInstance().isParent() ? View.GONE : View.VISIBLE);
        in_time = in_time == -1 ? System.currentTimeMillis() : in_time;
        startTime = System.currentTimeMillis();
        XLSlowVoicePlayer.getInstance().stop();
        // Pulls a stale index back to the last question, for example position 5 in a 3-word list
        // becomes 2.
        position = (testWords != null) && (position >= testWords.size()) ? testWords.size() - 1 : position;
        // Skips view work until both the views (`onViewCreated`) and the word list
        // (`initQuestion`) exist.
        if (et_answer != null && testWords != null) {
            tv_progress.setText(String.valueOf(position + 1));
            tv_total.setText(stringFormat(R.string.xl_en_sent_test_total, testWords.size()));
            // Refills the box with the answer last recorded for this word, or clears it when none
            // exists.
            M_TagWord tagWord = XLEnSentContext.getInstance().getLastTested(testWords.get(position));
            et_answer.setText(tagWord == null ? "" : tagWord.getAnswer());
            v_edit.setVisibility(View.VISIBLE);
            et_answer.setVisibility(View.VISIBLE);
            et_answer.setEnabled(true);
            v_result.setVisibility(View.GONE);
            btn_check.setText(R.string.xl_en_sent_listener_test_check);
            btn_check.setBackgroundResource(R.drawable.xl_en_sent_listener_test_check_background);
            // The check button stays disabled while the box is empty; `afterTextChanged` keeps it
            // in step with typing.
            btn_check.setEnabled(!isViewEmpty(et_answer));
        }
    }

    private void check() {
        et_answer.clearFocus();
        hideSoftInput(et_answer);
        RequestParams params = new RequestParams();
        // Sends the expected English word and the typed answer; the verdict and the marked-up
        // description come back through `analysisAnswerReqCallBack`.
        params.addRequestParameter("content", testWords.get(position).getEnWord());
        params.addRequestParameter("answer", et_answer.getText().toString());
        params.addRequestParameter("token", XLEnSentContext.getInstance().getToken());
        ReqManager.getInstance(XLEnSentContext.getInstance()).sendRequest("listenEnglish/analysisAnswer",
                params, analysisAnswerReqCallBack);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_check) {
            // Result panel visible means the button is in "next" mode.
            if (v_result.getVisibility() == View.VISIBLE) {
                position++;
                // Moving past the last word restores the last index and saves instead of
                // redrawing. For example, with 5 words, position 4 becomes 5, which equals the
                // size, so it is set back to 4 and `submit` runs.
                if (position == testWords.size()) {
                    position = testWords.size() - 1;
                    submit();
                    return;
                }
                updateViews();
                return;
            }
            if (isViewEmpty(et_answer)) {
                showToast(R.string.xl_en_sent_warn_please_enter_word);
                return;
            }
            check();
            return;
        }
        if (chk_only == v) {
            if (chk_only.isChecked()) {
                // With no previously failed words the box is unticked again and the current list
                // is kept.
                if (wrongWords.size() == 0) {
                    showToast(R.string.xl_en_sent_listener_test_no_wrong);
                    chk_only.setChecked(false);
                    return;
                }
                // Each list switch restarts at the first question, because the old index belongs
                // to the other list.
                testWords = wrongWords;
                position = 0;
                updateViews();
                return;
            }
            testWords = tagWords;
            position = 0;
            updateViews();
            return;
        }
        if (btn_play_normal == v) {
            // Normal playback uses rate 1.0 and slow playback 0.8. The icon's selected state and
            // the ripple follow whether playback started, and `onXLMp3PlayerStopped` resets both
            // buttons.
            boolean isPlaying = getXLEnSentActivity().playWords(testWords.get(position), 1.0f);
            btn_play_normal.findViewById(R.id.centerImage).setSelected(isPlaying);
            if (isPlaying) {
                btn_play_normal.startRippleAnimation();
            } else {
                btn_play_normal.stopRippleAnimation();
            }
            return;
        }
        if (btn_play_slow == v) {
            boolean isPlaying = getXLEnSentActivity().playWords(testWords.get(position), 0.8f);
            btn_play_slow.findViewById(R.id.centerImage).setSelected(isPlaying);
            if (isPlaying) {
                btn_play_slow.startRippleAnimation();
            } else {
                btn_play_slow.stopRippleAnimation();
            }
            return;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        btn_check.setEnabled(!isViewEmpty(et_answer));
    }

    @Override
    public boolean onLeftClick() {
        // Saves if anything was answered this session, otherwise pops back without saving;
        // returning true marks the click as handled.
        if (XLEnSentContext.getInstance().getTestedWords().size() > 0) {
            submit();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public boolean onRightClick() {
        // The menu lists the current `testWords`, so the index later passed to `onItemClick`
        // indexes that same list.
        getXLEnSentActivity().showPopMenu(testWords, this, false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * A shrinking height hides the title bar and tools bar, and any other resize shows them. The
     * changes are posted to the message queue instead of running inside the resize callback.
     */
    @Override
    public boolean onResize(int width, int height, int oldWidth, int oldHeight) {
        Handler handler = new Handler();
        if (height < oldHeight) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    getXLEnSentActivity().disPlayTitleBar(false);
                    v_tools_bar.setVisibility(View.GONE);
                }
            });
            return true;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                getXLEnSentActivity().disPlayTitleBar(true);
                v_tools_bar.setVisibility(View.VISIBLE);
            }
        });
        return true;
    }

    @Override
    public void onXLMp3PlayerStarted() {

    }

    @Override
    public void onXLMp3PlayerStopped() {
        // View updates are posted to the UI thread. Both buttons are reset because the stop event
        // does not say which one started playback.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_play_slow.stopRippleAnimation();
                btn_play_slow.findViewById(R.id.centerImage).setSelected(false);
                btn_play_normal.stopRippleAnimation();
                btn_play_normal.findViewById(R.id.centerImage).setSelected(false);
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The parameter shadows the field; the menu row index becomes the current question.
        this.position = position;
        updateViews();
        getXLEnSentActivity().dismissMenu();
    }

    private void submit() {
        // Passes the session start, the current time, the size of whichever list is active, and
        // the tested words recorded in the shared context.
        getXLEnSentActivity().savePractice(unitId, tagName, in_time, System.currentTimeMillis(),
                testWords.size(), false, XLEnSentContext.getInstance().getTestedWords(), testWords);
    }

}
