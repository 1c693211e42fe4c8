/*
 * Loads one homework's detail for a student and shows it as two child fragments: a status panel on
 * top and a question list below. The work comes either from a work-info object or from a bare work
 * id. With a bare id, the work type is fixed to "8" and the publisher is built from the stored
 * teacher info. A load starts on resume, on error reload, on rebind or from doAction; it fetches
 * the detail, refreshes the status fields, then pushes the top panel and a new list. Answer-sync
 * events on the bus for the same work id update the list's submitted count and redraw the top
 * panel.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkDetail;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkInfos;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_GetWorkDetail;
import net.fenrezo.wisdom.xuelewisdom.event.HomeWorkSyscEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.LoadingIndicatorView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 学生做的作业
 */
public class DoHomeWorkFragment extends XLBaseFragment implements UnSubmitFragment.OnUpDateLinster, OverDateFragment.OnLookAnswerListener, LoadingIndicatorView.IListener {

    private LoadingIndicatorView mLoadingIndicator;
    private View mContentContainerView;

    /**
     * These start from the work info and are overwritten from the server detail on each successful
     * load; showTopView reads these fields, not the detail passed to it.
     */
    private String workType, workId, finishStatus, subStatus, correctStatus;

    /**
     * Current question list fragment; the sync listener forwards events to it only when it is a
     * HomeWorkListFragment.
     */
    private Fragment contentFragment;

    private M_WorkInfos mWorkInfo;

    private List<M_Question_work> questions;

    private M_WorkInfos.Publisher publisher;

    private M_WorkDetail workDetail;

    /**
     * True when the server reports a nonzero submit amount; passed to the top panel on each load.
     */
    private boolean isDone;

    /**
     * Used when the caller already has the work's info, so the type, publisher and status fields
     * come from it.
     */
    public static DoHomeWorkFragment newInstance(M_WorkInfos mWorkInfo) {
        DoHomeWorkFragment fragment = new DoHomeWorkFragment();
        Bundle args = new Bundle();
        args.putSerializable("workInfo", mWorkInfo);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used with only a work id; initViews then falls back to work type "8" and a publisher taken
     * from the teacher info in ReceiveMsgHelper.
     */
    public static DoHomeWorkFragment newInstance(String workId) {
        DoHomeWorkFragment fragment = new DoHomeWorkFragment();
        Bundle args = new Bundle();
        args.putSerializable("workId", workId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_dohomework_student_homework;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept, so a recreated view reuses it and initViews, with its bus
        // registration, runs only once.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
        }
        return rootView;
    }

    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        mLoadingIndicator = bindView(R.id.studentHomeWork_loadingIndicator);
        mContentContainerView = bindView(R.id.studentHomeWork_content);
        mLoadingIndicator.readyForWork(this, mContentContainerView);
        if (arguments != null) {
            mWorkInfo = (M_WorkInfos) arguments.getSerializable("workInfo");
            if (mWorkInfo != null) {
                workId = mWorkInfo.getWorkId();
                workType = mWorkInfo.getWorkType();
                publisher = mWorkInfo.getPublisher();
                subStatus = mWorkInfo.getSubStatus();
                finishStatus = mWorkInfo.getFinishStatus();
                correctStatus = mWorkInfo.getCorrectStatus();
            } else {
                // The id was stored with putSerializable; reading it back with getString works
                // because the value is a String.
                workId = arguments.getString("workId");
                workType = "8";
                publisher = new M_WorkInfos.Publisher();
                publisher.setUserId(ReceiveMsgHelper.getInstance().getWisdomInfo().teacherId);
                publisher.setUserName(ReceiveMsgHelper.getInstance().getWisdomInfo().teacherName);
            }
        }
        // Registered here and unregistered only in onDestroy, so events still arrive while the
        // view is off screen.
        registerObservable();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the detail on every resume, not just the first.
        bindData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

    @Override
    public void bindData() {
        getWorkDetail(workId, publisher.getUserId(), workType);
    }

    @Override
    public boolean doAction(String actionCode, Object obj) {
        getWorkDetail(workId, publisher.getUserId(), workType);
        return true;
    }

    @Override
    public void onReBind() {
        // Marks the work as submitted until the reload finishes; a successful load then replaces
        // subStatus with the server value.
        subStatus = "1";
        bindData();
    }

    @Override
    public void onErrorReLoadData() {
        bindData();
    }


    private Observable<HomeWorkSyscEvent> circleObs;

    private void unRegisterObservable() {
        // circleObs is null only if registerObservable never ran.
        if (circleObs == null) {
            return;
        }
        RxBusManager.getInstance().unregister(HomeWorkSyscEvent.class.getName(), circleObs);
    }

    private void registerObservable() {
        circleObs = RxBusManager.getInstance().register(HomeWorkSyscEvent.class.getName(), HomeWorkSyscEvent.class);
        // Up to 1000 events are buffered when the subscriber lags, and each is handled on the main
        // thread because it touches fragments and views.
        circleObs.onBackpressureBuffer(1000L).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<HomeWorkSyscEvent>() {
            @Override
            public void call(HomeWorkSyscEvent syscEvent) {
                // Events for other works are dropped; an event for work "B" while work "A" is
                // shown changes nothing.
                if (!workId.equals(syscEvent.getWorkId())) {
                    return;
                }
                if (contentFragment != null && contentFragment instanceof HomeWorkListFragment) {
                    // The list applies the event and returns the new submitted count, which
                    // replaces the count in the detail before the top panel is redrawn with isDone
                    // true.
                    int dealData = ((HomeWorkListFragment) contentFragment).dealData(syscEvent);
                    workDetail.overView.submitItemNum = String.valueOf(dealData);
                }
                showTopView(workDetail, true);
            }
        });
    }

