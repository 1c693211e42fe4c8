/*
 * Runs an English sentence listening and speaking practice screen as a stack of fragments in
 * R.id.de_content, configured from an "en_sent" link read in onCreate. When the link's last path
 * segment is "testing", the lesson chooser opens; otherwise a stored result is fetched with
 * showPracticeResult. Fragments call back into the activity to open question lists, start speaking
 * or listening tests, save answers and play audio, and they report resume and pause so mFragment
 * tracks the current one. Saving and fetching share one callback that either opens the result
 * fragment or reports failure. Title bar clicks, the back key and layout resizes go to registered
 * listener lists, newest first, and stop at the first listener that returns true.
 */
package net.fenrezo.ensentol.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.commons.tools.JsonUtils;
import net.fenrezo.core.xUtils.http.RequestParams;
import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.adapter.XLEnSentQuestionsAdapter;
import net.fenrezo.ensentol.fragment.XLEnSentChooseLessonFragment;
import net.fenrezo.ensentol.fragment.XLEnSentChooseQuestionFragment;
import net.fenrezo.ensentol.fragment.XLEnSentListenerFragment;
import net.fenrezo.ensentol.fragment.XLEnSentResultFragment;
import net.fenrezo.ensentol.fragment.XLEnSentSpeakFragment;
import net.fenrezo.ensentol.fragment.XLFragmentListener;
import net.fenrezo.ensentol.model.M_TagWord;
import net.fenrezo.ensentol.model.re.RE_SavePractice;
import net.fenrezo.ensentol.utils.XLSlowVoicePlayer;
import net.fenrezo.ensentol.widget.ResizeLayout;
import net.fenrezo.ensentol.widget.XLEnSentProgressDialog;
import net.fenrezo.ensentol.widget.XLGuideListener;
import net.fenrezo.ensentol.widget.XLGuideStyleOneView;

import org.json.JSONArray;

/**
 * Acts as the click handler for the title bar and popups, the resize listener of the root layout,
 * the audio listener of the menu adapter and the listener the fragments report to.
 */
public class XLEnSentActivity extends FragmentActivity implements View.OnClickListener, ResizeLayout.ResizeListener, XLEnSentQuestionsAdapter.QuestionViewListener, XLFragmentListener {


    public String getStudentId() {
        return studentId;
    }

    /**
     * Both come from the link's query parameters, and studentId falls back to the context user id
     * when it is empty.
     */
    private String studentId, postId;

    public String getBookId() {
        return bookId;
    }

    /**
     * Passed to the lesson chooser fragment so it can load that book's lessons.
     */
    private String bookId;

    /**
     * Sent only by showPracticeResult.
     */
    private String schoolId;


    /**
     * Root ResizeLayout whose resize events reach onResize; it also anchors every popup window.
     */
    private ResizeLayout toggle;


    /**
     * Both lists are kept newest first, and re-adding a listener moves it to the front, so no
     * listener appears twice.
     */
    private LinkedList<TitleClickListener> titleClickListeners = new LinkedList<>();
    private LinkedList<ResizeLayout.ResizeListener> resizeListeners = new LinkedList<>();

    private View v_title;
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_title;
    private ImageButton ib_left;
    private ImageButton ib_right;

    private PopupWindow exitWindow;

    private XLEnSentProgressDialog progressDialog;
    private XLEnSentQuestionsAdapter xlEnSentMenuAdapter;
    private android.view.View pop_menu;

    /**
     * True when the link path ends with "testing" or once openLessonsFragment runs; it picks the
     * start screen and whether a failed result shows the exit popup or a toast.
     */
    private boolean isTesting = false;

    public boolean isTesting() {
        return isTesting;
    }

    private ListView listView;
    private PopupWindow popupWindow;
    private XLGuideStyleOneView guideView;

