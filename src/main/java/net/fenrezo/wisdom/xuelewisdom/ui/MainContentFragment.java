/*
 * Shows the class's live stream of teaching items as a list and reacts to taps on them. The list
 * is filled from ReceiveMsgHelper's cached dynamics when the view is created, then kept current by
 * PushShareEvent messages from RxBusManager. A class state change reloads everything, a cancel or
 * end reloads from the cache, and a new item is prepended unless it duplicates one already shown.
 * Taps open the matching viewer and report usage, or hand work, aim and camera feedback to the
 * host activity through the listener set in onAttach. Answer and vote buttons go to the server
 * first, then inform the TCP client picked by clientType.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.protocol.ResultJson;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.Dynamic;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Answer;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Answer;
import net.fenrezo.wisdom.xuelewisdom.event.ActionStatusEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.AssistRemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.DynamicsAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.common.CommonWebViewActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.LoadingIndicatorView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.FileIntentUtils;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link WorkListFragment.OnWorkListFragmentListener} interface
 * to handle interaction events.
 */
public class MainContentFragment extends Fragment implements LoadingIndicatorView.IListener, DynamicsAdapter.BtnListener {
    /**
     * Request codes for the camera result; onActivityResult uses them to tell plain feedback (type
     * 1) from group feedback (type 2).
     */
    public static final int REQUEST_CODE_CAMERA_FEEDBACK = 0X65;
    public static final int REQUEST_CODE_CAMERA_GROUP_FEEDBACK = 0X66;

    /**
     * Host activity, set in onAttach and cleared in onDetach; the aim, work and camera-feedback
     * paths call it, so they must run while the fragment is attached.
     */
    private WorkListFragment.OnWorkListFragmentListener mListener;

    private DynamicsAdapter mDynamicsAdapter;

    private LoadingIndicatorView mLoadingIndicatorView;

    private RecyclerView recyclerView;

    private Observable<PushShareEvent> mPushShareEventObservable;

    /**
     * Backing list handed to the adapter; it is replaced in onCreateView before the adapter is
     * built, and later changes go through the adapter.
     */
    private List<Dynamic> objects = new ArrayList<>();

    private TextView tvDynamics;

    /**
     * Saved when camera permission is granted for a 1006 item and read back in onActivityResult;
     * only the latest such tap is kept.
     */
    private String mGroupChildId;

    private String mGroupId;

