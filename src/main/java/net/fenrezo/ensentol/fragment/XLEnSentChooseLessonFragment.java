/*
 * Shows a book's units and lesson tags in an expandable list, lets the user pick one tag, and
 * starts a speaking or listening test for it once its audio is stored locally. initLessons must
 * run before the view is created: it builds the adapter and the unit-info callback and stores the
 * book id. Each resume then requests the unit list again, refills the adapter and expands every
 * group. Picking a child stores the unit and tag in the adapter, which holds the selection that
 * the footer views, onClick and the test launch all read. getLocateTagWords fetches a tag's word
 * list, caches it under a "studentId|unitId|tagName" key, queues missing mp3 files with
 * DownloadManager, and then either marks rows as downloaded (type 0) or opens the test (type 1);
 * the download callbacks update the cached status and the matching visible rows.
 */
package net.fenrezo.ensentol.fragment;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.core.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;

import java.util.LinkedList;

import net.fenrezo.commons.datacache.SettingUtil;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ReqManager;
import net.fenrezo.commons.tools.JsonUtils;
import net.fenrezo.commons.tools.SystemUtils;
import net.fenrezo.core.xUtils.http.RequestParams;
import net.fenrezo.ensentol.R;
import net.fenrezo.ensentol.XLEnSentContext;
import net.fenrezo.ensentol.adapter.XLEnSentLessonsAdapter;
import net.fenrezo.ensentol.adapter.XLEnSentLessonsAdapter.LessonViewHolder;
import net.fenrezo.ensentol.database.LocateTagWords;
import net.fenrezo.ensentol.model.M_LocateTag;
import net.fenrezo.ensentol.model.M_TagWord;
import net.fenrezo.ensentol.model.M_UnitInfo;
import net.fenrezo.ensentol.model.XLG_Image;
import net.fenrezo.ensentol.model.XLG_Page;
import net.fenrezo.ensentol.model.XLG_Rectangle;
import net.fenrezo.ensentol.model.XLG_Shape;
import net.fenrezo.ensentol.model.re.RE_GetLocateTagWords;
import net.fenrezo.ensentol.model.re.RE_GetUnitInfos;
import net.fenrezo.ensentol.utils.DownloadManager;
import net.fenrezo.ensentol.widget.XLGuideStyleOneView;
import net.fenrezo.ensentol.widget.XLGuideView;

/**
 * Serves as the list's child-click listener, the click listener for the footer buttons and the
 * empty view, the adapter's download-button listener, and the download manager's listener, so
 * every path that changes a lesson's status comes back through this class.
 */
