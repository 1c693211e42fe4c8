/*
 * Runs a speaking-practice screen: the user steps through a list of words, hears each one at
 * normal or slower speed, records their own reading through the XLEnSentHelper singleton, and sees
 * the score parsed from its JSON result. initQuestion supplies the words; until it has run,
 * updateViews shows nothing. The field position indexes into testWords, which refers to either the
 * full tagWords list or the wrongWords subset while the check box is ticked. Scored attempts are
 * stored in XLEnSentContext, and submit hands them to the activity's savePractice. Recorder and
 * player callbacks post their view changes through runOnUiThread.
 */
package net.fenrezo.ensentol.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.LinkedList;
import java.util.List;

import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.chivox.XLEnSentHelper;
import net.fenrezo.ensentol.model.M_TagWord;
import net.fenrezo.ensentol.utils.XLSlowVoicePlayer;
import net.fenrezo.ensentol.widget.RippleBackground;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens to its own buttons and check box, to recorder and player callbacks, and to item clicks
 * from the pop-up word menu that onRightClick opens with this as listener.
 */
public class XLEnSentSpeakFragment extends XLEnSentBaseFragment implements View.OnClickListener, XLEnSentHelper.XLChivoxListener, XLSlowVoicePlayer.XLMp3PlayerListener, AdapterView.OnItemClickListener {

    private TextView tv_progress;

    private TextView tv_total;

    private CheckBox chk_only;

    private TextView checkbox_text;

    private RippleBackground btn_play_normal;

    private RippleBackground btn_play_slow;

    private TextView tv_english;

    private TextView tv_chinese;

    private TextView tv_highest_score;

    private TextView tv_score;

    private TextView tv_score_label;

    private ImageButton btn_record;

    private TextView tv_record_label;

    private ImageButton btn_replay;

    private TextView tv_replay_label;

    private Button btn_next;

    /**
     * Words whose score description is not "A". Filled by initQuestion and used
     * when "only wrong" is checked.
     */
    private List<M_TagWord> wrongWords;
    /**
     * Full word list from initQuestion; testWords is pointed back at it when the check box is
     * cleared.
     */
    private List<M_TagWord> tagWords;

    /**
     * Same list object as either tagWords or wrongWords, not a copy, so submit and the menu see
     * whichever set is active.
     */
    private List<M_TagWord> testWords;

    private String unitId;

    private String tagName;

    /**
     * -1 means not yet set; updateViews sets it only on its first call, so it keeps the session
     * start that submit sends.
     */
    private long in_time = -1;

    /**
     * Index into testWords; reset to 0 whenever the list is switched.
     */
    private int position = 0;

    /**
     * Start of the current attempt, reset by updateViews and after each result, then stored in the
     * tested word record.
     */
    private long startTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout parameters are not taken from the
        // container.
        return inflater.inflate(R.layout.en_sent_fm_speak, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_progress = (TextView) findViewById(view, R.id.progress);
        tv_total = (TextView) findViewById(view, R.id.total);
        chk_only = (CheckBox) findViewById(view, R.id.checkbox);
        checkbox_text = (TextView) findViewById(view, R.id.checkbox_text);
        btn_play_normal = (RippleBackground) findViewById(view, R.id.play_normal);
        btn_play_slow = (RippleBackground) findViewById(view, R.id.play_slow);
        tv_english = (TextView) findViewById(view, R.id.english);
        tv_chinese = (TextView) findViewById(view, R.id.chinese);
        tv_highest_score = (TextView) findViewById(view, R.id.highest_score);
        tv_score = (TextView) findViewById(view, R.id.score);
        tv_score_label = (TextView) findViewById(view, R.id.score_label);
        btn_record = (ImageButton) findViewById(view, R.id.record);
        tv_record_label = (TextView) findViewById(view, R.id.record_label);
        btn_replay = (ImageButton) findViewById(view, R.id.replay);
        tv_replay_label = (TextView) findViewById(view, R.id.replay_label);
        btn_next = (Button) findViewById(view, R.id.next);
        btn_next.setOnClickListener(this);
        btn_record.setOnClickListener(this);
        btn_replay.setOnClickListener(this);
        btn_play_slow.setOnClickListener(this);
        btn_play_normal.setOnClickListener(this);
        chk_only.setOnClickListener(this);
        startAnimationDrawable(btn_record.getDrawable());
        // The session starts with no tested words; onLeftClick uses that count to choose between
        // submitting and simply going back.
        XLEnSentContext.getInstance().clearTestedWords();
        updateViews();
    }

