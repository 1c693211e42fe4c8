/*
 * Builds a title-less dialog that summarizes one finished exercise. create inflates the layout and
 * immediately requests the exercise report. When the report arrives, the callback fills in the
 * date range and the question and point counts, rebuilds the knowledge-point chips, and then posts
 * a tracking call with those counts plus the unit and class ids. The exercise id and the close
 * listener must be set before create, because the request and the close button read them. Report
 * and tracking failures are both ignored, which leaves the layout's default contents in place.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.DateUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Point;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Report;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;

public class DeliberatePracticeEndDialog extends Dialog {
    public DeliberatePracticeEndDialog(Context context) {
        super(context);
    }

    public DeliberatePracticeEndDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected DeliberatePracticeEndDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener negativeListener;
        private TextView btnClose;
        /**
         * exerciseId keys both the report request and the tracking map; unitId and cclId go only
         * to the tracking call.
         */
        private String exerciseId, unitId, cclId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setExerciseId(String id) {
            exerciseId = id;
            return this;
        }

        public Builder setUCId(String uId, String cId) {
            unitId = uId;
            cclId = cId;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener onClickListener) {
            negativeListener = onClickListener;
            return this;
        }

        public DeliberatePracticeEndDialog create() {
            final DeliberatePracticeEndDialog dialog = new DeliberatePracticeEndDialog(context);
            View view = LayoutInflater.from(context).inflate(R.layout.dialog_custom_style_layout, null);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            // Container for the point chips; the report callback captures it and adds one TextView
            // per point.
            AutoLineLayout layout = (AutoLineLayout) view.findViewById(R.id.layout_points);

            // Asynchronous: create returns before this completes, so the dialog can show before
            // the numbers are filled in.
            Api.ready().exerciseReport(exerciseId, new ReqCallBack<RE_Report>() {
                @Override
                public void onReqSuccess(RE_Report result) {
                    // When beginTime is 0, both ends of the range show the current time. The
                    // counts below are prefixed with an empty string so setText receives text,
                    // because a bare int would be read as a string resource id.
                    if (result.wrapper.beginTime == 0) {
                        ((TextView) view.findViewById(R.id.tv_practice_date)).setText(DateUtil.getTime5(System.currentTimeMillis()) + "  --  " + DateUtil.getTime5(System.currentTimeMillis()));
                    } else {
                        ((TextView) view.findViewById(R.id.tv_practice_date)).setText(DateUtil.getTime5(result.wrapper.beginTime) + "  --  " + DateUtil.getTime5(result.wrapper.endTime));
                    }
                    ((TextView) view.findViewById(R.id.tv_practice_num)).setText("" + result.wrapper.totalNum);
                    ((TextView) view.findViewById(R.id.tv_practice_right_num)).setText("" + result.wrapper.rightNum);
                    ((TextView) view.findViewById(R.id.tv_practice_wrong_num)).setText("" + result.wrapper.wrongNum);
                    ((TextView) view.findViewById(R.id.tv_practice_point_num)).setText("" + result.wrapper.totalTags);
                    ((TextView) view.findViewById(R.id.tv_practice_point_num_this_time)).setText("" + result.wrapper.graspTags);
                    // Chips are rebuilt only when the report has at least one point. Existing
                    // children are removed first, so repeated reports do not stack duplicates;
                    // with no points, the container keeps its current children.
                    if (result.wrapper.tagList != null && result.wrapper.tagList.size() > 0) {
                        layout.removeAllViews();
                        for (M_Point point : result.wrapper.tagList) {
                            TextView tv = new TextView(context);
                            // Padding and margins here are in pixels, not dp: 20 left and right
                            // and 10 top and bottom inside each chip, with 10 on each side and
                            // below between chips.
                            tv.setPadding(20, 10, 20, 10);
                            //生成一个设置View参数的对象进行设置
                            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(10, 0, 10, 10);
                            tv.setLayoutParams(params);
                            tv.setText(point.tName);
                            tv.setTextColor(Color.parseColor("#007eff"));
                            tv.setBackground(context.getDrawable(R.drawable.bg_round_stroke_blue2));
                            layout.addView(tv);
                        }
                    }
                    // Copies the report counts into the tracking map under fixed keys; exerciseId
                    // is read from the Builder when the callback runs.
                    HashMap<String, Object> param = new HashMap<>();
                    param.put("exerciseId", exerciseId);
                    param.put("exerciseKpCount", result.wrapper.totalTags);
                    param.put("masteredKpCount", result.wrapper.graspTags);
                    param.put("exerciseQuestionCount", result.wrapper.totalNum);
                    param.put("exerciseRightQuestionCount", result.wrapper.rightNum);

                    // Both callbacks are empty, so neither the result of this call nor a failure
                    // changes the dialog. The class id is passed before the unit id, the reverse
                    // of setUCId's order.
                    Api.ready().BJDotPractice("1800112", param, cclId, unitId, new ReqCallBack<RE_Result>() {
                        @Override
                        public void onReqSuccess(RE_Result result) {

                        }

                        @Override
                        public void onReqFailed(String errorMsg) {

                        }
                    });

                }

                @Override
                public void onReqFailed(String errorMsg) {
                }
            });
            btnClose = (TextView) view.findViewById(R.id.btn_close);

            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The click only forwards the dialog and BUTTON_NEGATIVE; dismissing is up to the
            // listener, which must be set before the button is clicked.
            btnClose.setOnClickListener(v -> negativeListener.onClick(dialog, Dialog.BUTTON_NEGATIVE));
            return dialog;
        }
    }

}
