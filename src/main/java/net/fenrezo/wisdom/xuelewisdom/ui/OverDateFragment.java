/*
 * Shows the summary of a homework submitted after its deadline: question count, time used and
 * submit amount, taken from the M_WorkDetail argument. A "check answer" button opens a dialog.
 * Confirming it hides the button and notifies OnLookAnswerListener.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.commons.widget.custom.CustomMaterialDialog;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkDetail;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkInfos;

public class OverDateFragment extends XLBaseFragment {
    private M_WorkDetail workDetail;
    private static final String PARAM_WORKDETAIL = "workDetail";
    private TextView mTv_time;
    private TextView mTv_subamount;
    /**
     * Set directly rather than stored in arguments, so it is null after the system recreates the
     * fragment until setOnLookAnswerListener is called again.
     */
    private OnLookAnswerListener onLookAnswerListener;


    /**
     * Both entities go into the arguments Bundle as Serializable under "workDetail" and
     * "workInfo"; the listener is not saved with them.
     */
    public static OverDateFragment newInstance(M_WorkDetail workDetail, M_WorkInfos mWorkInfo, OnLookAnswerListener onLookAnswerListener) {
        OverDateFragment fragment = new OverDateFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_WORKDETAIL, workDetail);
        args.putSerializable("workInfo",mWorkInfo);
        fragment.setOnLookAnswerListener(onLookAnswerListener);
        fragment.setArguments(args);
        return fragment;
    }
    private M_WorkInfos mWorkInfo;

    public void setOnLookAnswerListener(OnLookAnswerListener onLookAnswerListener) {
        this.onLookAnswerListener = onLookAnswerListener;
    }

    /**
     * bindViewWithClick routes taps on check_answer to onClick below.
     */
    @Override
    protected void initViews() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            workDetail = (M_WorkDetail) bundle.getSerializable(PARAM_WORKDETAIL);
            mWorkInfo = (M_WorkInfos) bundle.getSerializable("workInfo");
        }
        mTv_time = (TextView) bindView(R.id.tv_time);
        mTv_subamount = (TextView) bindView(R.id.tv_count_over_date);
        mCheckAnswer = (TextView) bindViewWithClick(R.id.check_answer);
    }


    @Override
    public void bindData() {
        // Without a work detail the views keep their layout defaults.
        if(workDetail==null){
            return;
        }
        // totalTime is converted with Convert.toInt and formatted as clock time. A null
        // questionAmount prints as an empty string instead of "null".
        String time = DatetimeUtils.formatMillionSecondsForClock(Convert.toInt(workDetail.getTotalTime()));
        mTv_time.setText(String.format("共%s题目,用时%s",workDetail.getQuestionAmount()==null?"":workDetail.getQuestionAmount(),time));
        mTv_subamount.setText(workDetail.getSubmitAmout());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_over_date_homework;
    }

    private TextView mCheckAnswer;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.check_answer:
                checkAnswer();
                break;
        }
    }

    /**
     * The positive button dismisses the dialog and hides the button, so the answer can be unlocked
     * only once. The listener is then notified if one is set.
     */
    private void checkAnswer() {
        CustomMaterialDialog dialog = new CustomMaterialDialog(getContext());
        dialog.setTitle("下次要记得及时交作业");
        dialog.setMessage("现在可以查看本次作业的答案(主观题无法查看)，并参与作业交流。");
        dialog.setPositiveButton("完成", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                mCheckAnswer.setVisibility(View.GONE);
                if (onLookAnswerListener != null) {
                    onLookAnswerListener.onLookAnswer();
                }
            }
        }).show();
    }

    /**
     * Does nothing and reports every action code as handled.
     */
    @Override
    public boolean doAction(String actionCode, Object object) {
        return true;
    }


    /**
     * Implemented by the host to reveal answers once the user confirms the dialog.
     */
    public interface OnLookAnswerListener {
        void onLookAnswer();
    }
}
