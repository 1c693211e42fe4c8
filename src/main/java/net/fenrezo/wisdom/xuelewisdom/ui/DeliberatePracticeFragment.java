/*
 * Shows the knowledge points of one unit, or of the unit found from a ccl id, and lets the user
 * read a point's analysis and then start practising it. Each onResume asks Api.unitTags for the
 * point list and fills the adapter. The ids that reply returns (exercise id, unit id) are stored
 * in fields and reused by the analysis record and the question request. When a question arrives,
 * the host activity is handed the question through OnStartListener. From the first start request
 * on, the end button and the back key open an exit confirmation instead of leaving at once.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_DP_Question;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Point;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_DP_Question;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_Point;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.PointDeliberatePracticeRecyclerViewAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.DeliberatePracticeAnalyseDialog;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.DeliberatePracticeEndDialog;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;

/**
 * 功能描述 : 刻意练习
 */
public class DeliberatePracticeFragment extends Fragment implements PointDeliberatePracticeRecyclerViewAdapter.OnListFragmentInteractionListener {

    /**
     * Holds the point list from the latest unitTags reply; the positions passed to onAnalyse and
     * onStart index into it.
     */
    private PointDeliberatePracticeRecyclerViewAdapter mDeliberatePracticeRecyclerViewAdapter;
    /**
     * Set in onAttach and cleared in onDetach.
     */
    private OnStartListener mListener;
    private TextView tvEnd;
    /**
     * Seeded from the arguments, then replaced by the unit id in each unitTags reply.
     */
    private String mUnitId;
    private String mUnitName;
    private String mCclId;
    /**
     * Null until the first unitTags reply, so the first request sends no exercise id; later
     * requests and the end dialog use the stored value.
     */
    private String mExerciseId;

    /**
     * Argument keys; each newInstance fills only the keys of its own mode.
     */
    private static final String UNIT_ID = "UNIT_ID";
    private static final String UNIT_NAME = "UNIT_NAME";
    private static final String CCL_ID = "CCL_ID";
    /**
     * Becomes true as soon as a question is requested and decides whether leaving needs
     * confirmation; nothing shown sets it back to false except onCreate.
     */
    private boolean isStart;

    /**
     * Kept across view recreation so the list and its listeners are built only once.
     */
    private View rootView;

    /**
     * A single progress dialog, reused by displayLoadingDlg while it is showing.
     */
    private ProgressDialog mPprogressDlg;

    public DeliberatePracticeFragment() {
        // Required empty public constructor
    }

