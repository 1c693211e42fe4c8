/*
 * Builds the teacher side drawer from the same layout as the student drawer, showing only the name
 * and avatar, with a Home item and a Settings item. Taps on the drawer button and on items go to
 * the host through LeftNavigationFragment's listener interface. There are no bus subscriptions and
 * no class switching, so no state is shared beyond the checked item views.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.LeftNavigationItemView;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class LeftNavigationTeacherFragment extends Fragment implements View.OnClickListener, LeftNavigationItemView.NavigationItemViewListener {
    private LeftNavigationFragment.OnLeftNavigationFragmentListener mListener;
    private LinearLayout navigationItemsView;
    private ImageView ivAvatar;
    private TextView tvName;
    private TextView tvClass;

    public LeftNavigationTeacherFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left_navigation, container, false);
        View ivDraw = view.findViewById(R.id.iv_draw);
        ivDraw.setOnClickListener(this);
        ivAvatar = (ImageView) view.findViewById(R.id.iv_avatar);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvClass = (TextView) view.findViewById(R.id.tv_class);
        navigationItemsView = (LinearLayout) view.findViewById(R.id.navigation_items);

        // The class label is hidden here, even though resetUserData still fills its text.
        tvClass.setVisibility(View.GONE);
        resetUserData();
        addNavigationItem("主页", R.mipmap.ic_index_control_n, R.mipmap.ic_index_control_p, 0, true);
        // Settings uses index 4 here, where the student drawer uses 5.
        addSettingNavigationItem("设置", R.mipmap.ic_index_setting_n, R.mipmap.ic_index_setting_p, 4);

        //不显示
        View protect = view.findViewById(R.id.ll_protect);
        // The eye-protection row is removed from the layout, so its dialog can't be opened from
        // this drawer.
        protect.setVisibility(View.GONE);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the shared listener interface makes attach throw a
        // RuntimeException.
        if (context instanceof LeftNavigationFragment.OnLeftNavigationFragmentListener) {
            mListener = (LeftNavigationFragment.OnLeftNavigationFragmentListener) context;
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_draw:
                // No open or closed state is tracked; every tap is passed straight to the host.
                mListener.onDrawClick();
                break;
        }
    }

    /**
     * The index doubles as the child position. Only -1 skips selection, and that value is still
     * forwarded with the primary flag.
     */
    public void intoItem(int index, boolean primary) {
        for (int i = 0; i < navigationItemsView.getChildCount(); i++) {
            View child = navigationItemsView.getChildAt(i);
            if (child instanceof LeftNavigationItemView) {
                ((LeftNavigationItemView) child).setChecked(false);
            }
        }
        if (index != -1) {
            ((LeftNavigationItemView) navigationItemsView.getChildAt(index)).setChecked(true);
        }
        mListener.onItemClick(index, primary);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void resetUserData() {
        M_User user = XLLoginHelper.getInstance().getLoginInfo().getUser();
        if (user != null) {
            tvName.setText(user.getUsername());
            tvClass.setText(user.getClassName());
            ImageManager.bindImage(ivAvatar, user.getUserhead(), ImageManager.getCommonProvider().getCircleAvatarOption());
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

        // Items go in before the layout's last two children, keeping the order they were added in.
        navigationItemsView.addView(child, navigationItemsView.getChildCount() - 2);
    }

    private void addSettingNavigationItem(String text, int iconRes, int checkedIconRes, int index) {
        LeftNavigationItemView child = new LeftNavigationItemView(getActivity());
        child.setIcon(iconRes)
                .setCheckedIcon(checkedIconRes)
                .setText(text)
                .setIndex(index)
                .setListener(this);
        // Appended after all children, so Settings sits at the bottom and starts unchecked.
        navigationItemsView.addView(child);
    }

    @Override
    public void onClick(LeftNavigationItemView v) {
        for (int i = 0; i < navigationItemsView.getChildCount(); i++) {
            View child = navigationItemsView.getChildAt(i);
            if (child instanceof LeftNavigationItemView) {
                ((LeftNavigationItemView) child).setChecked(false);
            }
        }
        v.setChecked(true);
        mListener.onItemClick(v.index, false);
    }
}