    @Override
    public void resume() {
        super.resume();
        // The helper is bound on resume and released in pause, so recording works only while the
        // fragment is resumed.
        XLEnSentHelper.getInstance().onCreate(getActivity().getApplicationContext(), this);
        getXLEnSentActivity().setTitleText(R.string.xl_en_sent_speak_title).setTitleLeft(R.string.xl_en_sent_test_over).disPlayTitleLeft(1).setTitleRight(R.string.xl_en_sent_question_menu).disPlayTitleRight(1);
    }

    @Override
    public void pause() {
        XLEnSentHelper.getInstance().onDestroy();
        XLSlowVoicePlayer.getInstance().stop();
        super.pause();
    }

    private void init() {
    }

    /**
     * Stores the session data without refreshing views; testWords starts as the full list. For
     * example, 5 words of which 2 are scored "A" give 3 entries in wrongWords.
     */
    public void initQuestion(final String unitId, final String tagName, final List<M_TagWord> tagWords) {
        init();
        this.unitId = unitId;
        this.tagName = tagName;
        this.tagWords = tagWords;
        // collect the words not yet scored "A" for the "only wrong" filter
        wrongWords = new LinkedList<>();
        for (M_TagWord tagWord : tagWords) {
            if (!"A".equals(tagWord.getScoreDesc())) {
                wrongWords.add(tagWord);
            }
        }
        testWords = tagWords;
    }

    private void updateViews() {
        // Recording and playback are cancelled and reset before changing word, since onResult
        // scores whichever word position points at when the result arrives.
        XLEnSentHelper.getInstance().cancel();
        stopEnSent();
        // The check box and its label are hidden for a parent and shown otherwise.
        chk_only.setVisibility(XLEnSentContext.getInstance().isParent() ? View.GONE : View.VISIBLE);
        checkbox_text.setVisibility(!XLEnSentContext.getInstance().isParent() ? View.VISIBLE : View.GONE);
        in_time = in_time == -1 ? System.currentTimeMillis() : in_time;
        startTime = System.currentTimeMillis();
        XLSlowVoicePlayer.getInstance().stop();
        // Clamps an index past the end to the last word; for example, position 5 with 3 words
        // becomes 2.
        position = testWords != null && position >= testWords.size() ? testWords.size() - 1 : position;
        // A null label means the views are not bound yet; null testWords means initQuestion has
        // not run.
        if (tv_replay_label == null || testWords == null) {
            return;
        }
        tv_progress.setText(String.valueOf(position + 1));
        tv_total.setText(stringFormat(R.string.xl_en_sent_test_total, testWords.size()));
        M_TagWord tagWord = testWords.get(position);
        // A previous attempt at this word in the session supplies the shown score and the file
        // that replay plays; without one, replay and score are made INVISIBLE, which keeps their
        // layout space.
        M_TagWord lastTested = XLEnSentContext.getInstance().getLastTested(tagWord);
        if (lastTested != null) {
            tv_score.setText(lastTested.getMaxScore());
            XLEnSentHelper.getInstance().setWavPath(lastTested.getRecord());
        }
        int visibility = lastTested == null ? View.INVISIBLE : View.VISIBLE;
        btn_replay.setVisibility(visibility);
        tv_replay_label.setVisibility(visibility);
        tv_score.setVisibility(visibility);
        tv_score_label.setVisibility(visibility);
        tv_english.setText(tagWord.getEnWord());
        tv_chinese.setText(tagWord.getChWord());
        tv_highest_score.setText(stringFormat(R.string.xl_en_sent_test_highest_score, tagWord.getMaxScore()));
    }


