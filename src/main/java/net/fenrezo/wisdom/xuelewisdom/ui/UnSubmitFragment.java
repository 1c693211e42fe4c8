/*
 * Shows the header for a homework that is not yet submitted, and lets the user submit it, start
 * answering, or first play the mini game. newInstance packs the work detail, flags and ids into
 * the argument bundle. initViews reads them back and decides whether the game panel covers the
 * screen. bindData then fills the header count and the action label. onClick sends a tap to one of
 * three places: a confirm dialog that calls subHomework, the host's question screen, or a web page
 * for the game. A successful submit posts a commit event and an action-status event on the RxBus
 * and asks the update listener to rebind. The host activity must implement
 * HomeWorkListFragment.OnQuestionListener, which onAttach enforces.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.Serializable;
import java.util.List;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.datacache.SettingUtil;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.widget.custom.CustomMaterialDialog;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Question_work;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkDetail;
import net.fenrezo.wisdom.xuelewisdom.event.ActionStatusEvent;
import net.fenrezo.wisdom.xuelewisdom.event.HomeWorkChangeEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.CutomDialogView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.HomeWorkTopActionView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

/**
 * @describe:未提交的作业
 */
public class UnSubmitFragment extends XLBaseFragment implements View.OnClickListener {

    /**
     * Bundle keys written by newInstance and read back by initViews; renaming one key means
     * changing both sides.
     */
    private static final String PARAM_WORKDETAIL = "workDetail";
    private static final String PARAM_ISDONE = "isDone";
    private static final String PARAM_WORKID = "workId";
    private static final String PARAM_WORKTYPE = "workType";
    private static final String PARAM_FINISHSTATUS = "finishStatus";
    private static final String PARAM_QUESTIONS = "questions";
    private static final String PARAM_IS_GET_WORK = "getWork";

    /**
     * Called after a successful submit so the owner can rebuild its views; it is passed in through
     * setOnUpDateLinster, not through the bundle.
     */
    private OnUpDateLinster onUpDateLinster;
    /**
     * Together with workType "3", this decides whether the header action submits the work or opens
     * the first question.
     */
    private boolean isDone;
    private String workId;
    private String workType;
    private String finishStatus;
    private M_WorkDetail workDetail;
    private CutomDialogView cutomDialogView;
    private CustomMaterialDialog customMaterialDialog;
    private HomeWorkTopActionView topActionView;
    private RelativeLayout rlGame; //小游戏容器
    private HomeWorkListFragment.OnQuestionListener mListener;

    /**
     * Handed through unchanged to onQuestionClick; it stays false when the arguments do not set
     * it.
     */
    private boolean mIsGetWork = false;

    //获取未完成作业fragment
    public static UnSubmitFragment newInstance(M_WorkDetail workDetail, boolean isDone, String workId, String workType, String finishStatus, List<M_Question_work> questions, OnUpDateLinster upDateLinster, boolean isGetWork) {
        UnSubmitFragment unSubmitFragment = new UnSubmitFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(PARAM_WORKDETAIL, workDetail);
        bundle.putBoolean(PARAM_ISDONE, isDone);
        bundle.putString(PARAM_WORKID, workId);
        bundle.putString(PARAM_WORKTYPE, workType);
        bundle.putString(PARAM_FINISHSTATUS, finishStatus);
        // The cast means the caller's List must itself be Serializable, or a ClassCastException is
        // thrown here.
        bundle.putSerializable(PARAM_QUESTIONS, (Serializable) questions);
        bundle.putBoolean(PARAM_IS_GET_WORK, isGetWork);
        // Only this instance holds the listener, because it lives in a field and not in the
        // arguments.
        unSubmitFragment.setOnUpDateLinster(upDateLinster);
        unSubmitFragment.setArguments(bundle);
        return unSubmitFragment;
    }


    public void setOnUpDateLinster(OnUpDateLinster onUpDateLinster) {
        this.onUpDateLinster = onUpDateLinster;
    }

    @Override
    protected void initViews() {
        // Every field and view binding below depends on arguments being present.
        Bundle bundle = getArguments();
        if (bundle != null) {
            workDetail = ((M_WorkDetail) bundle.getSerializable(PARAM_WORKDETAIL));
            isDone = bundle.getBoolean(PARAM_ISDONE);
            workId = bundle.getString(PARAM_WORKID);
            workType = bundle.getString(PARAM_WORKTYPE);
            finishStatus = bundle.getString(PARAM_FINISHSTATUS);
            mIsGetWork = bundle.getBoolean(PARAM_IS_GET_WORK);

            topActionView = bindView(R.id.top_view);
            topActionView.getmView().setVisibility(View.VISIBLE);

            customMaterialDialog = new CustomMaterialDialog(getActivity());
            // The game panel shows only when all of these hold: the type is "3", the submit count
            // is a non-empty number of zero or less, and the user is a student. For example, "0"
            // shows the panel and "2" shows the normal header.
            rlGame = bindView(R.id.rl_game);

            //学生第一次进入，并且类型为游戏
            if ("3".equals(workType) && !TextUtils.isEmpty(workDetail.getSubmitAmout())
                    && Integer.parseInt(workDetail.getSubmitAmout()) <= 0 && XLLoginHelper.getInstance().isStudent()) {
                //小游戏未开始
                rlGame.setVisibility(View.VISIBLE);
                // While the panel is up, the header action is disabled, so bt_begin is the only
                // way forward.
                topActionView.setActionEnable(false);
                bindViewWithClick(R.id.bt_begin);
            } else {
                // Every other case hides the panel and lets the header action reach onClick.
                rlGame.setVisibility(View.GONE);
                topActionView.setActionEnable(true);
            }
        }

    }

