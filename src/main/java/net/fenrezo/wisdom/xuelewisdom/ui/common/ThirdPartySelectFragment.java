/*
 * Shows cloud resources as one tab of the picker and keeps picks within two caps: one for this tab
 * and an overall cap shared with the other tabs. Each click updates both this fragment's own list
 * and the host's shared cloud list, which it reaches through OnFragmentInteractionListener, and
 * then reports the new total to the host. onAttach requires the host to implement that interface.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Locale;

import net.fenrezo.commons.resourceselect.adapter.ResourceSelectAdapter;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.ResourceThirdPartySelectAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.select.BaseResourceSelectFragment;

public class ThirdPartySelectFragment extends BaseResourceSelectFragment implements ResourceThirdPartySelectAdapter.OnItemClickListener {

    /**
     * Host activity, set in onAttach and cleared in onDetach; click handling calls it on every
     * click.
     */
    private OnFragmentInteractionListener mParentListener;

    private ArrayList<M_Resource> mCloudList;
    private ResourceThirdPartySelectAdapter mAdapter;
    /**
     * Picks made in this tab only, used for the per-tab cap and to enable preview; the host's
     * shared list holds the same items alongside others.
     */
    private ArrayList<M_Resource> mSelectedList;

    public ThirdPartySelectFragment() {
        // Empty defaults keep both lists non-null when no arguments are given.
        mCloudList = new ArrayList<>();
        mSelectedList = new ArrayList<>();
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ThirdPartySelectFragment.
     */
    public static ThirdPartySelectFragment newInstance(int pageMaxCount, int maxCount, ArrayList<M_Resource> cloudList) {
        // The cloud list travels in the arguments, so it comes back with a recreated fragment,
        // while the tab label is set directly on the instance.
        ThirdPartySelectFragment fragment = new ThirdPartySelectFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM_MAX_COUNT", maxCount);
        args.putInt("PARAM_PAGE_MAX_COUNT", pageMaxCount);
        args.putSerializable("PARAM_THIRD_PARTY_LIST", cloudList);
        fragment.setArguments(args);
        fragment.mTabName = "云盘";
        return fragment;
    }

    @Override
    protected void initParams() {
        super.initParams();

        if (getArguments() != null) {
            mCloudList = (ArrayList<M_Resource>) getArguments().getSerializable("PARAM_THIRD_PARTY_LIST");
        }

        // Fields inherited from the base fragment: file type 3 marks this tab, and mToastStr is
        // the message shown when the per-tab cap blocks a pick.
        mFileType = 3;

        mToastStr = "已达到云盘资源选择数量上限";
    }

    @Override
    protected void initAdapter() {
        mAdapter = new ResourceThirdPartySelectAdapter(getActivity(), mCloudList);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bindData() {
        mAdapter.setAndRefresh(mCloudList);
        mRvBottomBar.setVisibility(View.GONE);
    }

    @Override
    public void onItemClick(ResourceSelectAdapter.ViewHolder holder, int position, M_Resource item) {

        ArrayList<M_Resource> selectedList = mParentListener.getSelectedCloudList();
        // The adapter has already flipped item.isSelected before calling back, so false means the
        // user just unticked the item and it leaves both lists.
        if (item.isSelected == false) {
            /**
             * 从已选中的列表中移除
             */
            mSelectedList.remove(item);
            selectedList.remove(item);
        } else if (mParentListener.getSelectedCount() < mMaxCount &&
                mSelectedList.size() < mPageMaxCount) {

            /**
             *添加到已选中的列表
             */
            mSelectedList.add(item);
            selectedList.add(item);
        } else {
            // Undoes the adapter's tick when a cap is hit. With a per-tab cap of 3 and an overall
            // cap of 9, a fourth pick here shows mToastStr; with 9 already picked across tabs and
            // only 1 here, the overall-limit message shows instead.
            mAdapter.selectItem(holder, item, false);

            if (mSelectedList.size() >= mPageMaxCount) {
                ToastUtil.shortShow(getContext(), mToastStr);
            } else {
                String maxMsg = String.format(Locale.getDefault(), "已达到资源选择数量上限", mMaxCount);
                ToastUtil.shortShow(getContext(), maxMsg);
            }

        }
        // Preview is enabled only while this tab holds a pick, and the host receives the combined
        // count from all tabs.
        mTvPreview.setEnabled(mSelectedList.size() > 0);
        mParentListener.onSelectedListChange(mParentListener.getSelectedCount(), mMaxCount);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at once when the host lacks the interface, since every click needs the shared list
        // and count.
        if (context instanceof OnFragmentInteractionListener) {
            mParentListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentListener = null;
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Must return the same mutable list on each call, because the fragment edits it in place.
         */
        ArrayList<M_Resource> getSelectedCloudList();
        int getSelectedCount();
        void onSelectedListChange(int selectedCount, int maxCount);
    }

}