    /**
     * Unit mode: no ccl id is stored, so onResume queries by unit id.
     */
    public static DeliberatePracticeFragment newInstance(String unitId, String unitName) {
        DeliberatePracticeFragment fragment = new DeliberatePracticeFragment();
        Bundle args = new Bundle();
        args.putString(UNIT_ID, unitId);
        args.putString(UNIT_NAME, unitName);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ccl mode: the unit id and name stay empty until the unitTags reply supplies them.
     */
    public static DeliberatePracticeFragment newInstance(String cclId) {
        DeliberatePracticeFragment fragment = new DeliberatePracticeFragment();
        Bundle args = new Bundle();
        args.putString(CCL_ID, cclId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The "" defaults keep missing keys empty rather than null, which is what the
        // TextUtils.isEmpty mode check in onResume relies on.
        if (getArguments() != null) {
            mUnitId = getArguments().getString(UNIT_ID, "");
            mUnitName = getArguments().getString(UNIT_NAME, "");
            mCclId = getArguments().getString(CCL_ID, "");
            isStart = false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view can have only one parent, so the cached root must be removed from its old
        // container before it is returned again; otherwise adding it would throw.
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        } else {
            rootView = inflater.inflate(R.layout.fragment_deliberate_practice, container, false);

            Context context = rootView.getContext();
            RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_point);

            // Before practice starts this simply goes back; after that it asks for confirmation
            // first.
            rootView.findViewById(R.id.btn_end).setOnClickListener(view -> {
                if (isStart) {
                    showQueExitTip();
                } else {
                    getActivity().onBackPressed();
                }
            });

            TextView tvPoint = (TextView) rootView.findViewById(R.id.tv_point);
            tvPoint.setText(mUnitName);
            rootView.findViewById(R.id.tv_no_point).setOnClickListener(view -> mListener.onPointBack());

            // Set the adapter
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            mDeliberatePracticeRecyclerViewAdapter = new PointDeliberatePracticeRecyclerViewAdapter();
            // Routes the adapter's item callbacks to onAnalyse and onStart below.
            mDeliberatePracticeRecyclerViewAdapter.btnListener = this;
            recyclerView.setAdapter(mDeliberatePracticeRecyclerViewAdapter);
        }
        return rootView;
    }

    /**
     * Two steps: confirm the exit, then show the end dialog built from the current exercise, unit
     * and ccl ids, whose negative button returns to the host through onPointBack.
     */
    private void showQueExitTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("提示");
        builder.setMessage("是否退出本课练习");
        builder.setPositiveButton("退出练习", (dialog, which) -> {
            dialog.dismiss();
            DeliberatePracticeEndDialog dialog1 = new DeliberatePracticeEndDialog.Builder(getActivity()).setExerciseId(mExerciseId).setUCId(mUnitId, mCclId).setNegativeButton((dialog2, which1) -> {
                dialog2.dismiss();
                mListener.onPointBack();
            }).create();
            // Because the dialog cannot be cancelled, its button is the only way out, so
            // onPointBack is always reached.
            dialog1.setCancelable(false);
            dialog1.setCanceledOnTouchOutside(false);
            dialog1.show();
        });
        builder.setNegativeButton("继续练习", (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The root must be focusable and focused, or its key listener never receives the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so each press is checked once. Returning true consumes
                // back during practice and keeps the activity from handling it; false leaves
                // normal back handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {

                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (isStart) {
                            showQueExitTip();
                            return true;
                        }
                        return false;
                    } else {
                        return false;
                    }
                }
                return false;
            }

        });
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        // An empty ccl id means unit mode. Both branches call unitTags with the other id left
        // empty and the current exercise id.
        if (TextUtils.isEmpty(mCclId)) {
            //从单元获取label
            Api.ready().unitTags(mUnitId, "", mExerciseId, new ReqCallBack<RE_Point>() {
                @Override
                public void onReqSuccess(RE_Point result) {
                    // These values overwrite the fields so that later getQuestion calls and the
                    // end dialog use the server's ids.
                    mExerciseId = result.wrapper.exerciseId;
                    mUnitId = result.wrapper.unitId;
                    mUnitName = result.wrapper.unitName;
                    // A null or empty list hides the end button and shows the no-point layout
                    // instead of the list.
                    if (result.wrapper.tagList == null || result.wrapper.tagList.size() == 0) {
                        //没有label
                        rootView.findViewById(R.id.btn_end).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.btn_end).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.layout_no_point).setVisibility(View.GONE);
                        // Clearing before addAll makes each resume replace the list rather than
                        // append to it.
                        mDeliberatePracticeRecyclerViewAdapter.clear();
                        mDeliberatePracticeRecyclerViewAdapter.addAll(result.wrapper.tagList);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    // On failure the error message is shown in the no-point tip.
                    rootView.findViewById(R.id.btn_end).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                    TextView tvNoPointTip = (TextView) rootView.findViewById(R.id.tv_no_point_tip);
                    tvNoPointTip.setText(errorMsg);
                }
            });
        } else {
            //从ccl获取label
            Api.ready().unitTags("", mCclId, mExerciseId, new ReqCallBack<RE_Point>() {
                @Override
                public void onReqSuccess(RE_Point result) {
                    mExerciseId = result.wrapper.exerciseId;
                    mUnitId = result.wrapper.unitId;
                    mUnitName = result.wrapper.unitName;
                    // In ccl mode the title is only known from the reply, because no unit name was
                    // passed in.
                    TextView tvPoint = (TextView) rootView.findViewById(R.id.tv_point);
                    tvPoint.setText(result.wrapper.unitName);
                    if (result.wrapper.tagList == null || result.wrapper.tagList.size() == 0) {
                        //没有label
                        rootView.findViewById(R.id.btn_end).setVisibility(View.GONE);
                        rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                    } else {
                        rootView.findViewById(R.id.btn_end).setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.layout_no_point).setVisibility(View.GONE);
                        mDeliberatePracticeRecyclerViewAdapter.clear();
                        mDeliberatePracticeRecyclerViewAdapter.addAll(result.wrapper.tagList);
                    }
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    rootView.findViewById(R.id.btn_end).setVisibility(View.GONE);
                    rootView.findViewById(R.id.layout_no_point).setVisibility(View.VISIBLE);
                    TextView tvNoPointTip = (TextView) rootView.findViewById(R.id.tv_no_point_tip);
                    tvNoPointTip.setText(errorMsg);
                }
            });

        }
        super.onResume();
    }


    @Override
    public void onAnalyse(M_Point point, int position) {
        // Sends a record with the point's tId and kmd and ignores the outcome. The analysis dialog
        // opens at once, without waiting for that reply.
        HashMap<String, Object> params = new HashMap<>();
        params.put("kpid", point.tId);
        params.put("kmd", point.kmd);
        Api.ready().BJDotPractice("1800109", params, mCclId, mUnitId, new ReqCallBack<RE_Result>() {
            @Override
            public void onReqFailed(String errorMsg) {

            }

            @Override
            public void onReqSuccess(RE_Result result) {

            }
        });
        new DeliberatePracticeAnalyseDialog.Builder(getActivity())
                .setTitleAndAnalyse(point.tName, point.tDescription)
                .setNegativeButton((dialog, which) -> {
                    // Closing the analysis starts practice on the same point at the same list
                    // position.
                    onStart(point.tId, point.kmd, position);
                    dialog.dismiss();
                }).create()
                .show();
    }

    @Override
    public void onStart(int tid, float kmd, int position) {
        // isStart is set before the reply arrives, so back is intercepted even if the fetch then
        // fails.
        displayLoadingDlg("正在获取题目");
        isStart = true;
        Api.ready().getQuestion(mExerciseId, kmd, tid, mUnitId, new ReqCallBack<RE_DP_Question>() {
            @Override
            public void onReqSuccess(RE_DP_Question result) {
                dismissLoadingDlg();
                // No question in the reply marks the item noTi and redraws the list. Otherwise the
                // question goes to the host together with that item's tName and timestamp.
                if (result.wrapper == null) {
                    mDeliberatePracticeRecyclerViewAdapter.get(position).noTi = true;
                    mDeliberatePracticeRecyclerViewAdapter.notifyDataSetChanged();
                } else if (mListener != null) {
                    mListener.onStartClick(result.wrapper, kmd, mDeliberatePracticeRecyclerViewAdapter.get(position).tName, mExerciseId, tid, mUnitId, mCclId, mDeliberatePracticeRecyclerViewAdapter.get(position).timestamp);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                dismissLoadingDlg();
                mDeliberatePracticeRecyclerViewAdapter.get(position).noTi = true;
                mDeliberatePracticeRecyclerViewAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnStartListener, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnStartListener) {
            mListener = (OnStartListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnStartListener {
        void onStartClick(M_DP_Question mQuestion, float kmd, String name, String exerciseId, int kpId, String unitId, String cclId, long timestamp);

        void onPointBack();
    }

    /**
     * If the dialog is already showing, only its message changes, so repeated calls do not stack
     * dialogs.
     */
    protected void displayLoadingDlg(String sMsg) {
        if (mPprogressDlg != null && mPprogressDlg.isShowing()) {
            mPprogressDlg.setMessage(sMsg);
        } else {
            mPprogressDlg = new ProgressDialog(getActivity());
            mPprogressDlg.setMessage(sMsg);
            mPprogressDlg.setIndeterminate(true);
            mPprogressDlg.show();
        }
    }

    protected void dismissLoadingDlg() {
        // cancel can throw IllegalArgumentException when the dialog's window is no longer
        // attached. It is swallowed so that a reply arriving after the activity is gone does not
        // crash.
        try {
            if (mPprogressDlg != null && mPprogressDlg.isShowing()) {
                mPprogressDlg.cancel();
            }
        } catch (IllegalArgumentException e) {

        }
    }
}