    public void getWorkDetail(String workId, String userId, final String mWorktype) {
        // The indicator stays in its loading state until one of the callbacks switches it to
        // success or error.
        mLoadingIndicator.loading();
        setIsNeedReset(true);
        Api.ready().getWorkDetail(workId, userId, mWorktype, new ReqCallBack<RE_GetWorkDetail>() {
            @Override
            public void onReqSuccess(RE_GetWorkDetail result) {
                mLoadingIndicator.success();
                workDetail = result.wrapper;
                // For work type "8", a submitted result also forces the base finish status to "1".
                if ("8".equals(mWorktype) && "1".equals(workDetail.getSubStatus())) {
                    workDetail.workBase.finishStatus = "1";
                }
                questions = workDetail.itemList;
                // finishStatus takes the take-work status, so after a load it and isTakeWork read
                // the same value.
                finishStatus = workDetail.getTakeWorkStatus();
                subStatus = workDetail.getSubStatus();
                // A submit amount of "3" gives isDone true, while "0" gives false.
                int i = Convert.toInt(workDetail.getSubmitAmout());
                isDone = i != 0;

                // The top panel is pushed before the new list, and each push runs at once.
                showTopView(workDetail,isDone);
                showContentView(mWorktype,workDetail);


            }

            @Override
            public void onReqFailed(String errorMsg) {
                // On failure the previous detail and fragments stay in place; only the indicator
                // and an optional toast change.
                mLoadingIndicator.error();
                if (!TextUtils.isEmpty(errorMsg)) {
                    ToastUtil.shortShow(getActivity(), errorMsg);
                }
            }
        });
    }

    private final static String TAT_LISTFRA = "list_fra";

    private void showContentView(String mWorktype, M_WorkDetail workDetail) {
        // A new list fragment is built from the fresh detail on every load and replaces the old
        // one in the content container.
        contentFragment = HomeWorkListFragment.newInstance(workDetail, mWorktype, workId, correctStatus, isTakeWork(workDetail), subStatus, publisher, finishStatus);
        pushToContainer(R.id.fl_content_container, contentFragment, TAT_LISTFRA);
    }

    public final static String TAG_HADSUBMIT = "had_submit";
    public final static String TAG_HADCORRECT = "had_correct";
    public final static String TAG_OVERDATE = "over_date";
    public final static String TAG_UNSUBMIT = "un_submit";

    /**
     * After a load: take-work "1" with subStatus "1" shows no panel; otherwise finishStatus "1"
     * gives the over-date panel. finishStatus "0" or empty gives the unsubmitted panel when
     * subStatus is "0" or empty, and the submitted panel when it is "1".
     */
    private void showTopView(M_WorkDetail workDetail, boolean isDone) {//展示顶部界面
        if (workDetail == null) {
            return;
        }
        if (isTakeWork(workDetail) && "1".equals(subStatus)) {
            // Only for work type "8" is an existing top panel removed; for other types whatever is
            // there stays.
            if ("8".equals(workType)) {
                FragmentManager childFragmentManager = getChildFragmentManager();
                FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();
                // This local hides the field and only refers to the fragment in the top container;
                // the list fragment field is left unchanged.
                Fragment contentFragment = childFragmentManager.findFragmentById(R.id.topview_container);
                if (contentFragment != null) {
                    childFragmentTransaction.remove(contentFragment);
                    childFragmentTransaction.commitAllowingStateLoss();
                }
            }
            return;
        }
        // Status combinations not matched below leave fragment null, and pushToContainer then
        // keeps the previous panel.
        String tag = null;
        XLBaseFragment fragment = null;
        if ("1".equals(finishStatus)) {
            tag = TAG_OVERDATE;
            fragment = OverDateFragment.newInstance(workDetail, mWorkInfo, this);
        } else if ("0".equals(finishStatus) || TextUtils.isEmpty(finishStatus)) {
            if ("0".equals(subStatus) || TextUtils.isEmpty(subStatus)) {
                tag = TAG_UNSUBMIT;
                fragment = UnSubmitFragment.newInstance(workDetail, isDone, workId, workType, finishStatus, questions, this,isTakeWork(workDetail));
            } else if ("1".equals(subStatus)) {
                tag = TAG_HADSUBMIT;
                fragment = AlreadySumbitFragment.newInstance(workDetail, mWorkInfo);
            }
        }
        pushToContainer(R.id.topview_container, fragment, tag);
    }

    private boolean isTakeWork(M_WorkDetail workDetail) {
        // Take-work status "1" counts as taken; null or any other value does not.
        return "1".equals(workDetail.getTakeWorkStatus());
    }


    @Override
    public void onLookAnswer() {
    }

    /**
     * A null fragment is ignored, and so is any push while detached or without an activity. Each
     * push replaces the container and adds a back-stack entry under the tag. Committing with state
     * loss allowed lets request callbacks that arrive after the state is saved still commit. The push
     * runs at once, so an answer event that follows already finds the new list with its questions.
     */
    private void pushToContainer(int resId, Fragment currentFra, String tag) {
        if (currentFra == null) {
            return;
        }
        if (!isDetached() && getActivity() != null) {
            FragmentManager childFragmentManager = getChildFragmentManager();
            FragmentTransaction childFragmentTransaction = childFragmentManager.beginTransaction();
            childFragmentTransaction.replace(resId, currentFra, tag);
            childFragmentTransaction.addToBackStack(tag);
            childFragmentTransaction.commitAllowingStateLoss();
            childFragmentManager.executePendingTransactions();
        }
    }
}