    @Override
    public void onClick(View v) {
        // The record button toggles: it stops an active recording, otherwise it starts one for the
        // current word; any word audio playing is stopped first.
        if (v == btn_record) {
            XLSlowVoicePlayer.getInstance().stop();
            if (XLEnSentHelper.getInstance().isRecording()) {
                if (XLEnSentHelper.getInstance().stop()) {
                    onStopped();
                }
            } else {
                if (XLEnSentHelper.getInstance().start(testWords.get(position).getRecord(), testWords.get(position).getEnWord(), 38000L)) {
                    onStarted();
                } else {
                    showToast(R.string.xl_en_sent_chivox_error);
                }
            }
        } else if (v == btn_replay) {
            XLSlowVoicePlayer.getInstance().stop();
            if (XLEnSentHelper.getInstance().isReplaying()) {
                if (XLEnSentHelper.getInstance().stopPlayback()) {
                    onPlaybackStopped();
                }
            } else {
                if (XLEnSentHelper.getInstance().playback()) {
                    onPlaybackStarted();
                }
            }
        } else if (v == btn_next) {
            // Moving past the last word submits instead; the decrement puts position back on a
            // valid index. With 4 words, position 3 becomes 4, equals the size, goes back to 3,
            // and submit runs.
            if (++position == testWords.size()) {
                position--;
                submit();
            } else {
                updateViews();
            }
        } else if (chk_only == v) {
            // Ticking with no non-"A" words shows a toast and unticks the box; otherwise the
            // wrong-word subset is used from its first entry.
            if (chk_only.isChecked()) {
                if (wrongWords.size() == 0) {
                    showToast(R.string.xl_en_sent_speak_test_no_a);
                    chk_only.setChecked(false);
                } else {
                    testWords = wrongWords;
                    position = 0;
                    updateViews();
                }
            } else {
                testWords = tagWords;
                position = 0;
                updateViews();
            }
        } else if (btn_play_normal == v) {
            stopEnSent();
            // playWords reports whether playback began at the given rate; the icon state and
            // ripple follow that result, and onXLMp3PlayerStopped resets both buttons.
            boolean playing = getXLEnSentActivity().playWords(testWords.get(position), 1.0f);
            btn_play_normal.findViewById(R.id.centerImage).setSelected(playing);
            if (playing) {
                btn_play_normal.startRippleAnimation();
            } else {
                btn_play_normal.stopRippleAnimation();
            }
        } else if (btn_play_slow == v) {
            stopEnSent();
            boolean playing = getXLEnSentActivity().playWords(testWords.get(position), 0.8f);
            btn_play_slow.findViewById(R.id.centerImage).setSelected(playing);
            if (playing) {
                btn_play_slow.startRippleAnimation();
            } else {
                btn_play_slow.stopRippleAnimation();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStarted() {
        // Posted through runOnUiThread so the view change happens on the UI thread whichever
        // thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_record.setSelected(true);
                tv_record_label.setText(stringFormat(R.string.xl_en_sent_speak_test_record_label_recording, 40));
            }
        });
    }

