/*
 * Lists the current user's homework in a list that pages forward as more is loaded. Each row gets
 * a status icon, a header label and an optional audio player, and a tapped row goes to the host
 * activity. bindData loads the first page with beginTime "0". Load-more asks for the next page
 * using the pubTime of the last loaded item and appends the results to mWorkInfos, the same list
 * the adapter draws. Two RxBus subscriptions keep the list current; they are made in onCreate and
 * removed in onDestroy. A COMMIT HomeWorkChangeEvent marks the matching row submitted, and a
 * PushShareEvent with state 1 during class reloads the first page. The host must implement
 * OnWorkListFragmentListener.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.adapter.CommonAdapter;
import net.fenrezo.commons.adapter.ViewHolder;
import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.widget.custom.VPullListView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_TapeFile;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkInfos;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_GetWorkInfos;
import net.fenrezo.wisdom.xuelewisdom.event.HomeWorkChangeEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlankWebViewActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.LoadingIndicatorView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.TapePlayView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * @describe: 我的作业
 */
public class WorkListFragment extends XLBaseFragment implements LoadingIndicatorView.IListener {

    /**
     * The host activity, captured in onAttach and cleared in onDetach; row taps are forwarded to
     * it.
     */
    private OnWorkListFragmentListener mListener;

    private BaseAdapter mWorkInfoAdapter;
    private VPullListView mListView;
    /**
     * Shared by the adapter, the row-click lookup, the paging cursor and the COMMIT handler;
     * change it in place and then call notifyDataSetChanged, because the adapter keeps this same
     * reference.
     */
    private List<M_WorkInfos> mWorkInfos = new ArrayList<>();
    private LoadingIndicatorView mLoadingIndicator;
    /**
     * Kept so that unRegisterObservable can hand the same instances back to RxBusManager.
     */
    private Observable<HomeWorkChangeEvent> mHomeWorkChangeEventObservable;
    private Observable<PushShareEvent> mPushShareEventObservable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions follow the fragment's own lifetime, from here to onDestroy, not the
        // lifetime of its view.
        registerObservable();
    }

    @Override
    protected void initViews() {
        mListView = (VPullListView) rootView.findViewById(R.id.lv_work_list);
        // The adapter is built over mWorkInfos itself, so clearing the list or adding to it shows
        // up after the next notify.
        mWorkInfoAdapter = new CommonAdapter<M_WorkInfos>(getContext(), mWorkInfos, R.layout.item_work_info) {
            @Override
            public void convert(ViewHolder holder, final M_WorkInfos workInfo) {
                // A null row is skipped, so its views keep whatever they were last bound with.
                if (workInfo == null) return;

                // Work content is HTML turned into plain text, with null treated as "". The icon
                // comes from getResourcesIdByWorkStatus, where 0 means no icon.
                holder.setText(R.id.tv_username_work_info, workInfo.getPublisher().getUserName())
                        .setText(R.id.tv_duty_work_count, workInfo.getQuestionAmount() + "题")
                        .setText(R.id.tv_date_work_info, DatetimeUtils.friendlyTime(workInfo.getPubTime()))
                        .setText(R.id.tv_content_work_info, String.valueOf(Html.fromHtml(workInfo.getWorkContent() == null ? "" : workInfo.getWorkContent())))
                        .setImageResource(R.id.iv_state_work_info, getResourcesIdByWorkStatus(workInfo));

                //安徽版本，分析报告
                if (ConfigManager.ISANHUI) {
                    // Only builds where ISANHUI is set get the analysis link. It opens
                    // BlankWebViewActivity with a report URL built from the work id, the publisher
                    // id, and the logged-in user's school and user ids.
                    holder.setOnClickListener(R.id.tv_analyse, v -> {

                                Intent intent = new Intent(getActivity(), BlankWebViewActivity.class);
                                intent.putExtra("PARAM_URL",
                                        String.format("http://www.edu-cloud.example/cloudwork/share/stuStatsharePage?workId=%s&teacherId=%s&schoolId=%s&studentId=%s",
                                                workInfo.getWorkId(),
                                                workInfo.getPublisher().getUserId(),
                                                XLLoginHelper.getInstance().getLoginInfo().getUser().getSchoolId(),
                                                XLLoginHelper.getInstance().getLoginInfo().getUser().getUserid())//学生编号


                                );
                                startActivity(intent);
                            }
                    );
                    // This comes down to subStatus being empty or anything other than "0". The
                    // button is shown in that case and hidden otherwise.
                    if (TextUtils.isEmpty(workInfo.getSubStatus()) || (!TextUtils.isEmpty(workInfo.getSubStatus()) && !"0".equals(workInfo.getSubStatus()))) {
                        holder.setVisible(R.id.tv_analyse, true);
                    } else {
                        holder.setVisible(R.id.tv_analyse, false);
                    }
                }


                String text;

                // Picks the row heading. Types "6" and "8" get fixed labels; any other type uses
                // the subject name, or falls back to "课外作业" when that is empty. For example, type
                // "2" with subject "数学" shows "数学".
                if ("6".equals(workInfo.getWorkType())) {
                    //课外作业
                    holder.setText(R.id.tv_head_work_info, "课外作业");
                } else if ("8".equals(workInfo.getWorkType())) {
                    holder.setText(R.id.tv_head_work_info, "课堂练习");
                    //课堂练习
                } else if (!TextUtils.isEmpty(workInfo.getSubjectName())) {
                    text = workInfo.getSubjectName();
                    holder.setText(R.id.tv_head_work_info, text);
                } else {
                    //课外作业
                    text = "课外作业";
                    holder.setText(R.id.tv_head_work_info, text);
                }

                TapePlayView tapPlayView = holder.getView(R.id.tapPlayView);
                //赋值音频数据
                M_TapeFile tapeFile = workInfo.getTapeFile();
                // The player shows only when the tape has a non-empty URL and its total time
                // converts to a positive int. For example, "45" shows a 45 player, while "0" hides
                // it.
                if (tapeFile == null || TextUtils.isEmpty(tapeFile.getUrl())) {
                    tapPlayView.setVisibility(View.GONE);
                } else {
                    int time = Convert.toInt(tapeFile.getTotalTime());
                    if (time <= 0) {
                        tapPlayView.setVisibility(View.GONE);
                    } else {
                        tapPlayView.setVisibility(View.VISIBLE);
                        tapPlayView.bindData(time, tapeFile.getUrl(), false);
                    }
                }

            }
        };
        mListView.setAdapter(mWorkInfoAdapter);
        mListView.setOnRefreshListener(new VPullListView.OnRefreshLoadingMoreListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // Load-more is the only gesture that fetches data; it appends the next page after
                // the last item.
                getWorkInfoList(true);
            }
        });
        // Pull-down refresh is locked, and onRefresh above is empty. The first page is reloaded
        // only by bindData or by a push event.
        mListView.lockRefresh();
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count header rows, so the header count is subtracted. Positions
                // outside the data, such as the header itself, are ignored. With one header,
                // position 1 maps to mWorkInfos[0].
                int index = position - mListView.getHeaderViewsCount();
                if (index < 0 || index >= mWorkInfos.size()) {
                    return;
                }
                M_WorkInfos item = mWorkInfos.get(index);
                mListener.onWorkClick(item);
            }
        });

        mLoadingIndicator = (LoadingIndicatorView) rootView.findViewById(R.id.workList_loadingIndicator);
        // Binds the indicator to the list so that the empty() and success() calls in
        // getWorkInfoList switch between the empty state and the list.
        mLoadingIndicator.readyForWork(this, mListView);
    }

    @Override
    public void bindData() {
        // Scrolls to the top before the first page replaces the current rows.
        mListView.smoothScrollToPosition(0);
        getWorkInfoList(false);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_work_list;
    }

    @Override
    public boolean doAction(String actionCode, Object data) {
        // Handles no action codes and returns false for all of them.
        return false;
    }

    /**
     * isPullOn false loads the first page with beginTime "0". isPullOn true loads the page after
     * the last row, using getTimeStamp as the cursor. The other request arguments are always 0 and
     * "".
     */
    private void getWorkInfoList(final boolean isPullOn) {
        String beginTime = "0";
        if (isPullOn) {
            beginTime = getTimeStamp();
        }
        Api.ready().getWorkInfos(beginTime, 0, XLLoginHelper.getInstance().getUserId(), "",
                new ReqCallBack<RE_GetWorkInfos>() {
                    @Override
                    public void onReqSuccess(RE_GetWorkInfos result) {
                        // Both spinners are stopped on success, whichever mode the request was
                        // made in.
                        mListView.onRefreshComplete();
                        mListView.onLoadMoreComplete(false);
                        // An empty or null result on the first page clears the rows and shows the
                        // empty state. On load-more it just stops and keeps the rows already
                        // shown.
                        if (result == null || result.getWorkInfos() == null || result.getWorkInfos().isEmpty()) {
                            //没有数据或者没有更多数据
                            if (!isPullOn) {
                                mWorkInfos.clear();
                                mWorkInfoAdapter.notifyDataSetChanged();
                                mLoadingIndicator.empty();
                            }
                            return;
                        }
                        // The first page replaces the rows and load-more appends. For example, 10
                        // rows plus a page of 10 gives 20.
                        if (!isPullOn) {
                            mWorkInfos.clear();
                        }
                        mWorkInfos.addAll(result.getWorkInfos());
                        if (mWorkInfos.size() == 0) {
                            mLoadingIndicator.empty();
                        } else {
                            mLoadingIndicator.success();
                        }
                        mWorkInfoAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // A failure stops only the spinner for this mode and keeps the existing
                        // rows. A non-empty error message is shown as a short toast.
                        if (!isPullOn) {
                            if (mListView != null)
                                mListView.onRefreshComplete();
                        } else {
                            if (mListView != null)
                                mListView.onLoadMoreComplete(false);
                        }

                        if (!TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.shortShow(getContext(), errorMsg);
                        }
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

    /**
     * Each bus is unregistered with the same class-name key used in registerObservable.
     */
    private void unRegisterObservable() {
        if (null != mHomeWorkChangeEventObservable)
            RxBusManager.getInstance().unregister(
                    HomeWorkChangeEvent.class.getName(), mHomeWorkChangeEventObservable);
        if (null != mPushShareEventObservable)
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
    }

    private void registerObservable() {
        mHomeWorkChangeEventObservable = RxBusManager.getInstance().register(HomeWorkChangeEvent.class.getName(), HomeWorkChangeEvent.class);
        // Buffers up to 1000 events and delivers them on the main thread, because the handler
        // changes mWorkInfos and the adapter.
        mHomeWorkChangeEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<HomeWorkChangeEvent>() {
                    @Override
                    public void call(HomeWorkChangeEvent mEvent) {
                        switch (mEvent.getChangeType()) {
                            case COMMIT: {
                                // Every row whose work id matches gets subStatus "1". Unless it is
                                // corrected, getResourcesIdByWorkStatus then returns 0 (no icon)
                                // for it, and ISANHUI builds show its analysis link.
                                for (M_WorkInfos workInfo : mWorkInfos) {
                                    if (workInfo.getWorkId().equals(mEvent.getHomeWorkId())) {
                                        workInfo.setSubStatus("1");
                                        mWorkInfoAdapter.notifyDataSetChanged();
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });


        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        mPushShareEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PushShareEvent>() {

                    @Override
                    public void call(PushShareEvent mEvent) {
                        //如果是上课模式，接受推送
                        if (mEvent.mChangeState == 1 && ReceiveMsgHelper.getInstance().isInClass()) {
                            // Reloads from the first page, replacing the rows.
                            getWorkInfoList(false);
                        }
                    }
                });
    }

    /**
     * The paging cursor is the pubTime of the last row as it is stored. An empty list gives "0",
     * the same value the first page uses.
     */
    private String getTimeStamp() {
        if (mWorkInfos.size() > 0) {
            return mWorkInfos.get(mWorkInfos.size() - 1).getPubTime();
        }

        return "0";
    }

    @Override
    public void onErrorReLoadData() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnWorkListFragmentListener) {
            mListener = (OnWorkListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * The icon is chosen in this order. correctStatus "1" gives the corrected icon. Otherwise
     * subStatus "0" gives the overdue icon when finishStatus is "1" and the uncommitted icon if
     * not. Anything else gives 0. For example, correctStatus "0", subStatus "0" and finishStatus
     * "1" give overdue.
     */
    private int getResourcesIdByWorkStatus(M_WorkInfos workInfo) {
        if (workInfo == null)
            return 0;
        if (!TextUtils.isEmpty(workInfo.getCorrectStatus()) && "1".equals(workInfo.getCorrectStatus())) {
            return R.mipmap.ic_work_corrected;
        } else if (!TextUtils.isEmpty(workInfo.getSubStatus()) && "0".equals(workInfo.getSubStatus())) {
            if (!TextUtils.isEmpty(workInfo.getFinishStatus()) && "1".equals(workInfo.getFinishStatus())) {
                return R.mipmap.ic_work_overdue;
            }
            return R.mipmap.ic_work_uncommit;
        } else {
            return 0;
        }
    }

    /**
     * In this code only onWorkClick(M_WorkInfos) is called, from the row click handler.
     */
    public interface OnWorkListFragmentListener {
        void onWorkClick(M_WorkInfos workInfo);

        void onFeedBackClick(String workId, int amount, String workType, String workName);

        void onWorkClick(String workId);

        void onAimClick(String userId, String userName, String schoolId);
    }


}