public class XLEnSentChooseLessonFragment extends XLEnSentBaseFragment implements ExpandableListView.OnChildClickListener,
        View.OnClickListener, XLEnSentLessonsAdapter.LessonViewListener, DownloadManager.DownloadListener {

    /**
     * Sent as the bookId parameter by getData; set only in initLessons.
     */
    private String bookId;

    /**
     * Test mode picked by the last footer click, either speak or listen. It is a field and not a
     * parameter, so the response handlers read whatever value it holds when the word list arrives
     * and use it to choose speakTest or listenerTest, or pass it to openQuestionsFragment.
     */
    private boolean isSpeak = false;

    private ExpandableListView mList;
    private XLEnSentLessonsAdapter mAdapter;
    /**
     * Created once in init and reused for every getData call, so all unit-list responses go
     * through the same handler.
     */
    private ReqCallBack<RE_GetUnitInfos> getUnitInfosReqCallBack;
    private TextView tv_lesson_name;
    private View v_type;
    private TextView tv_speak_progress;
    private TextView tv_listener_progress;
    /**
     * Empty view for the list; it is shown when the adapter has no groups, and a click on it runs
     * getData again.
     */
    private View v_blank;
    private View v_speak;
    private View v_listener;

    /**
     * Filled with the grade name from the unit-info response; mSpokenLesson gets the practice
     * count.
     */
    private TextView mSpokenClass;
    private TextView mSpokenLesson;


    /**
     * Builds the adapter with this fragment as its row listener, and builds the unit-list
     * callback. It must run before onViewCreated, which passes mAdapter to the list and calls
     * setStudentId on it.
     */
    private void init() {
        mAdapter = new XLEnSentLessonsAdapter(XLEnSentContext.getInstance());
        mAdapter.setListener(this);
        getUnitInfosReqCallBack = new ReqCallBack<RE_GetUnitInfos>() {
            @Override
            public void onReqSuccess(RE_GetUnitInfos result) {
                // Only state "1" with a non-null unit list replaces the adapter contents; any
                // other response leaves the groups already shown but still closes the progress
                // dialog below.
                if ("1".equals(result.getState())) {
                    if (result.getUnitInfos() != null) {
                        mSpokenClass.setText(result.getGradeName());
                        mSpokenLesson.setText("共" + result.getPracticeCount() + "课时");
                        // The groups are cleared before the new ones are added, so a repeated
                        // resume replaces the list and does not append duplicate units.
                        mAdapter.clearGroups();
                        mAdapter.addGroupCollection(result.getUnitInfos());
                        mAdapter.notifyDataSetChanged();
                        // Runs after notifyDataSetChanged so that getGroupCount already counts the
                        // new groups and each of them gets expanded.
                        ExpandGroups();
                        // The flag is stored per user id and defaults to 0, so the guide appears
                        // until onGuideOver writes 1 for this user; later loads then skip it.
                        if (SettingUtil.getSpAsInt("EN_SENT_GUIDE_LESSON" + XLEnSentContext.getInstance().getUserId_2(), 0) < 1) {
                            showGuide();
                        }
                    }
                }
                // The activity can be detached by the time the response arrives, so the progress
                // dialog is closed only when it is still there.
                if (getXLEnSentActivity() != null) {
                    getXLEnSentActivity().dismissProgress();
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A toast appears here only when the error message is empty; a non-empty message
                // produces no toast in this handler.
                if (TextUtils.isEmpty(errorMsg)) {
                    showToast(R.string.xl_en_sent_warn_net_connect);
                }
                // In debuggable builds the groups are cleared, which makes the list show v_blank
                // (tap to retry); in other builds the previously loaded groups stay on screen.
                if (SystemUtils.isApkDebugable(XLEnSentContext.getInstance())) {
                    mAdapter.clearGroups();
                    mAdapter.notifyDataSetChanged();
                    ExpandGroups();
                }
                if (getXLEnSentActivity() != null) {
                    getXLEnSentActivity().dismissProgress();
                }
            }
        };
    }

    /**
     * Entry point called by the owner before the fragment is shown. Calling it again replaces both
     * the adapter and the callback, and it does not reattach the new adapter to a list that
     * already exists.
     */
    public void initLessons(String bookId) {
        init();
        this.bookId = bookId;
    }

    /**
     * Needs an attached activity because it calls showProgress and getStudentId on it. The
     * response goes to getUnitInfosReqCallBack, which closes the progress dialog on both success
     * and failure.
     */
    private void getData() {
        getXLEnSentActivity().showProgress("加载数据");
        RequestParams params = new RequestParams();
        params.addRequestParameter("studentId", getXLEnSentActivity().getStudentId());
        params.addRequestParameter("bookId", this.bookId);
        params.addRequestParameter("token", XLEnSentContext.getInstance().getToken());
        ReqManager.getInstance(XLEnSentContext.getInstance()).sendRequest("listenEnglish/getUnitInfos", params,
                getUnitInfosReqCallBack);
    }

    /**
     * Expands each group so every lesson tag is visible without tapping a unit header. Before
     * onViewCreated mList is null and nothing happens.
     */
    private void ExpandGroups() {
        if (mList != null) {
            final int count = mAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                mList.expandGroup(i);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent so the layout is not attached here; the fragment framework
        // adds the returned view to its container itself.
        return inflater.inflate(R.layout.en_sent_fm_choose_lesson, null);
    }

    @Override
    @SuppressLint("InflateParams")
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = (ExpandableListView) findViewById(view, R.id.xl_en_sent_choose_lesson_list);
        // ExpandableListView.setEmptyView only toggles the visibility of the view it is given, so
        // the blank view is also added as a sibling in the list's parent to make it appear on
        // screen. It starts as GONE, and the list makes it visible while the adapter is empty.
        v_blank = LayoutInflater.from(getContext()).inflate(R.layout.en_sent_blank, null);
        v_blank.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup
                .LayoutParams.MATCH_PARENT));
        v_blank.setVisibility(View.GONE);
        v_blank.setOnClickListener(this);
        ((ViewGroup) mList.getParent()).addView(v_blank);
        mList.setEmptyView(v_blank);
        tv_lesson_name = (TextView) findViewById(view, R.id.xl_en_sent_choose_lesson_name);
        v_type = findViewById(view, R.id.xl_en_sent_choose_lesson_type);
        tv_speak_progress = (TextView) findViewById(view, R.id.xl_en_sent_choose_lesson_speak_progress);
        tv_listener_progress = (TextView) findViewById(view, R.id.xl_en_sent_choose_lesson_listener_progress);
        // Removes the default expand/collapse arrow from group headers; all groups are expanded in
        // code anyway.
        mList.setGroupIndicator(null);
        v_speak = findViewById(view, R.id.xl_en_sent_choose_lesson_speak);
        v_listener = findViewById(view, R.id.xl_en_sent_choose_lesson_listener);
        mSpokenClass = (TextView) findViewById(view, R.id.tv_spoken_title_class);
        mSpokenLesson = (TextView) findViewById(view, R.id.tv_spoken_title_lesson);
        mList.setAdapter(mAdapter);
        mList.setOnChildClickListener(this);
        v_speak.setOnClickListener(this);
        v_listener.setOnClickListener(this);
        // The adapter gets the current student id, the same value used to build request keys in
        // getLocateTagWords.
        mAdapter.setStudentId(getXLEnSentActivity().getStudentId());
    }

    @Override
    public void resume() {
        super.resume();
        getXLEnSentActivity().setTitleText(R.string.xl_en_sent_choose_lesson_title).disPlayTitleLeft(2)
                .disPlayTitleRight(0);
        // Each resume fetches the unit list again and rebuilds the groups through the callback, so
        // returning to this screen reloads its data.
        getData();
    }

    @Override
    public void pause() {
        super.pause();
    }

    /**
     * Syncs the footer with the adapter's selected tag. With no tag, it shows the placeholder name
     * in the normal colours and hides both progress counters. With a tag, it shows the tag name in
     * the selected colours and fills both counters as done/total.
     */
    private void updateViews() {
        if (mAdapter.getLocateTag() == null) {
            v_type.setBackgroundColor(getResources().getColor(R.color
                    .xl_en_sent_choose_lesson_test_type_background_normal));
            tv_lesson_name.setText(R.string.xl_en_sent_choose_lesson_lesson_name_text);
            tv_lesson_name.setTextColor(getResources().getColor(R.color
                    .xl_en_sent_choose_lesson_lesson_name_text_color_normal));
            tv_lesson_name.setBackgroundColor(getResources().getColor(R.color
                    .xl_en_sent_choose_lesson_lesson_name_text_background_normal));
            tv_listener_progress.setVisibility(View.GONE);
            tv_speak_progress.setVisibility(View.GONE);
        } else {
            v_type.setBackgroundColor(getResources().getColor(R.color
                    .xl_en_sent_choose_lesson_test_type_background_selected));
            tv_lesson_name.setText(mAdapter.getLocateTag().getTagName());
            tv_lesson_name.setTextColor(getResources().getColor(R.color
                    .xl_en_sent_choose_lesson_lesson_name_text_color_selected));
            tv_lesson_name.setBackgroundColor(getResources().getColor(R.color
                    .xl_en_sent_choose_lesson_lesson_name_text_background_selected));
            tv_listener_progress.setVisibility(View.VISIBLE);
            tv_speak_progress.setVisibility(View.VISIBLE);
            // The format resource gets the done count first and then the total; for a tag with 3
            // of 10 listening items done, the arguments are 3 and 10.
            tv_listener_progress.setText(stringFormat(R.string.xl_en_sent_test_progress, mAdapter.getLocateTag()
                    .getDoneListenCount(), mAdapter
                    .getLocateTag().getListenCount()));
            tv_speak_progress.setText(stringFormat(R.string.xl_en_sent_test_progress, mAdapter.getLocateTag()
                    .getDoneSpokenCount(), mAdapter
                    .getLocateTag().getSpokenCount()));
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The unit is stored before the tag so that onClick and the response handlers always find
        // both set once a child has been picked.
        if (v != null) {
            mAdapter.setUnitInfo(mAdapter.getGroup(groupPosition));
            mAdapter.setLocateTag(mAdapter.getChild(groupPosition, childPosition));
            updateViews();
            // The clicked row view is handed to the adapter after the footer has been updated.
            mAdapter.setSelected_view(v);
        }
        // Returning false reports the click as not consumed, so the list's own click handling
        // still runs.
        return false;
    }

    @Override
    public void onClick(View v) {
        // A tap on the empty view is a retry of the unit-list request; every other registered view
        // is a footer test button.
        if (v == v_blank) {
            getData();
        } else {
            final M_LocateTag tag = mAdapter.getLocateTag();
            final M_UnitInfo unitInfo = mAdapter.getUnitInfo();
            if (tag != null) {
                // status: 0 not downloaded, 1 downloaded, 2 downloading
                final long status = tag.getStatus(getXLEnSentActivity().getStudentId(), mAdapter.getUnitInfo()
                        .getUnitId());
                // Example: status 2 gives the "downloading" toast, and status 0 or any other value
                // except 1 gives the "download first" toast; only status 1 goes on to load words
                // and start a test.
                if (status == 2L) {
                    showToast(R.string.xl_en_sent_warn_is_downloading);
                } else if (status != 1L) {
                    showToast(R.string.xl_en_sent_warn_download_first);
                } else {
                    // Both buttons request the same word list with type 1, so a progress dialog is
                    // shown and the test opens afterwards; they differ only in the isSpeak flag
                    // the response handler reads.
                    if (v == v_speak) {
                        isSpeak = true;
                        getLocateTagWords(unitInfo.getUnitId(), tag.getTagName(), 1);
                    } else if (v == v_listener) {
                        isSpeak = false;
                        getLocateTagWords(unitInfo.getUnitId(), tag.getTagName(), 1);
                    }
                }
            } else {
                showToast(R.string.xl_en_sent_warn_choose_lesson);
            }
        }
    }

    /**
     * Opens the question list from the word list cached under the request key by
     * getLocateTagWords, not from a fresh request. It returns without action when no unit or tag
     * is selected, and does nothing when the cached state is not "1" or the list has no words.
     */
    private void openQuestionsFragment(boolean isSpeak, String request) {
        final M_UnitInfo unitInfo = mAdapter.getUnitInfo();
        final M_LocateTag locateTag = mAdapter.getLocateTag();

        if (locateTag == null || unitInfo == null) {
            return;
        }

        final RE_GetLocateTagWords resp = JsonUtils.jsonToObject(XLEnSentContext.getInstance()
                .getLocateTagWords(request)
                .getResult(), RE_GetLocateTagWords.class);
        if (resp != null && "1".equals(resp.getState())) {
            if (resp.getTagWords() != null) {
                getXLEnSentActivity().openQuestionsFragment(isSpeak, unitInfo.getUnitId(),
                        locateTag.getTagName(),
                        resp.getTagWords());
            }
        }
    }

    @Override
    public void onDownloadClick(final LessonViewHolder holder) {
        final M_LocateTag tag = holder.getLocateTag();
        final M_UnitInfo unitInfo = holder.getUnitInfo();
        // A row without a tag keeps its current status, and no request is sent.
        if (tag != null) {
            holder.setStatus(2L);
            getLocateTagWords(unitInfo.getUnitId(), tag.getTagName(), 0);
        }
    }

    @Override
    public void updateInfo(long speed, long finishedLength, int finishedCount, int totalCount) {
    }

    @Override
    public void onDownloadSuccess(final String key) {
        XLEnSentContext.getInstance().updateLocateTagWordsStatus(key, 1L);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mList.getChildCount(); i++) {
                    final View view = mList.getChildAt(i);
                    if (view != null && view.getTag() instanceof LessonViewHolder) {
                        final LessonViewHolder holder = (LessonViewHolder) view.getTag();
                        if (holder.getRequest(getXLEnSentActivity().getStudentId()).equals(key)) {
                            holder.setStatus(1L);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onDownloadFailed(final String key) {
        // Status 0 both in the cache and on matching rows means a later test click shows "download
        // first" again, and the row is back in its not-downloaded state.
        XLEnSentContext.getInstance().updateLocateTagWordsStatus(key, 0L);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < mList.getChildCount(); i++) {
                    final View view = mList.getChildAt(i);
                    if (view != null && view.getTag() instanceof LessonViewHolder) {
                        final LessonViewHolder holder = (LessonViewHolder) view.getTag();
                        if (holder.getRequest(getXLEnSentActivity().getStudentId()).equals(key)) {
                            holder.setStatus(0L);
                        }
                    }
                }
            }
        });
    }

    @Override
    public boolean onLeftClick() {
        return false;
    }

    @Override
    public boolean onRightClick() {
        return false;
    }

    /**
     * Builds the guide listener on first use, then polls on a worker thread until the list has at
     * least two child views, because the highlight boxes are measured from the row at index 1.
     * After that it shows the guide on the UI thread.
     */
    private void showGuide() {
        if (guideListener == null) {
            guideListener = new XLGuideStyleOneView.XLGuideListener() {

                // Pages are built on the first getPages call and cached, so the list measurements
                // are taken only once for this listener.
                private LinkedList<XLG_Page> pages = null;

                @Override
                public LinkedList<XLG_Page> getPages() {
                    if (pages == null) {
                        // overlap (42dp) shifts the highlight below the title bar and unit header
                        // and is also the fallback row height; bitmapOverlap (6dp) is the gap
                        // between a highlight and its hint image.
                        final int overlap = dip2px(42);
                        final int bitmapOverlap = dip2px(6);
                        final int screenWidth = getXLEnSentActivity().getWidth();
                        final int screenHeight = getXLEnSentActivity().getHeight();
                        pages = new LinkedList<>();
                        LinkedList<XLG_Shape> shapes = new LinkedList<>();
                        LinkedList<XLG_Image> images = new LinkedList<>();
                        // The highlight starts below the title bar, one unit header and the
                        // overlap, plus 1dp. Example at density 3 with a 150px unit header and a
                        // 144px title bar: 126 + 150 + 144 = 420, then +3 = 423. The float sum is
                        // cut to int before the 1dp is added.
                        final int startY1 = (int) (overlap + getResources().getDimension(R.dimen
                                .xl_en_sent_choose_lesson_unit_height)
                                + getResources().getDimension(R.dimen.xl_en_sent_title_bar_height)) + dip2px(1);
                        final int endY1;
                        // When a second child exists, the box covers exactly that row's measured
                        // height; otherwise it is overlap pixels tall.
                        if (mList.getChildCount() > 1) {
                            endY1 = mList.getChildAt(1).getMeasuredHeight() + startY1;
                        } else {
                            endY1 = startY1 + overlap;
                        }
                        // Page one: a full-width highlight rectangle over the first lesson row.
                        shapes.add(new XLG_Rectangle(new Point(0, startY1), new Point(screenWidth, endY1), null));
                        final Drawable d1 = ContextCompat.getDrawable(getXLEnSentActivity(), R.mipmap
                                .ic_en_sent_guide_type_one_page_one);
                        final Rect src1 = new Rect(0, 0, d1.getIntrinsicWidth(), d1.getIntrinsicHeight());
                        final int rightPadding = dip2px(40);
                        final int topPadding = bitmapOverlap;
                        // The hint image is drawn at its own size, right-aligned 40dp from the
                        // screen edge and 6dp below the highlight. Example: width 1080, density 3,
                        // image 300px wide gives right 960 and left 660.
                        final int right1 = screenWidth - rightPadding;
                        final int top1 = endY1 + topPadding;
                        final int bottom1 = top1 + d1.getIntrinsicHeight();
                        final int left1 = right1 - d1.getIntrinsicWidth();
                        final Rect dst1 = new Rect(left1, top1, right1, bottom1);
                        images.add(new XLG_Image(d1, src1, dst1, null));
                        pages.add(new XLG_Page(shapes, images));
                        shapes = new LinkedList<>();
                        images = new LinkedList<>();
                        // Page two highlights the same band as page one, so the same row is
                        // pointed at again with a second image.
                        final int startY2 = (int) (overlap + getResources().getDimension(R.dimen
                                .xl_en_sent_choose_lesson_unit_height)
                                + getResources().getDimension(R.dimen.xl_en_sent_title_bar_height)) + dip2px(1);
                        final int endY2;
                        if (mList.getChildCount() > 1) {
                            endY2 = mList.getChildAt(1).getMeasuredHeight() + startY2;
                        } else {
                            // This fallback height is 50 raw pixels, unlike page one, which uses
                            // the dp-based overlap.
                            endY2 = startY2 + 50;
                        }
                        shapes.add(new XLG_Rectangle(new Point(0, startY2), new Point(screenWidth, endY2), null));
                        final Drawable d2 = ContextCompat.getDrawable(getXLEnSentActivity(), R.mipmap
                                .ic_en_sent_guide_type_one_page_two);
                        final Rect src2 = new Rect(0, 0, d2.getIntrinsicWidth(), d2.getIntrinsicHeight());
                        final int rightPadding2 = dip2px(40);
                        final int topPadding2 = bitmapOverlap;
                        final int right2 = screenWidth - rightPadding2;
                        final int top2 = endY2 + topPadding2;
                        final int bottom2 = top2 + d2.getIntrinsicHeight();
                        final int left2 = right2 - d2.getIntrinsicWidth();
                        final Rect dst2 = new Rect(left2, top2, right2, bottom2);
                        images.add(new XLG_Image(d2, src2, dst2, null));
                        pages.add(new XLG_Page(shapes, images));
                        shapes = new LinkedList<>();
                        images = new LinkedList<>();
                        // Page three highlights the bottom strip, as tall as the test-type
                        // dimension, across the full width.
                        final int bottomHeight = (int) getResources().getDimension(R.dimen
                                .xl_en_sent_choose_lesson_test_type_height);
                        final int startY = screenHeight - bottomHeight;
                        shapes.add(new XLG_Rectangle(new Point(0, startY), new Point(screenWidth, screenHeight), null));
                        final Drawable d3_1 = ContextCompat.getDrawable(getXLEnSentActivity(), R.mipmap
                                .ic_en_sent_guide_type_one_page_three_1);
                        final Rect src3_1 = new Rect(0, 0, d3_1.getIntrinsicWidth(), d3_1.getIntrinsicHeight());
                        // Despite its name, midY is the horizontal centre; the image is centred on
                        // it, so left = width/2 - imageWidth/2.
                        final int midY = (screenWidth / 2);
                        final int centerPadding = dip2px(60);
                        final int left3_1 = midY - d3_1.getIntrinsicWidth() / 2;
                        final int right3_1 = left3_1 + d3_1.getIntrinsicWidth();
                        // The value named bottom3_1 is passed as the Rect's top: the image begins
                        // 60dp above the strip and extends down by its intrinsic height.
                        final int bottom3_1 = startY - centerPadding;
                        final int top3_1 = bottom3_1 + d3_1.getIntrinsicHeight();
                        final Rect dst3_1 = new Rect(left3_1, bottom3_1, right3_1, top3_1);
                        images.add(new XLG_Image(d3_1, src3_1, dst3_1, null));
                        final Drawable d3_2 = ContextCompat.getDrawable(getXLEnSentActivity(), R.mipmap
                                .ic_en_sent_guide_type_one_page_three_2);
                        final Rect src3_2 = new Rect(0, 0, d3_2.getIntrinsicWidth(), d3_2.getIntrinsicHeight());
                        // A quarter of the screen width is used as an inset: the second image's
                        // left edge sits at width/4 and the third image's right edge at width -
                        // width/4. At width 1080 these are 270 and 810.
                        final int input3_2 = screenWidth / 4;
                        final int right3_2 = input3_2 + d3_2.getIntrinsicWidth();
                        final int left3_2 = input3_2;
                        // The second and third images both end 6dp above the bottom strip.
                        final int bottom3_2 = screenHeight - (int) getResources().getDimension(R.dimen
                                .xl_en_sent_choose_lesson_test_type_height) - bitmapOverlap;
                        final int top3_2 = bottom3_2 - d3_2.getIntrinsicHeight();
                        final Rect dst3_2 = new Rect(left3_2, top3_2, right3_2, bottom3_2);
                        images.add(new XLG_Image(d3_2, src3_2, dst3_2, null));

                        final Drawable d3_3 = ContextCompat.getDrawable(getXLEnSentActivity(), R.mipmap
                                .ic_en_sent_guide_type_one_page_three_3);
                        final Rect src3_3 = new Rect(0, 0, d3_3.getIntrinsicWidth(), d3_3.getIntrinsicHeight());
                        final int right3_3 = screenWidth - input3_2;
                        final int left3_3 = right3_3 - d3_3.getIntrinsicWidth();
                        final int bottom3_3 = screenHeight - (int) getResources().getDimension(R.dimen
                                .xl_en_sent_choose_lesson_test_type_height) - bitmapOverlap;
                        // The target Rect is 1dp shorter than the drawable, while src still covers
                        // the whole drawable.
                        final int top3_3 = bottom3_3 - d3_3.getIntrinsicHeight() + dip2px(1);
                        final Rect dst3_3 = new Rect(left3_3, top3_3, right3_3, bottom3_3);
                        images.add(new XLG_Image(d3_3, src3_3, dst3_3, null));
                        pages.add(new XLG_Page(shapes, images));
                    }
                    return pages;
                }

                @Override
                public void onGuideOver(XLGuideView view) {
                    // Writing 1 under this user's key stops onReqSuccess from calling showGuide on
                    // later loads.
                    SettingUtil.setSpAsInt("EN_SENT_GUIDE_LESSON" + XLEnSentContext.getInstance().getUserId_2(), 1);
                    // Dismissal is posted to the UI thread because it changes the activity's
                    // views.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getXLEnSentActivity().dismissGuide();
                        }
                    });
                }

                @Override
                public void onPageChanged(final int currentIndex) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LessonViewHolder lessonViewHolder = null;
                            if (mList.getChildCount() > 1) {
                                final View v = mList.getChildAt(1);
                                if (v.getTag() != null && v.getTag() instanceof LessonViewHolder) {
                                    lessonViewHolder = (LessonViewHolder) v.getTag();
                                }
                            }
                            if (lessonViewHolder != null) {
                                if (currentIndex != 1) {
                                    lessonViewHolder.setPreview(false, false);
                                } else {
                                    lessonViewHolder.setPreview(true, true);
                                }
                            }

                        }
                    });
                }
            };
        }
        // The wait happens off the UI thread so the list can lay out its rows meanwhile; it checks
        // every 500 ms until there are at least two children.
        runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // wait until the list shows at least two rows before showing the guide
                while (mList == null || mList.getChildCount() < 2) {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getXLEnSentActivity().showGuide(guideListener);
                    }
                });
            }
        });
    }

    /**
     * Created lazily in showGuide and reused on later calls, so its cached pages are reused too.
     */
    private XLGuideStyleOneView.XLGuideListener guideListener;

    /**
     * type 1 comes from a footer test click: a progress dialog is shown, and when nothing is
     * missing the test opens. type 0 comes from a row's download button: it only caches the list
     * and downloads files or marks the row as downloaded. Any other value takes the same path as
     * 1, but without the dialog.
     */
    private void getLocateTagWords(final String unitId, final String tagName, final int type) {
        if (type == 1) {
            getXLEnSentActivity().showProgress("加载数据");
        }
        // Key shared by the local cache, the download helper and row matching; for example student
        // "s1", unit "u2" and tag "L3" give "s1|u2|L3".
        final String request = String.format("%s|%s|%s", getXLEnSentActivity().getStudentId(), unitId, tagName);
        final RequestParams params = new RequestParams();
        params.addRequestParameter("studentId", getXLEnSentActivity().getStudentId());
        params.addRequestParameter("unitId", unitId);
        params.addRequestParameter("tagName", tagName);
        params.addRequestParameter("token", XLEnSentContext.getInstance().getToken());
        // The cached entry is read before sending so the response can be compared with it and the
        // write skipped when nothing changed.
        final LocateTagWords _locateTag = XLEnSentContext.getInstance().getLocateTagWords(request);
        final LinkedList<String> needDownloaded = new LinkedList<>();
        ReqManager.getInstance(getActivity()).sendRequest("listenEnglish/getLocateTagWords", params, new
                ReqCallBack<RE_GetLocateTagWords>() {

                    @Override
                    public void onReqSuccess(RE_GetLocateTagWords result) {
                        // Only a response with state "1" adds URLs; each word whose file
                        // hasDownloaded reports as missing contributes its file URL once per word.
                        if (result != null && "1".equals(result.getState())) {
                            for (M_TagWord tw : result.getTagWords()) {
                                if (!tw.hasDownloaded()) {
                                    needDownloaded.add(tw.getFileUrl());
                                }
                            }
                        }
                        // The whole parsed result is serialized back to JSON, and that string is
                        // what gets compared and stored.
                        final String _data = JSONArray.toJSONString(result);
                        // It is written only when new or different, with status 1 if nothing needs
                        // downloading and 0 otherwise. An unchanged response keeps whatever status
                        // is already stored.
                        if (_locateTag == null || !_locateTag.getResult().equals(_data)) {
                            XLEnSentContext.getInstance().insertOrReplaceLocateTagWords(request, _data,
                                    needDownloaded.size() == 0 ? 1L : 0L);
                        }
                        // Missing files are queued for either type; type 1 also shows the "need
                        // download" toast and moves matching rows to status 2, which
                        // onDownloadClick has already done for type 0.
                        if (needDownloaded.size() > 0) {
                            if (type == 1) {
                                showToast(R.string.xl_en_sent_warn_need_download);
                                for (int i = 0; i < mList.getChildCount(); i++) {
                                    View view = mList.getChildAt(i);
                                    if (view != null && view.getTag() instanceof LessonViewHolder) {
                                        LessonViewHolder holder = (LessonViewHolder) view.getTag();
                                        if (holder.getRequest(getXLEnSentActivity().getStudentId()).equals(request)) {
                                            holder.setStatus(2L);
                                        }
                                    }
                                }
                            }
                            // The helper is keyed by the request string with this fragment as its
                            // listener; onDownloadSuccess and onDownloadFailed match the key they
                            // receive against each row's request string.
                            final DownloadManager.DownloadHelper helper = DownloadManager.getInstance(
                                    "GetLocateTagWordsRunnable").getDownloadHelper(request,
                                    XLEnSentChooseLessonFragment
                                            .this);
                            for (String _url : needDownloaded) {
                                DownloadManager.DownloadFile df = new DownloadManager.DownloadFile();
                                df.setUrl(_url);
                                // Each file is queued with type "5" and the ".mp3" extension.
                                df.setType("5");
                                df.setEx(".mp3");
                                helper.addDownloadFile(df);
                            }
                            // Called only after every file has been added to the helper.
                            helper.setStatus(3);
                        } else if (type == 0) {
                            // Nothing is missing, so the entry is marked as downloaded directly
                            // and the matching rows show status 1 without going through the
                            // download manager.
                            XLEnSentContext.getInstance().updateLocateTagWordsStatus(request, 1L);
                            for (int i = 0; i < mList.getChildCount(); i++) {
                                View view = mList.getChildAt(i);
                                if (view != null && view.getTag() instanceof LessonViewHolder) {
                                    LessonViewHolder holder = (LessonViewHolder) view.getTag();
                                    if (holder.getRequest(getXLEnSentActivity().getStudentId()).equals(request)) {
                                        holder.setStatus(1L);
                                    }
                                }
                            }
                        } else {
                            // Accounts for which isParent is false go straight to the speak or
                            // listen test; the others get the question list through
                            // openQuestionsFragment.
                            if (!XLEnSentContext.getInstance().isParent()) {
                                final M_UnitInfo unitInfo = mAdapter.getUnitInfo();
                                final M_LocateTag locateTag = mAdapter.getLocateTag();

                                if (locateTag == null || unitInfo == null) {
                                    return;
                                }
                                // The word list is read back from the cache rather than taken from
                                // result, which works even when the write above was skipped
                                // because the stored JSON was identical.
                                final RE_GetLocateTagWords resp = JSONArray.parseObject(XLEnSentContext.getInstance()
                                        .getLocateTagWords(request)
                                        .getResult(), RE_GetLocateTagWords.class);
                                if (resp != null && "1".equals(resp.getState())) {
                                    if (resp.getTagWords() != null) {
                                        if (isSpeak) {
                                            getXLEnSentActivity().speakTest(unitInfo.getUnitId(), locateTag
                                                    .getTagName(), resp.getTagWords());
                                        } else {
                                            getXLEnSentActivity().listenerTest(unitInfo.getUnitId(), locateTag
                                                    .getTagName(), resp.getTagWords());
                                        }
                                    }
                                }
                            } else {
                                openQuestionsFragment(isSpeak, request);
                            }
                        }
                        // Matches the showProgress call at the top, which also runs only for type
                        // 1.
                        if (type == 1) {
                            getXLEnSentActivity().dismissProgress();
                        }
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // On failure, matching rows go back to status 0, undoing the status 2 set
                        // by onDownloadClick or by the type 1 branch.
                        showToast(R.string.xl_en_sent_warn_net_connect);

                        for (int i = 0; i < mList.getChildCount(); i++) {
                            View view = mList.getChildAt(i);
                            if (view != null && view.getTag() instanceof LessonViewHolder) {
                                LessonViewHolder holder = (LessonViewHolder) view.getTag();
                                if (holder.getRequest(getXLEnSentActivity().getStudentId()).equals(request)) {
                                    holder.setStatus(0L);
                                }
                            }
                        }
                        if (type == 1) {
                            getXLEnSentActivity().dismissProgress();
                        }
                    }
                });
    }


    /**
     * Blocking form of getLocateTagWords that does the same fetch, cache, download and launch
     * steps. It calls ReqManager.connection synchronously and posts every view change through
     * runOnUiThread, so it is meant to run off the UI thread.
     */
    public class GetLocateTagWordsRunnable implements Runnable {
        /**
         * Same meaning as the matching parameters of getLocateTagWords; they are fixed at
         * construction.
         */
        private String unitId;
        private String tagName;
        private int type;

        public GetLocateTagWordsRunnable(final String unitId, final String tagName, final int type) {
            this.unitId = unitId;
            this.tagName = tagName;
            this.type = type;
        }

        @Override
        public void run() {
            // The progress dialog is posted to the UI thread because run itself does not change
            // views directly.
            if (type == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getXLEnSentActivity().showProgress("加载数据");
                    }
                });
            }
            final String request = String.format("%s|%s|%s", getXLEnSentActivity().getStudentId(), unitId, tagName);
            final RequestParams params = new RequestParams();
            params.addRequestParameter("studentId", getXLEnSentActivity().getStudentId());
            params.addRequestParameter("unitId", unitId);
            params.addRequestParameter("tagName", tagName);
            params.addRequestParameter("token", XLEnSentContext.getInstance().getToken());
            final LocateTagWords _locateTag = XLEnSentContext.getInstance().getLocateTagWords(request);
            final LinkedList<String> needDownloaded = new LinkedList<>();
            try {
                // connection returns the raw response body; a network or parsing exception
                // anywhere in this block ends in the catch below.
                final String _jsonData = ReqManager.getInstance(getActivity()).connection
                        ("listenEnglish/getLocateTagWords", params);
                final RE_GetLocateTagWords result = JsonUtils.jsonToObject(_jsonData, RE_GetLocateTagWords.class);
                if (result != null && "1".equals(result.getState())) {
                    for (M_TagWord tw : result.getTagWords()) {
                        if (!tw.hasDownloaded()) {
                            needDownloaded.add(tw.getFileUrl());
                        }
                    }
                }

                // Unlike the asynchronous path, the raw response string itself is compared and
                // stored, not a re-serialized object.
                if (_locateTag == null || !_locateTag.getResult().equals(_jsonData)) {
                    XLEnSentContext.getInstance().insertOrReplaceLocateTagWords(request, _jsonData,
                            needDownloaded.size() == 0 ? 1L : 0L);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception, the matching rows are reset to status 0, the dialog is closed
                // for type 1, and run returns before any download or test launch.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.xl_en_sent_warn_net_connect);
                        for (int i = 0; i < mList.getChildCount(); i++) {
                            View view = mList.getChildAt(i);
                            if (view != null && view.getTag() instanceof LessonViewHolder) {
                                LessonViewHolder holder = (LessonViewHolder) view.getTag();
                                if (holder.getRequest(getXLEnSentActivity().getStudentId()).equals(request)) {
                                    holder.setStatus(0L);
                                }
                            }
                        }
                    }
                });
                if (type == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getXLEnSentActivity().dismissProgress();
                        }
                    });
                }
                return;
            }
            // Same three-way choice as in getLocateTagWords: queue the missing files, mark the
            // entry as downloaded for type 0, or launch the test.
            if (needDownloaded.size() > 0) {
                if (type == 1) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(R.string.xl_en_sent_warn_need_download);
                            for (int i = 0; i < mList.getChildCount(); i++) {
                                View view = mList.getChildAt(i);
                                if (view != null && view.getTag() instanceof LessonViewHolder) {
                                    LessonViewHolder holder = (LessonViewHolder) view.getTag();
                                    if (holder.getRequest(getXLEnSentActivity().getStudentId()).equals(request)) {
                                        holder.setStatus(2L);
                                    }
                                }
                            }
                        }
                    });
                }
                final DownloadManager.DownloadHelper helper = DownloadManager.getInstance("GetLocateTagWordsRunnable")
                        .getDownloadHelper(request,
                        XLEnSentChooseLessonFragment.this);
                for (String url : needDownloaded) {
                    DownloadManager.DownloadFile file = new DownloadManager.DownloadFile();
                    file.setUrl(url);
                    file.setType("5");
                    file.setEx(".mp3");
                    helper.addDownloadFile(file);
                }
                // The status is set only after all files are queued, the same order as in the
                // asynchronous path.
                helper.setStatus(3);
            } else if (type == 0) {
                XLEnSentContext.getInstance().updateLocateTagWordsStatus(request, 1L);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = 0; i < mList.getChildCount(); i++) {
                            View view = mList.getChildAt(i);
                            if (view != null && view.getTag() instanceof LessonViewHolder) {
                                LessonViewHolder holder = (LessonViewHolder) view.getTag();
                                if (holder.getRequest(getXLEnSentActivity().getStudentId()).equals(request)) {
                                    holder.setStatus(1L);
                                }
                            }
                        }
                    }
                });
            } else {
                // The selection is read on the UI thread when the runnable executes, and the word
                // list comes from the cache entry written above.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!XLEnSentContext.getInstance().isParent()) {
                            final M_UnitInfo unitInfo = mAdapter.getUnitInfo();
                            final M_LocateTag locateTag = mAdapter.getLocateTag();

                            if (locateTag == null || unitInfo == null) {
                                return;
                            }
                            final RE_GetLocateTagWords resp = JsonUtils.jsonToObject(XLEnSentContext.getInstance()
                                    .getLocateTagWords(request)
                                    .getResult(), RE_GetLocateTagWords.class);
                            if (resp != null && "1".equals(resp.getState())) {
                                if (resp.getTagWords() != null) {
                                    if (isSpeak) {
                                        getXLEnSentActivity().speakTest(unitInfo.getUnitId(), locateTag
                                                .getTagName(), resp.getTagWords());
                                    } else {
                                        getXLEnSentActivity().listenerTest(unitInfo.getUnitId(), locateTag
                                                .getTagName(), resp.getTagWords());
                                    }
                                }
                            }
                        } else {
                            openQuestionsFragment(isSpeak, request);
                        }
                    }
                });
            }
            // The dialog close is posted after the branch above, for type 1 only, as in the
            // asynchronous path.
            if (type == 1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        getXLEnSentActivity().dismissProgress();
                    }
                });
            }
        }
    }
}