    private PopupWindow guideWindow;
    /**
     * Set by savePractice; the result callback treats missing spoken levels as a failure only
     * while this is true.
     */
    private boolean isSpeak = false;


    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.en_sent_activity);
        intent = getIntent();
        initView();
        initData();
        // For example, a link whose last segment is "testing" opens the lesson list, and any other
        // launch asks the server for a stored result.
        if (isTesting) {
            openLessonsFragment();
        } else {
            showPracticeResult(postId, schoolId);
        }
    }

    /**
     * Uses the guide view's measured width, falling back to the screen width in pixels when the
     * guide is absent or not yet laid out and so measures 0.
     */
    public int getWidth() {
        int width = guideView != null ? guideView.getMeasuredWidth() : 0;
        if (width <= 0) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            width = metric.widthPixels;
        }
        return width;
    }

    /**
     * Same fallback as getWidth: measured guide height, or the screen height in pixels.
     */
    public int getHeight() {
        int height = guideView != null ? guideView.getMeasuredHeight() : 0;
        if (height <= 0) {
            DisplayMetrics metric = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metric);
            height = metric.heightPixels;
        }
        return height;
    }

    /**
     * Current fragment, used when hiding the screen under a new test and as the audio player
     * listener.
     */
    private Fragment mFragment;


    @Override
    public void onAttachFragment(Fragment fragment) {
        // Any attached fragment becomes current at once, before it reports its own resume.
        mFragment = fragment;
    }

    private void initView() {
        toggle = bindView(R.id.toggle);
        v_title = bindView(R.id.title);
        tv_left = bindViewWithClick(R.id.title_left_text);
        tv_right = bindViewWithClick(R.id.title_right_text);
        tv_title = bindView(R.id.title_text);

        ib_left = bindViewWithClick(R.id.title_left_button);
        ib_right = bindViewWithClick(R.id.title_pre_right_button);
        //停靠式引导
        guideView = bindView(R.id.guide);
    }


    private void initData() {

        tv_title.setText(R.string.xl_en_sent_choose_lesson_title);

        ib_left.setImageResource(R.mipmap.btn_title_back);
        tv_title.setVisibility(View.VISIBLE);
        ib_left.setVisibility(View.VISIBLE);

        toggle.setListener(this);

        // Fields are read only for "en_sent" links; for any other launch they stay null and
        // isTesting stays false, so onCreate requests a result with null postId and schoolId.
        if (intent != null && intent.getData() != null && intent.getData().getScheme().equals("en_sent")) {
            studentId = intent.getData().getQueryParameter("studentId");
            bookId = intent.getData().getQueryParameter("bookId");
            postId = intent.getData().getQueryParameter("postId");
            schoolId = intent.getData().getQueryParameter("schoolId");
            isTesting = "testing".equals(intent.getData().getLastPathSegment());
        }
        if (TextUtils.isEmpty(studentId)) {
            studentId = XLEnSentContext.getInstance().getUserId_2();
        }

        // One callback serves both savePractice and showPracticeResult.
        savePracticeReqCallBack = new ReqCallBack<RE_SavePractice>() {
            @Override
            public void onReqSuccess(RE_SavePractice respObject) {
                // Counts as failure when the response or its practice result is null, or when a
                // speaking practice came back without spoken levels.
                if (respObject == null || respObject.getPracticeResult() == null || (respObject.getPracticeResult().getSpokenLevels() == null && isSpeak)) {
                    // The toast and the exit popup are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isTesting()) {
                                showExit();
                            } else {
                                Toast.makeText(XLEnSentActivity.this, "获取测试结果失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    openResultFragment(respObject);
                }
                // The progress dialog is dismissed on both the success and failure paths.
                dismissProgress();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isTesting()) {
                            showExit();
                        } else {
                            Toast.makeText(XLEnSentActivity.this, "网络请求错误", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dismissProgress();

            }
        };
    }

    /**
     * Registers the activity as click listener when the view exists and returns null otherwise;
     * the unchecked cast fails at the assignment if the view type does not match the field.
     */
    private <T> T bindViewWithClick(int id) {
        View view = findViewById(id);
        if (view != null) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }

    private <T> T bindView(int id) {
        return (T) findViewById(id);
    }


    @Override
    public void onClick(View v) {
        // Listeners are asked newest first, and the first that returns true ends the loop.
        if (v == tv_left || v == ib_left) {
            boolean hasPerform = false;
            for (TitleClickListener listener : titleClickListeners) {
                hasPerform = listener.onLeftClick();
                if (hasPerform) {
                    break;
                }
            }

            // With no handler, a stack of exactly one entry finishes the activity and any other
            // count pops the top fragment; with zero entries the pop has nothing to remove.
            if (!(hasPerform)) {//处理返回，由具体实现来操作
                if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
                    finish();
                    return;
                } else {
                    getSupportFragmentManager().popBackStack();
                }
            }
        } else if (v == tv_right || v == ib_right) {
            // The right side has no default action when no listener handles it.
            for (TitleClickListener listener : titleClickListeners) {
                if (listener.onRightClick()) {
                    break;
                }
            }
        } else if (v.getId() == R.id.hide_menu) {
            dismissMenu();
        } else if (v.getId() == R.id.exit_cancel || v.getId() == R.id.hide_exit) {
            dismissExit();
        } else if (v.getId() == R.id.exit_ok) {
            dismissExit();
            getSupportFragmentManager().popBackStack();
        }
    }


    //region 监听注册

    public void addTitleClickListener(TitleClickListener listener) {
        // Removing first and then inserting at index 0 moves an existing listener to the front.
        if (this.titleClickListeners.contains(listener))
            this.titleClickListeners.remove(listener);

        this.titleClickListeners.add(0, listener);
    }

    public void removeTitleClickListener(TitleClickListener listener) {

        if (this.titleClickListeners.contains(listener))
            this.titleClickListeners.remove(listener);

    }

    public void addResizeListener(ResizeLayout.ResizeListener listener) {
        if (this.resizeListeners.contains(listener))
            this.resizeListeners.remove(listener);

        this.resizeListeners.add(0, listener);
    }


    public void removeResizeListener(ResizeLayout.ResizeListener listener) {

        if (this.resizeListeners.contains(listener))
            this.resizeListeners.remove(listener);

    }

    //endregion

    //region 设置标题显示状态


    public XLEnSentActivity setTitleText(final int id) {
        // Posted to the UI thread so any thread may call it, which means the text changes after
        // this method returns.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tv_title.setText(id);
            }
        });
        return this;
    }

    //是否显示标题栏
    public XLEnSentActivity disPlayTitleBar(boolean flag) {
        // Unlike setTitleText, this and the other setters below change views directly and must run
        // on the UI thread.
        v_title.setVisibility(flag ? View.VISIBLE : View.GONE);
        return this;
    }

    //0 不显示左侧 1 显示文字 2 显示图标
    public XLEnSentActivity disPlayTitleLeft(int flag) {
        // Flag 1 shows the text and flag 2 shows the icon; any other value, such as 0, hides both.
        tv_left.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
        ib_left.setVisibility(flag == 2 ? View.VISIBLE : View.GONE);
        return this;
    }

    public XLEnSentActivity disPlayTitleRight(int flag) {
        tv_right.setVisibility(flag == 1 ? View.VISIBLE : View.GONE);
        ib_right.setVisibility(flag == 2 ? View.VISIBLE : View.GONE);
        return this;
    }

    public XLEnSentActivity setTitleLeft(String text) {
        tv_left.setText(text);
        return this;
    }


    public XLEnSentActivity setTitleLeft(Drawable drawable) {
        ib_left.setImageDrawable(drawable);
        return this;
    }

    public XLEnSentActivity setTitleLeft(int drawable) {
        // The resource type picks the target view: image ids go to the button, string ids to the
        // text, and other types are ignored; an unknown id makes getResourceTypeName throw
        // Resources.NotFoundException.
        String resType = getResources().getResourceTypeName(drawable);
        if ("mipmap".equals(resType) || "drawable".equals(resType))
            ib_left.setImageResource(drawable);
        else if ("string".equals(resType))
            tv_left.setText(drawable);
        return this;
    }
    //endregion

    public XLEnSentActivity setTitleRight(String text) {
        tv_right.setText(text);
        return this;
    }


    public XLEnSentActivity setTitleRight(Drawable drawable) {
        ib_right.setImageDrawable(drawable);
        return this;
    }

    public XLEnSentActivity setTitleRight(int drawable) {
        String resType = getResources().getResourceTypeName(drawable);
        if ("mipmap".equals(resType) || "drawable".equals(resType))
            ib_right.setImageResource(drawable);
        else if ("string".equals(resType))
            tv_right.setText(drawable);
        return this;
    }

    @SuppressLint("InflateParams")
    public void showPopMenu(List<M_TagWord> tagWord, AdapterView.OnItemClickListener listener, boolean spoken) {
        // Built once on the first call; later calls reuse the popup, list and adapter and only
        // refresh the data.
        if (pop_menu == null) {
            pop_menu = android.view.LayoutInflater.from(this).inflate(R.layout.en_sent_menu, null);
            listView = (ListView) pop_menu.findViewById(R.id.list);

            pop_menu.findViewById(R.id.hide_menu).setOnClickListener(this);

            xlEnSentMenuAdapter = new XLEnSentQuestionsAdapter(XLEnSentContext.getInstance());
            xlEnSentMenuAdapter.setListener(this);
            xlEnSentMenuAdapter.setMenu(true);

            popupWindow = new PopupWindow(pop_menu, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setTouchable(true);
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.en_sent_null_drawable));
        }

        xlEnSentMenuAdapter.setSpeak(spoken);
        // Clearing before adding replaces the previous list instead of appending to it.
        xlEnSentMenuAdapter.clear();
        xlEnSentMenuAdapter.addCollection(tagWord);
        xlEnSentMenuAdapter.notifyDataSetChanged();
        listView.setAdapter(xlEnSentMenuAdapter);
        listView.setOnItemClickListener(listener);


        // The full-screen popup is placed at 0,0, and toggle supplies the window token.
        popupWindow.showAtLocation(this.toggle, Gravity.NO_GRAVITY, 0, 0);
    }

    public void dismissMenu() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public void showProgress(String message) {
        // Created once and shown only when not already showing, so repeated calls do not stack
        // dialogs.
        if (progressDialog == null) {
            progressDialog = new XLEnSentProgressDialog(this, R.style.xl_en_sent_loading_dialog);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void savePractice(String unitId, String lessonTitle, Long startTime, Long endTime, int questionCut, boolean isSpeak, List<M_TagWord> tagWordList, List<M_TagWord> tagWordAllList) {
        // An empty answer list shows a toast and returns before any request, leaving isSpeak
        // unchanged.
        if (tagWordList.size() == 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(XLEnSentActivity.this, "请先做题", Toast.LENGTH_SHORT).show();
                }
            });

            return;
        }

        this.isSpeak = isSpeak;
        JSONArray tagWordArray = new JSONArray();
        List<String> tagWordIdList = new ArrayList<>();
        // Every answered word is serialized, duplicates included, while the id list keeps each id
        // once; two entries for id "a" give two array items and the list ["a"].
        for (M_TagWord tagWord : tagWordList) {
            tagWordArray.put(tagWord.toJson());
            if (!tagWordIdList.contains(tagWord.getEnId()))
                tagWordIdList.add(tagWord.getEnId());
        }

        // 家长端：未作答的题目也以空结果提交
        if (XLEnSentContext.getInstance().isParent()) {
            // For a parent, each word in the full list without an answer is added as a blank entry
            // with zero times and null fields, keeping its order; with all [a, b, c] and answered
            // [a], blanks for b and c are appended.
            for (M_TagWord tagWord : tagWordAllList) {
                if (!tagWordIdList.contains(tagWord.getEnId())) {
                    tagWordIdList.add(tagWord.getEnId());
                    tagWordArray.put(new M_TagWord(tagWord.getEnId(), 0L, 0L, null, null, tagWord.geteOrder()).toJson());
                }
            }
        }

        showProgress("保存练习结果");
        RequestParams params = new RequestParams();
        params.addRequestParameter("token", XLEnSentContext.getInstance().getToken());
        params.addRequestParameter("studentId", getStudentId());
        params.addRequestParameter("unitId", unitId);
        params.addRequestParameter("tagName", lessonTitle);
        params.addRequestParameter("startTime", startTime);
        params.addRequestParameter("endTime", endTime);
        params.addRequestParameter("questionCount", questionCut);
        // "1" marks a speaking practice and "0" a listening one.
        params.addRequestParameter("type", isSpeak ? "1" : "0");
        params.addRequestParameter("tagWords", JsonUtils.getHashMapObj(tagWordArray));

        // The response arrives in savePracticeReqCallBack, which opens the result or reports
        // failure.
        ReqManager.getInstance(XLEnSentContext.getInstance()).sendRequest("listenEnglish/savePractice", params, savePracticeReqCallBack);
    }

    private ReqCallBack<RE_SavePractice> savePracticeReqCallBack;

    /**
     * Shares the save callback but leaves isSpeak as it is, which starts out false, so at launch
     * missing spoken levels are not treated as failure.
     */
    private void showPracticeResult(String postId, String schoolId) {
        showProgress("显示练习结果");
        RequestParams params = new RequestParams();
        params.addRequestParameter("token", XLEnSentContext.getInstance().getToken());
        params.addRequestParameter("postId", postId);
        params.addRequestParameter("schoolId", schoolId);
        ReqManager.getInstance(XLEnSentContext.getInstance()).sendRequest("listenEnglish/showPracticeResult", params, savePracticeReqCallBack);

    }

    public void speakTest(String unitId, String lessonTitle, List<M_TagWord> questions) {

        XLEnSentSpeakFragment fragment = new XLEnSentSpeakFragment();
        fragment.setListener(this);
        fragment.initQuestion(unitId, lessonTitle, questions);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Hides the current fragment instead of replacing it, so it keeps its state and shows
        // again when this entry is popped; commitAllowingStateLoss permits committing after state
        // is saved, at the cost of losing the transaction on restore.
        if (mFragment != null && mFragment.isAdded()) {
            transaction.hide(mFragment);
        }
        transaction.add(R.id.de_content, fragment, fragment.getTag());
        transaction.addToBackStack(null).commitAllowingStateLoss();
    }

    public void listenerTest(String unitId, String lessonTitle, List<M_TagWord> questions) {

        // Same stacking as speakTest, with the listening fragment.
        XLEnSentListenerFragment fragment = new XLEnSentListenerFragment();
        fragment.setListener(this);
        fragment.initQuestion(unitId, lessonTitle, questions);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (mFragment != null && mFragment.isAdded()) {
            transaction.hide(mFragment);
        }
        transaction.add(R.id.de_content, fragment, fragment.getTag());
        transaction.addToBackStack(null).commitAllowingStateLoss();
    }

    public void openLessonsFragment() {
        // Marks testing mode, so later result failures show the exit popup.
        isTesting = true;

        // Pops only the top entry, and asynchronously, so deeper entries remain below the new
        // lesson list.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }

        XLEnSentChooseLessonFragment fragment = new XLEnSentChooseLessonFragment();
        fragment.setListener(this);
        fragment.initLessons(bookId);

        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.de_content, fragment, XLEnSentChooseLessonFragment.class.getName());
        // Plain commit throws IllegalStateException if called after state is saved, unlike the
        // other openers, which allow state loss.
        transaction.addToBackStack(XLEnSentChooseLessonFragment.class.getName()).commit();


    }

    /**
     * Added on top of the current fragment without hiding it.
     */
    public void openQuestionsFragment(boolean isSpeak, String unitId, String lessonTitle, List<M_TagWord> lessonList) {
        XLEnSentChooseQuestionFragment fragment = new XLEnSentChooseQuestionFragment();
        fragment.setListener(this);
        fragment.setSpeak(isSpeak);
        fragment.initQuestion(unitId, lessonTitle, lessonList);
        FragmentManager manager = getSupportFragmentManager();

        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(R.id.de_content, fragment, fragment.getTag());
        transaction.addToBackStack(null).commitAllowingStateLoss();
    }

    private void openResultFragment(RE_SavePractice respObject) {
        XLEnSentResultFragment fragment = new XLEnSentResultFragment();
        fragment.initSavePractice(respObject);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        // A fragment not yet added has a null tag, so these entries are added untagged.
        transaction.add(R.id.de_content, fragment, fragment.getTag());
        transaction.addToBackStack(null).commitAllowingStateLoss();
    }


    @Override
    public boolean onResize(int w, int h, int oldw, int oldh) {
        for (ResizeLayout.ResizeListener listener : resizeListeners) {
            if (listener.onResize(w, h, oldw, oldh)) {
                return true;
            }
        }
        return false;
    }

    public boolean playWords(M_TagWord tagWord, float rate) {

        // The current fragment gets playback callbacks only if it implements the player listener;
        // otherwise null is passed. The method returns true in every case.
        XLSlowVoicePlayer.getInstance().playMp3(this, tagWord.getFileUrl(), rate, mFragment instanceof XLSlowVoicePlayer.XLMp3PlayerListener ? (XLSlowVoicePlayer.XLMp3PlayerListener) mFragment : null);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back press counts; key repeats and other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            boolean hasPerform = false;
            for (TitleClickListener listener : titleClickListeners) {
                hasPerform = listener.onLeftClick();
                if (hasPerform) {
                    break;
                }
            }

            // Finishes when no listener handled the key or the back stack is empty, and otherwise
            // leaves popping to the listener; returning true skips the default back handling.
            if (!(hasPerform) || getSupportFragmentManager().getBackStackEntryCount() == 0) {//处理返回，由具体实现来操作
                finish();
            }

            return true;
        } else return false;
    }

    @Override
    public void OnAudioPlay(XLEnSentQuestionsAdapter.QuestionViewHolder viewHolder) {
        // Menu audio always plays at normal speed 1.0.
        playWords(viewHolder.getTagWord(), 1.0f);
    }


    @Override
    public void onFragmentResume(Fragment fragment) {
        this.mFragment = fragment;
    }

    @Override
    public void onFragmentPause(Fragment fragment) {
        // Clears only when the pausing fragment is the current one, so a late pause of an older
        // fragment does not wipe a newer one.
        this.mFragment = this.mFragment == fragment ? null : this.mFragment;
    }

    private void showExit() {
        // Built once and reused, shown full screen and centered.
        if (exitWindow == null) {
            View view = android.view.LayoutInflater.from(this).inflate(R.layout.en_sent_pop_exit, null);

            view.findViewById(R.id.exit_ok).setOnClickListener(this);
            view.findViewById(R.id.exit_cancel).setOnClickListener(this);
            view.findViewById(R.id.hide_exit).setOnClickListener(this);
            // Clicks on null_click match no branch in onClick, so they are absorbed without
            // action.
            view.findViewById(R.id.null_click).setOnClickListener(this);

            exitWindow = new PopupWindow(view, android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT, true);
            exitWindow.setTouchable(true);
        }
        exitWindow.showAtLocation(this.toggle, Gravity.CENTER, 0, 0);
    }

    private void dismissExit() {
        if (exitWindow != null && exitWindow.isShowing())
            exitWindow.dismiss();
    }


    @SuppressLint("InflateParams")
    public void showGuide(XLGuideListener guideListener) {
        if (this.guideView == null)
            this.guideView = bindView(R.id.guide);

        guideView.setListener(guideListener);
        guideView.setPosition(0);
        guideView.setVisibility(View.VISIBLE);
    }

    public void dismissGuide() {
        if (guideWindow != null && guideWindow.isShowing()) {
            guideWindow.dismiss();
        }
        // Hides the docked guide view, which showGuide made visible.
        guideView.setVisibility(View.GONE);
    }

    //region 标题栏点击监听

    public interface TitleClickListener {
        boolean onLeftClick();

        boolean onRightClick();
    }

    //endregion

}
