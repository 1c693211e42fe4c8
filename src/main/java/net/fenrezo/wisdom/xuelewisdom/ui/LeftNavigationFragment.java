/*
 * Builds the student side drawer: a header with the user's name, class, avatar, optional school,
 * eye-protection timer and review-count badge, above a column of LeftNavigationItemView entries.
 * Item taps and drawer-button taps go to the host activity through
 * OnLeftNavigationFragmentListener, which the host must implement. Bus subscriptions, made in
 * onCreate and released in onDestroy, update the badge, the timer and the visibility of the
 * class-only items. When the logged-in user has two or more classes, a list lets them switch
 * class. Switching rewrites the shared user object, rejoins over TCP and reopens the home item.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.fenrezo.commons.config.ConfigManager;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Class;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.event.EyeCountEvent;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.event.ReviewCountEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.MultiClassAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.EyeProtectSwitchDialog;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.LeftNavigationItemView;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class LeftNavigationFragment extends Fragment implements View.OnClickListener, LeftNavigationItemView.NavigationItemViewListener {
    private OnLeftNavigationFragmentListener mListener;
    /**
     * Flipped on every drawer-button tap and reset to false each time the view is created.
     */
    private boolean drawOpen;
    /**
     * Holds the item views. A child's position in this layout doubles as the index that intoItem
     * and showHideNavigationItem use to address it.
     */
    private LinearLayout navigationItemsView;
    private RecyclerView rvClassList;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvClass;
    private TextView tvSchool;
    private TextView tvEyeProtectTime;

    private TextView tvReviewCount;
    private LinearLayout layoutReviewCount;

    public LeftNavigationFragment() {
    }

    private MultiClassAdapter mMultiClassAdapter;
    /**
     * Every class of the user except the current one, so the list shows only classes the user can
     * switch to.
     */
    private ArrayList<M_Class> classList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false inflates without attaching; the fragment manager attaches the returned
        // view.
        View view = inflater.inflate(R.layout.fragment_left_navigation, container, false);
        View ivDraw = view.findViewById(R.id.iv_draw);
        ivDraw.setOnClickListener(this);
        drawOpen = false;

        rvClassList = (RecyclerView) view.findViewById(R.id.rv_class_list);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvClass = (TextView) view.findViewById(R.id.tv_class);
        tvSchool = (TextView) view.findViewById(R.id.tv_school);
        tvEyeProtectTime = (TextView) view.findViewById(R.id.tv_eye_protect_time);
        tvReviewCount = (TextView) view.findViewById(R.id.tv_review_count);
        layoutReviewCount = (LinearLayout) view.findViewById(R.id.layout_review_count);

        navigationItemsView = (LinearLayout) view.findViewById(R.id.navigation_items);
        resetUserData();
        // The index given here is what the host receives on a tap. Home starts checked.
        addNavigationItem("主页", R.mipmap.ic_index_home_n, R.mipmap.ic_index_home_p, 0, true);
        addNavigationItem("作业", R.mipmap.ic_index_homework_n, R.mipmap.ic_index_homework_p, 1, false);
        addNavigationItem("课堂资源", R.mipmap.ic_index_resource_n, R.mipmap.ic_index_resource_p, 2, false);
        addNavigationItem("随堂反馈", R.mipmap.ic_index_feedback_n, R.mipmap.ic_index_feedback_p, 3, false);
        int padCoachLicense = XLLoginHelper.getInstance().getLoginInfo().getUser().padCoachLicense;
        // A license of 0 leaves out both the index 4 and index 6 items.
        if (padCoachLicense != 0) {
            addNavigationItem("课中堂堂清", R.mipmap.ic_index_deliberate_practice_n, R.mipmap.ic_index_deliberate_practice_p, 4, false);
            addNavigationItem("笔记", R.mipmap.ic_index_note_n, R.mipmap.ic_index_note_p, 6, false);
        }

        // Settings is appended after everything else, so it stays at the very bottom of the
        // layout.
        addSettingNavigationItem("设置", R.mipmap.ic_index_setting_n, R.mipmap.ic_index_setting_p, 5);

        //默认隐藏
        showHideNavigationItem(false, 1, 3);

        //眼睛保护
        view.findViewById(R.id.ll_protect).setOnClickListener(v -> new EyeProtectSwitchDialog(getContext()).show());
        // Index -1 unchecks every item without selecting one, and is still forwarded to the host
        // with force true.
        view.findViewById(R.id.layout_review_count).setOnClickListener(v -> intoItem(-1, true));
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscriptions last for the whole fragment instance, from onCreate until onDestroy, not
        // just for the view's lifetime.
        registerObservable();
    }

    private void resetUserData() {
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        if (user != null) {
            tvName.setText(user.getUsername());
            tvClass.setText(user.getClassName());
            ImageManager.bindImage(ivAvatar, user.getUserhead(), ImageManager.getCommonProvider().getCircleAvatarOption());
            if (ConfigManager.ISANHUI) {
                tvSchool.setText(user.getRelativename());
                tvSchool.setVisibility(View.VISIBLE);
            }
        }
        // The class dropdown is wired only with two or more classes. Otherwise tvClass stays a
        // plain label with no click handling.
        if (user.studentClassInfos != null && user.studentClassInfos.size() > 1) {
            //显示下拉
            classList = new ArrayList<>();
            // Example: the user has classes A, B and C, and B is current, so the list shows A and
            // C.
            filterCurrentClass(user);
            tvClass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_change_class_down, 0);
            mMultiClassAdapter = new MultiClassAdapter(classList);
            rvClassList.setAdapter(mMultiClassAdapter);
            rvClassList.setLayoutManager(new LinearLayoutManager(getContext()));
            // The list is rebuilt after setClass has changed the current id, so the old class
            // reappears in it and the chosen one drops out. The item column is then shown again
            // and home is opened with force.
            mMultiClassAdapter.setOnItemClickListener((adapter, view, object, position) -> {
                setClass(object);
                filterCurrentClass(user);
                navigationItemsView.setVisibility(View.VISIBLE);
                tvClass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_change_class_down, 0);
                mMultiClassAdapter.notifyDataSetChanged();
                tvClass.setText(user.getClassName());
                intoItem(0, true);
            });
            // Tapping the class label toggles the item column between shown and gone and swaps the
            // arrow icon to match.
            tvClass.setOnClickListener(v -> {
                if (navigationItemsView.getVisibility() == View.GONE) {
                    navigationItemsView.setVisibility(View.VISIBLE);
                    tvClass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_change_class_down, 0);
                } else {
                    navigationItemsView.setVisibility(View.GONE);
                    tvClass.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.ic_change_class_up, 0);

                }
            });
        }
    }

    /**
     * Copies every class and then removes the first one whose classId equals the user's current
     * id. Each entry's classId must be non-null for the equals call.
     */
    private void filterCurrentClass(M_User user) {
        classList.clear();
        classList.addAll(user.studentClassInfos);
        for (M_Class mc : classList) {
            if (mc.classId.equals(user.getClassId())) {
                classList.remove(mc);
                // Leaving the loop right after remove keeps the for-each iterator from advancing
                // over a list that was just modified.
                break;
            }
        }
    }

    /**
     * Changes the login user object in place, so every later reader of XLLoginHelper sees the new
     * class. joinClass runs after the id and name are updated.
     */
    private void setClass(M_Class object) {
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        user.setClassId(object.classId);
        user.setClassName(object.className);
        RemoteTcpClient.getInstance(getActivity()).joinClass();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the listener fails immediately with a
        // RuntimeException.
        if (context instanceof OnLeftNavigationFragmentListener) {
            mListener = (OnLeftNavigationFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached host is not called; intoItem returns early while this is null.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_draw:
                // The item column is re-shown only on taps where the flag was already true, which
                // is every second tap counting from the second.
                if (drawOpen) {
                    navigationItemsView.setVisibility(View.VISIBLE);
                }
                drawOpen = !drawOpen;
                mListener.onDrawClick();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

    /**
     * All three observables are assigned together in `registerObservable`, so checking the
     * push-share one covers them all.
     */
    private void unRegisterObservable() {
        // All three observables are registered together, so checking one of them covers the other
        // two.
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);

            RxBusManager.getInstance().unregister(ReviewCountEvent.class.getName(), mReviewCountEventObservable);

            RxBusManager.getInstance().unregister(EyeCountEvent.class.getName(), mEyeCountEventObservable);

        }
    }

    private Observable<PushShareEvent> mPushShareEventObservable;

    private Observable<ReviewCountEvent> mReviewCountEventObservable;

    private Observable<EyeCountEvent> mEyeCountEventObservable;

    /**
     * Each stream buffers up to 1000 pending events and delivers them on the main thread, because
     * every handler changes views.
     */
    private void registerObservable() {
        mReviewCountEventObservable = RxBusManager.getInstance().register(ReviewCountEvent.class.getName(), ReviewCountEvent.class);
        mReviewCountEventObservable.onBackpressureBuffer(1000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reviewCountEvent -> {
                    // A count of zero or below hides the badge, but its text is still updated. For
                    // example, 3 shows the badge with "3".
                    if (reviewCountEvent.reviewCount > 0) {
                        layoutReviewCount.setVisibility(View.VISIBLE);
                    } else {
                        layoutReviewCount.setVisibility(View.GONE);
                    }
                    tvReviewCount.setText(reviewCountEvent.reviewCount + "");
                });


        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        mPushShareEventObservable.onBackpressureBuffer(1000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<PushShareEvent>() {
                    @Override
                    public void call(PushShareEvent pushShareEvent) {
                        // Only state 1 acts; any other value is ignored.
                        if (pushShareEvent.mChangeState == 1) {
                            // Outside class, child positions 1 to 3 are hidden again. Inside
                            // class, they are shown.
                            if (!ReceiveMsgHelper.getInstance().isInClass()) {
                                showHideNavigationItem(false, 1, 3);
                                for (int i = 0; i < navigationItemsView.getChildCount(); i++) {
                                    View child = navigationItemsView.getChildAt(i);
                                    if (child instanceof LeftNavigationItemView) {
                                        LeftNavigationItemView NavigationItemView = ((LeftNavigationItemView) child);
                                        // If the checked item is index 4 or 6, the handler returns
                                        // and the user stays on that page. Those items lie outside
                                        // the hidden range 1 to 3.
                                        if (NavigationItemView.isChecked && (NavigationItemView.index == 4 || NavigationItemView.index == 6)) {
                                            //课中堂堂清或者笔记
                                            return;
                                        }
                                    }
                                }
                                //不在课堂上，回到主页
                                intoItem(0, true);
                            } else {
                                showHideNavigationItem(true, 1, 3);
                            }
                        }
                    }
                });

        mEyeCountEventObservable = RxBusManager.getInstance().register(EyeCountEvent.class.getName(), EyeCountEvent.class);
        mEyeCountEventObservable.onBackpressureBuffer(1000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(eyeCountEvent -> {
                    tvEyeProtectTime.setText(eyeCountEvent.minute + "分钟");
                    // Minutes of 90 or more get the first colour, 45 to 89 the second, and
                    // anything below 45 white. For example, 60 minutes gives "#ff9933".
                    if (eyeCountEvent.minute >= 90) {
                        tvEyeProtectTime.setTextColor(Color.parseColor("#ff3333"));
                    } else if (eyeCountEvent.minute >= 45) {
                        tvEyeProtectTime.setTextColor(Color.parseColor("#ff9933"));
                    } else {
                        tvEyeProtectTime.setTextColor(Color.parseColor("#ffffff"));
                    }
                });
    }

    @Override
    public void onClick(LeftNavigationItemView v) {
        // Works like a radio group: every item is unchecked, then only the tapped one is checked
        // and its index is sent with force false.
        for (int i = 0; i < navigationItemsView.getChildCount(); i++) {
            View child = navigationItemsView.getChildAt(i);
            if (child instanceof LeftNavigationItemView) {
                ((LeftNavigationItemView) child).setChecked(false);
            }
        }
        v.setChecked(true);
        mListener.onItemClick(v.index, false);
    }

    private void intoWork(String workId) {
        for (int i = 0; i < navigationItemsView.getChildCount(); i++) {
            View child = navigationItemsView.getChildAt(i);
            if (child instanceof LeftNavigationItemView) {
                ((LeftNavigationItemView) child).setChecked(false);
            }
        }
        ((LeftNavigationItemView) navigationItemsView.getChildAt(2)).setChecked(true);

        mListener.onItemClick(1, false);
    }

    /**
     * The index is used directly as the child position. Any negative index skips selection but is
     * still forwarded together with the force flag.
     */
    public void intoItem(int index, boolean force) {
        if (mListener == null) {
            return;
        }
        for (int i = 0; i < navigationItemsView.getChildCount(); i++) {
            View child = navigationItemsView.getChildAt(i);
            if (child instanceof LeftNavigationItemView) {
                ((LeftNavigationItemView) child).setChecked(false);
            }
        }
        if (index >= 0) {
            ((LeftNavigationItemView) navigationItemsView.getChildAt(index)).setChecked(true);
        }
        mListener.onItemClick(index, force);
    }

    public interface OnLeftNavigationFragmentListener {
        void onDrawClick();

        /**
         * The second argument carries the force flag that intoItem passes in; item taps always
         * send false.
         */
        void onItemClick(int index, boolean primary);
    }

    private void showHideNavigationItem(boolean show, int start, int end) {
        // Positions start to end are inclusive. The method does nothing when start is greater than
        // end.
        if (start <= end && start <= navigationItemsView.getChildCount() && end <= navigationItemsView.getChildCount()) {
            for (int i = start; i <= end; i++) {
                navigationItemsView.getChildAt(i).setVisibility(show ? View.VISIBLE : View.GONE);
            }
        }
    }

    private void addNavigationItem(String text, int iconRes, int checkedIconRes, int index, boolean checked) {
        LeftNavigationItemView child = new LeftNavigationItemView(getActivity());
        child.setIcon(iconRes)
                .setCheckedIcon(checkedIconRes)
                .setText(text)
                .setIndex(index)
                .setListener(this)
                .setChecked(checked);
        // Each item is inserted just before the layout's last two children. Items therefore keep
        // the order they were added in, above those two trailing views.
        navigationItemsView.addView(child, navigationItemsView.getChildCount() - 2);
    }

    private void addSettingNavigationItem(String text, int iconRes, int checkedIconRes, int index) {
        LeftNavigationItemView child = new LeftNavigationItemView(getActivity());
        child.setIcon(iconRes)
                .setCheckedIcon(checkedIconRes)
                .setText(text)
                .setIndex(index)
                .setListener(this);
        navigationItemsView.addView(child);
    }
}
