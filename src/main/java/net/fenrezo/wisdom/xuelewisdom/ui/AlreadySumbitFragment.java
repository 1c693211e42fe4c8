/*
 * Shows a summary for homework that has already been submitted: submitted against total questions
 * and the total time spent. Under the ISANHUI config flag it also shows a link that opens a
 * statistics web page. initViews reads the Serializable arguments and binds the two text views,
 * and bindData fills them, so bindData depends on initViews having run first.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.DatetimeUtils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkDetail;
import net.fenrezo.wisdom.xuelewisdom.entity.M_WorkInfos;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlankWebViewActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class AlreadySumbitFragment extends XLBaseFragment {

    private TextView mTv_count;
    private M_WorkDetail workDetail;
    private TextView mTv_time;
    private M_WorkInfos workInfo;

    private static final String PARAM_WORKDETAIL = "workDetail";
    private static final String PARAM_WORKINFOS = "workInfos";

    public static AlreadySumbitFragment newInstance(M_WorkDetail workDetail) {
        AlreadySumbitFragment fragment = new AlreadySumbitFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_WORKDETAIL, workDetail);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only this factory supplies workInfos, which the analysis link needs.
     */
    public static AlreadySumbitFragment newInstance(M_WorkDetail workDetail, M_WorkInfos workInfos) {
        AlreadySumbitFragment fragment = new AlreadySumbitFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_WORKDETAIL, workDetail);
        args.putSerializable(PARAM_WORKINFOS, workInfos);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    protected void initViews() {
        Bundle args = getArguments();
        if (args != null) {
            workDetail = (M_WorkDetail) args.getSerializable(PARAM_WORKDETAIL);
            workInfo = (M_WorkInfos) args.getSerializable(PARAM_WORKINFOS);
        }
        mTv_count = (TextView) bindView(R.id.tv_count_already_homework);
        mTv_time = (TextView) bindView(R.id.tv_time);
        if (ConfigManager.ISANHUI) {
            rootView.findViewById(R.id.tv_analyse).setVisibility(View.VISIBLE);
            // The click handler reads workInfo and its publisher, so with the flag on this
            // fragment must be created with the two-argument factory.
            rootView.findViewById(R.id.tv_analyse).setOnClickListener(v -> {
                Intent intent = new Intent(getActivity(), BlankWebViewActivity.class);
                // The four query values fill in order: work id, the publisher's user id, the
                // logged-in user's school id, and their user id.
                intent.putExtra("PARAM_URL", String.format("http://cloudwork.example/cloudwork/share/stuStatsharePage?workId=%s&teacherId=%s&schoolId=%s&studentId=%s", workInfo.getWorkId(), workInfo.getPublisher().getUserId(), XLLoginHelper.getInstance().getLoginInfo().getUser().getSchoolId(), XLLoginHelper.getInstance().getLoginInfo().getUser().getUserid()));
                startActivity(intent);
            });
        }

    }

    @Override
    public void bindData() {
        // Without a work detail, both texts keep their layout values.
        if (workDetail == null) return;
        // Shows submitted over total; for example, 8 submitted of 10 gives 8/10.
        mTv_count.setText(workDetail.getSubmitAmout() + "/" + workDetail.getQuestionAmount());
        // totalTime is converted to an int and formatted as a clock string by DatetimeUtils.
        mTv_time.setText(String.format("共%s题目,用时%s", workDetail.getQuestionAmount(), DatetimeUtils.formatMillionSecondsForClock(Convert.toInt(workDetail.getTotalTime()))));
    }

    @Override
    public boolean doAction(String actionCode, Object arg) {
        // Returns true for every action code without acting on it.
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fra_already_sumbit_homework;
    }

}