    @Override
    public void onStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_record.setSelected(false);
                tv_record_label.setText(R.string.xl_en_sent_speak_test_record_label);
            }
        });
    }

    @Override
    public void onResult(String result) {
        try {
            if (!TextUtils.isEmpty(result)) {
                JSONObject json = new JSONObject(result);
                // errId 60010 gets the network-connection message and ends handling; any other
                // errId shows its error text, and the result is still parsed.
                if (json.has("errId")) {
                    if (json.getInt("errId") == 60010) {
                        showToast(R.string.xl_en_sent_error_net_connect);
                        return;
                    } else {
                        if (json.has("error")) {
                            String str = json.getString("error");
                            if (!TextUtils.isEmpty(str)) {
                                showToast(str);
                            }
                        }
                    }
                }
                if (json.has("result")) {
                    JSONObject result_json = json.getJSONObject("result");
                    if (result_json == null) {
                        return;
                    }
                    if (result_json.has("overall")) {
                        // Only a result carrying "overall" updates the screen; the score is read
                        // here and used inside the posted runnable.
                        int score = result_json.getInt("overall");
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The word is looked up when the runnable runs, using position at
                                // that moment.
                                final M_TagWord tagWord = testWords.get(position);
                                btn_replay.setVisibility(View.VISIBLE);
                                tv_replay_label.setVisibility(View.VISIBLE);
                                // A non-negative score is shown as the text returned by
                                // setMaxScore and recorded as a tested word with this attempt's
                                // start and end times; a negative score hides the score views.
                                if (score >= 0) {
                                    tv_score.setText(tagWord.setMaxScore(score));
                                    M_TagWord _tagWord = new M_TagWord(tagWord.getEnId(), tagWord.getRecord(), startTime, System.currentTimeMillis(), score, tagWord.geteOrder());
                                    XLEnSentContext.getInstance().addTestedWord(_tagWord);
                                    tv_score.setVisibility(View.VISIBLE);
                                    tv_score_label.setVisibility(View.VISIBLE);
                                } else {
                                    tv_score.setVisibility(View.GONE);
                                    tv_score_label.setVisibility(View.GONE);
                                }
                                // Restarts the attempt timer so the next recording's duration is
                                // measured from now.
                                startTime = System.currentTimeMillis();
                                tv_highest_score.setText(TextUtils.isEmpty(tagWord.getMaxScore()) ? "" : stringFormat(R.string.xl_en_sent_test_highest_score, tagWord.getMaxScore()));
                            }
                        });
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPlaybackStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_replay.setSelected(true);
            }
        });
    }

    @Override
    public void onPlaybackStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btn_replay.setSelected(false);
            }
        });
    }

    @Override
    public void onTimeOut() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the helper reports a timeout, a recording still in progress is stopped and
                // the record button reset.
                if (XLEnSentHelper.getInstance().isRecording() && XLEnSentHelper.getInstance().stop()) {
                    onStopped();
                }
            }
        });
    }

    @Override
    public boolean onLeftClick() {
        // With at least one tested word the session is saved; otherwise the fragment is popped off
        // the back stack. Returning true marks the click as handled.
        if (XLEnSentContext.getInstance().getTestedWords().size() > 0) {
            submit();
        } else {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        return true;
    }

    @Override
    public boolean onRightClick() {
        // The menu lists testWords, so an index clicked in it matches an index into testWords.
        getXLEnSentActivity().showPopMenu(testWords, this, true);
        return true;
    }

    @Override
    public void onXLMp3PlayerStarted() {

    }

    @Override
    public void onXLMp3PlayerStopped() {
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
        // The parameter shadows the field; the chosen menu index becomes the current word.
        this.position = position;
        updateViews();
        getXLEnSentActivity().dismissMenu();
    }

    private void submit() {
        List<M_TagWord> tagWords = XLEnSentContext.getInstance().getTestedWords();
        // Sends the session start, the current time, the size of the active list, the tested-word
        // records and the active list.
        getXLEnSentActivity().savePractice(unitId, tagName, in_time, System.currentTimeMillis(), testWords.size(), true, tagWords, testWords);
    }

    /**
     * Stops recording and playback only if active, then resets both buttons regardless; the log
     * notes only a stop that succeeded.
     */
    private void stopEnSent() {
        if (XLEnSentHelper.getInstance().isRecording() && XLEnSentHelper.getInstance().stop()) {
            Log.d("EnSent", "stop");
        }
        onStopped();
        if (XLEnSentHelper.getInstance().isReplaying() && XLEnSentHelper.getInstance().stopPlayback()) {
            Log.d("EnSent", "stop");
        }
        onPlaybackStopped();
    }

}