    public MainContentFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_content, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_class_content);
        tvDynamics = (TextView) view.findViewById(R.id.tv_dynamic);
        mLoadingIndicatorView = (LoadingIndicatorView) view.findViewById(R.id.loadingIndicator_dynamic);
        // Lets the indicator switch between showing the list, tvDynamics and its own loading or
        // empty states.
        mLoadingIndicatorView.readyForWork(this, recyclerView, tvDynamics);
        // Students in more than one class get an empty text pointing to the menu for switching
        // classes.
        if (XLLoginHelper.getInstance().getLoginInfo().getUser().studentClassInfos != null
                && XLLoginHelper.getInstance().getLoginInfo().getUser().studentClassInfos.size() > 1) {
            mLoadingIndicatorView.setEmptyText("点击“≡”展开菜单按钮后可切换上课的班级");
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        objects = new ArrayList<>();
        mDynamicsAdapter = new DynamicsAdapter(objects);
        mDynamicsAdapter.btnListener = this;
        // Dispatches on the item's type string; types not listed fall to default and do nothing.
        mDynamicsAdapter.setOnItemClickListener((adapter, itemView, object, position) -> {
            switch (object.type) {
                // Types 1 and 4 (image preview), 2 (audio) and 3 (video) first post an
                // ActionStatusEvent and bump the helper's action count for that type, then open
                // the viewer and report the view through BJDot.
                case "1":
                case "4":
                    RxBusManager.getInstance().post(new ActionStatusEvent(object.type));
                    ReceiveMsgHelper.getInstance().addActionCount(object.type);
                    XLImagePreviewActivity.start(getActivity(), itemView, object.url, object.smallUrl, true);
                    BJDot(object);
                    break;
                case "2":
                    RxBusManager.getInstance().post(new ActionStatusEvent(object.type));
                    ReceiveMsgHelper.getInstance().addActionCount(object.type);
                    Intent intent = new Intent(getActivity(), AudioPlayActivity.class);
                    intent.putExtra("url", object.url);
                    startActivity(intent);
                    BJDot(object);
                    break;
                case "3":
                    RxBusManager.getInstance().post(new ActionStatusEvent(object.type));
                    ReceiveMsgHelper.getInstance().addActionCount(object.type);
                    XLVideoActivity.configPlayer(getActivity())
                            .play(object.url);
                    BJDot(object);
                    break;
                // Type 6 (web view) and types 5 and 7 to 10 (opened through showPdf) report
                // through BJDot but post no action event.
                case "6":
                    CommonWebViewActivity.start(getActivity(), 1, object.name, object.url);
                    BJDot(object);
                    break;
                case "5":
                case "7":
                case "8":
                case "9":
                case "10":
                    FileIntentUtils.showPdf(getActivity(), object.url);
                    BJDot(object);
                    break;
                case "20":
                    Intent intent1 = new Intent(getActivity(), HanZiActivity.class);
                    intent1.putExtra("HanZi", object.hanZi);
                    intent1.putExtra("id", object.id);
                    startActivity(intent1);
                    break;
                // Aim items send their own report through BJDotAim instead of BJDot, then the host
                // opens them with teachingId, id and url.
                case "40":
                case "41":
                    Api.ready().BJDotAim("1803013", object.id);
                    mListener.onAimClick(object.teachingId, object.id, object.url);
                    break;
                case "1002":
                    // The camera opens only when permission is granted; the photo path comes back
                    // in onActivityResult under REQUEST_CODE_CAMERA_FEEDBACK.
                    XLPermissionHelper.requestCameraPermission(getActivity().getCurrentFocus(), granted -> {
                        if (granted) {
                            startActivityForResult(new Intent(getActivity(), CameraActivity.class), REQUEST_CODE_CAMERA_FEEDBACK);
                        }
                    });
                    break;
                case "1004":
                    mListener.onWorkClick(object.id);
                    break;
                case "1006":
                    // group feedback: url carries the group id, smallUrl the group child id
                    XLPermissionHelper.requestCameraPermission(getActivity().getCurrentFocus(), granted -> {
                        if (granted) {
                            // Stored in fields because the camera result later arrives with only
                            // the request code and the photo path.
                            mGroupChildId = object.smallUrl;
                            mGroupId = object.url;
                            startActivityForResult(new Intent(getActivity(), CameraActivity.class), REQUEST_CODE_CAMERA_GROUP_FEEDBACK);
                        }
                    });
                    break;
                default:
                    break;
            }
        });

        recyclerView.setAdapter(mDynamicsAdapter);
        recyclerView.smoothScrollToPosition(0);
        // Subscribing here lets later pushes update this adapter; the subscription is dropped in
        // onDestroyView.
        registerObservable();
        // Cached dynamics are shown only when in class and not on the first time; otherwise the
        // empty state stays until a PushShareEvent with mChangeState 1 arrives.
        if (ReceiveMsgHelper.getInstance().isInClass() && !ReceiveMsgHelper.getInstance().isFirstTime()) {
            mLoadingIndicatorView.success();
            mDynamicsAdapter.clear();
            mDynamicsAdapter.addAll(ReceiveMsgHelper.getInstance().getDynamic());
        } else {
            mLoadingIndicatorView.empty();
        }
        return view;
    }

    @Override
    public void onErrorReLoadData() {

    }

    /**
     * Asks the server to start answer answerId. For an answerType 1 result the reply is used only
     * when its studentId matches the logged-in user; it then gets the answerId and goes to the
     * assist TCP client when clientType is 2, otherwise to the regular one. answerType 2 shows an
     * expired toast and ends the answer in the helper; other types and failures do nothing.
     */
    private void answerStart(final String answerId) {
        Api.ready().answerStart(answerId, new ReqCallBack<RE_Answer>() {
            @Override
            public void onReqSuccess(RE_Answer result) {
                M_Answer m_answer = result.wrapper;
                if (m_answer.answerType == 1) {
                    if (!m_answer.studentId.equals(XLLoginHelper.getInstance().getLoginInfo().getUser().getUserid())) {
                        return;
                    }
                    m_answer.answerId = answerId;
                    if (ReceiveMsgHelper.getInstance().clientType == 2) {
                        AssistRemoteTcpClient.getInstance(getActivity()).setAnswerDetail(m_answer);
                    } else {
                        RemoteTcpClient.getInstance(getActivity()).setAnswerDetail(m_answer);
                    }

                } else if (m_answer.answerType == 2) {
                    ToastUtil.shortShow(getActivity(), "抢答已过期");
                    ReceiveMsgHelper.getInstance().endAnswer(answerId);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    /**
     * Submits the chosen option for a vote. The button v is re-enabled on the empty-option and
     * failure paths so the student can retry; the accepted and expired paths leave it as it is.
     */
    private void voteStart(final String voteId, final String option, final View v) {
        if (TextUtils.isEmpty(option)) {
            ToastUtil.shortShow(getActivity(), "请选择后再投票");
            v.setEnabled(true);
            return;
        }
        Api.ready().voteStart(voteId, option, new ReqCallBack<RE_Answer>() {
            @Override
            public void onReqSuccess(RE_Answer result) {
                // An optionId of "1" counts as accepted: the helper records the choice, the list
                // is rebuilt from its cache, and the TCP client chosen by clientType is told. Any
                // other value is treated as expired and ends the vote.
                if ("1".equals(result.wrapper.optionId)) {
                    ReceiveMsgHelper.getInstance().successVote(voteId, option);
                    mDynamicsAdapter.clear();
                    mDynamicsAdapter.addAll(ReceiveMsgHelper.getInstance().getDynamic());
                    if (ReceiveMsgHelper.getInstance().clientType == 2) {
                        AssistRemoteTcpClient.getInstance(getActivity()).setVoteDetail(voteId);
                    } else {
                        RemoteTcpClient.getInstance(getActivity()).setVoteDetail(voteId);
                    }
                } else {
                    ToastUtil.shortShow(getActivity(), "投票已过期");
                    ReceiveMsgHelper.getInstance().endVote(voteId);
                }

            }

            @Override
            public void onReqFailed(String errorMsg) {
                ToastUtil.shortShow(getActivity(), "投票失败");
                v.setEnabled(true);
            }
        });
    }

    /**
     * Reports a view of a teaching file, with its id as fileKey and its type as an integer; for
     * example type "7" is sent as 7. The result is ignored.
     */
    private void BJDot(Dynamic dynamic) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("fileKey", dynamic.id);
        map.put("teachFileType", Integer.parseInt(dynamic.type));
        Api.ready().BJDot("1800084", map, new ReqCallBack<ResultJson>() {
            @Override
            public void onReqSuccess(ResultJson result) {

            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegisterObservable();
    }

    /**
     * Matches the registration made under the PushShareEvent class name in registerObservable.
     */
    private void unRegisterObservable() {
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
        }
    }

    private void registerObservable() {
        mPushShareEventObservable = RxBusManager.getInstance().register(
                PushShareEvent.class.getName(), PushShareEvent.class);
        mPushShareEventObservable
                .onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> {
                    // mChangeState 1 is a class state change: in class, the whole list is replaced
                    // from the helper's cache and studentOnline is sent; out of class, the empty
                    // state is shown.
                    if (event.mChangeState == 1) {
                        if (ReceiveMsgHelper.getInstance().isInClass()) {
                            mLoadingIndicatorView.success();
                            mDynamicsAdapter.clear();
                            mDynamicsAdapter.addAll(ReceiveMsgHelper.getInstance().getDynamic());
                            Api.ready().studentOnline(new ReqCallBack<ResultJson>() {
                                @Override
                                public void onReqSuccess(ResultJson result) {

                                }

                                @Override
                                public void onReqFailed(String errorMsg) {

                                }
                            });
                        } else {
                            mLoadingIndicatorView.empty();
                        }
                    } else if (event.mChangeState == 0) {
                        // mChangeState 0 with any cancel, end or done flag rebuilds the whole list
                        // from the cache, so removed or changed items follow the helper's state.
                        if (event.isCancelFeedBack() || event.isCancelAnswer() || event.isEndVote() || event.isEndAim() || event.isHanZiDone() || event.isCancelGroupFeedBack()) {
                            mLoadingIndicatorView.success();
                            mDynamicsAdapter.clear();;
                            mDynamicsAdapter.addAll(ReceiveMsgHelper.getInstance().getDynamic());
                        } else {
                            // Otherwise one new item is prepended. When needFilter() is true it is
                            // dropped if the list already holds one with the same nonzero num and
                            // teachingId, or if both are type 1002, or both are type 1006; return
                            // leaves the whole handler, so nothing is added or scrolled. For
                            // example, an existing item with num 3 and teachingId "a" blocks
                            // another with num 3 and "a", while items with num 0 never match on
                            // num.
                            if(event.dynamic.needFilter()){
                                List<Dynamic> dynamics = mDynamicsAdapter.getObjects();
                                for (Dynamic temp : dynamics) {
                                    if ((temp.num != 0 && temp.num == event.dynamic.num && event.dynamic.teachingId.equals(temp.teachingId))
                                                            || ("1002".equals(temp.type) && "1002".equals(event.dynamic.type))
                                                            || ("1006".equals(temp.type)&& "1006".equals(event.dynamic.type) )
                                                ) {
                                                return;
                                    }
                                }
                            }
                            mDynamicsAdapter.add(0, event.dynamic);
                            recyclerView.scrollToPosition(0);
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, otherwise attaching fails with a RuntimeException.
        if (context instanceof WorkListFragment.OnWorkListFragmentListener) {
            mListener = (WorkListFragment.OnWorkListFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onAnswerBtnClick(String answerId) {
        // An answer click is counted as action "11" in both the posted event and the helper's
        // count before the server call.
        RxBusManager.getInstance().post(new ActionStatusEvent("11"));
        ReceiveMsgHelper.getInstance().addActionCount("11");
        answerStart(answerId);
    }

    @Override
    public void onVoteBtnClick(String voteId, String option, View v) {
        voteStart(voteId, option, v);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both cases read the photo path from PARAM_PATH, and only on RESULT_OK; group feedback
        // also passes the ids saved by the last 1006 tap.
        switch (requestCode) {
            case REQUEST_CODE_CAMERA_FEEDBACK:
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("PARAM_PATH");
                    mListener.onFeedBackClick(path, 1, null, null);
                }
                break;
            case REQUEST_CODE_CAMERA_GROUP_FEEDBACK:
                if (resultCode == Activity.RESULT_OK) {
                    String path = data.getStringExtra("PARAM_PATH");
                    mListener.onFeedBackClick(path, 2, mGroupId, mGroupChildId);
                }
                break;
            default:
                break;
        }
    }
}