    @Override
    public void bindData() {
        if (workDetail == null) return;
        // The header reads "<submitted>/<total>题  完成", and a null submit count prints as 0. For
        // example, null with 10 questions gives "0/10题  完成".
        topActionView.setData((workDetail.getSubmitAmout() == null ? 0 : workDetail.getSubmitAmout()) + "/" + workDetail.getQuestionAmount() + "题  完成", "请准备好后开始答题", "");
        // Header action taps reach onClick with an id other than bt_begin, so they take the submit
        // or answer branch.
        topActionView.setActionListener(this);
        // Type "3" always gets the submit label, and onClick submits for type "3" as well, even
        // when the work is not done.
        if (isDone || "3".equals(workType)) {
            topActionView.setActionText("交作业");
        } else {
            topActionView.setActionText("开始答题");
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_unsubmit_homework;
    }


    /**
     * Accepts every action code and does nothing with it.
     */
    @Override
    public boolean doAction(String actionCode, Object data) {
        return true;
    }


    /**
     * Raised by subHomework after the server accepts the submission.
     */
    public interface OnUpDateLinster {
        void onReBind();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() != R.id.bt_begin) {
            if (isDone || "3".equals(workType)) {
                // A new dialog view is created for each tap and set into the single dialog made in
                // initViews, which both buttons then dismiss or submit through.
                cutomDialogView = CutomDialogView.create(getActivity());
                customMaterialDialog.setView(cutomDialogView).setPositiveButton("确认", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        subHomework(workId, workType);

                    }
                }).setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customMaterialDialog.dismiss();
                    }
                }).show();
            } else {
                // Opens answering at question index 0; mListener is the host activity captured in
                // onAttach.
                mListener.onQuestionClick(workId, workType, finishStatus, workDetail, 0, false, mIsGetWork);
            }
        } else {
            //小游戏地址，实时拼接参数
            String finalUrl = TextUtils.isEmpty(SettingUtil.getGameUrl()) ? "https://h5work.edu-cloud.example/work/" : SettingUtil.getGameUrl();
            // The URL is rebuilt on each click with the current time in milliseconds, so every
            // request differs. It uses the configured game URL or the built-in base when none is
            // set.
            String url = String.format("%s?&token=%s&workId=%s&userId=%s&schoolId=%s&timeline=%d", finalUrl,
                    XLLoginHelper.getInstance().getToken(), workId, XLLoginHelper.getInstance().getUserId(), XLLoginHelper.getInstance().getLoginInfo().getUser().getSchoolId(),
                    System.currentTimeMillis());

            LessonSyncWebViewActivity.start(this, 0, "", url, true, true);
        }
    }


    /**
     * Shows a loading dialog and sends the submit request. On success the steps run in this order:
     * close the loading dialog, post a COMMIT event carrying workId (WorkListFragment uses it to
     * mark that row submitted), close the confirm dialog, ask the listener to rebind, then post
     * the action-status event. On failure it only closes both dialogs, and errorMsg is not shown.
     */
    public void subHomework(final String workId, final String type) {
        displayLoadingDlg("正在提交作业");
        Api.ready()
                .subHomework(workId, type,
                        new ReqCallBack<RE_Result>() {
                            @Override
                            public void onReqSuccess(RE_Result result) {
                                dismissLoadingDlg();
                                //发布原作业提交完成事件
                                HomeWorkChangeEvent mEvent = new HomeWorkChangeEvent(HomeWorkChangeEvent.ChangeType.COMMIT, workId);
                                // The id is set again through the setter after being passed to the
                                // constructor; subscribers read it with getHomeWorkId.
                                mEvent.setHomeWorkId(workId);
                                RxBusManager.getInstance().post(mEvent);

                                customMaterialDialog.dismiss();
                                if (onUpDateLinster != null) {
                                    onUpDateLinster.onReBind();
                                }
                                ActionStatusEvent mActionStatusEvent = new ActionStatusEvent("9");
                                RxBusManager.getInstance().post(mActionStatusEvent);
                            }

                            @Override
                            public void onReqFailed(String errorMsg) {
                                customMaterialDialog.dismiss();
                                dismissLoadingDlg();
                            }
                        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Tying the listener to the host activity means onClick can call it without a null check
        // while the fragment is attached.
        if (context instanceof HomeWorkListFragment.OnQuestionListener) {
            mListener = (HomeWorkListFragment.OnQuestionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped here so the fragment does not keep a reference to a detached activity.
        mListener = null;
    }


}
