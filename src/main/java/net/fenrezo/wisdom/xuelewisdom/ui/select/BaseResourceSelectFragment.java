/*
 * Shows a four-column grid of local media items of one file type, lets the user pick them within
 * two limits, and keeps the picks in step with a selection list owned by the hosting activity.
 * onCreate reads the limits, initViews builds the grid and adapter, and bindData loads the
 * buckets, builds the bucket popup and shows the first bucket's items. Select taps update both
 * this page's list and the host's shared list, then report the new total to the host. Subclasses
 * set the file type and limit text in initParams and handle item, add and preview taps.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.select;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.resourceselect.adapter.ResourceSelectAdapter;
import net.fenrezo.commons.resourceselect.fetcher.ResourceFetcher;
import net.fenrezo.commons.resourceselect.model.ResourceBucket;
import net.fenrezo.commons.resourceselect.model.ResourceItem;
import net.fenrezo.commons.resourceselect.widget.BucketListPopupWindow;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.tool.UIUtils;
import net.fenrezo.wisdom.xuelewisdom.R;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 资源文件选择界面基类
 * 提供添加（如拍照）、选择、预览功能
 */
public class BaseResourceSelectFragment extends XLBaseFragment implements ResourceSelectAdapter.OnItemClickListener {

    /**
     * Set by the factory methods before the fragment is shown; noCamera must be set before
     * initViews, which reads it and passes it to the adapter.
     */
    public String mTabName = "";
    public boolean noCamera = false;

    /**
     * mPageMaxCount caps picks made on this page; mMaxCount caps the total the host reports across
     * all pages.
     */
    protected int mPageMaxCount;
    protected int mMaxCount;
    protected int mFileType = 1;
    protected TextView mTvBucketChoose;
    protected TextView mTvPreview;
    protected View mRvBottomBar;
    protected RecyclerView mRecyclerView;
    protected ResourceSelectAdapter mAdapter;
    protected BucketListPopupWindow mPopupWindow;

    /**
     * Items picked on this page; each is also held in the host's shared list.
     */
    protected ArrayList<ResourceItem> mSelectedList = new ArrayList<>();
    /**
     * Null until the bindData subscriber sets it to the first bucket's items.
     */
    protected List<ResourceItem> mResourceItemList;
    protected List<ResourceBucket> mBucketList;

    /**
     * Shown by onSelectClick when this page's limit is reached; subclasses set it.
     */
    protected String mToastStr;

    /**
     * Set in onAttach and cleared in onDetach, so the selection callbacks depend on the fragment
     * being attached.
     */
    protected OnFragmentInteractionListener mParentListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs in onCreate so the limits and file type are ready before the view is built and data
        // is bound.
        initParams();
    }

    protected void initParams() {
        // Without arguments both limits stay 0, so every pick is refused; with arguments, missing
        // keys default to 9.
        if (getArguments() != null) {
            mMaxCount = getArguments().getInt("PARAM_MAX_COUNT", 9);
            mPageMaxCount = getArguments().getInt("PARAM_PAGE_MAX_COUNT", 9);
        }
        // Subclasses replace this value after calling super.
        mFileType = 1;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_resource_select;
    }

    @Override
    protected void initViews() {
        mRvBottomBar = bindViewWithClick(R.id.rv_bottom_resource_select);
        mTvBucketChoose = (TextView) bindViewWithClick(R.id.tv_bucket_choose);
        mTvPreview = (TextView) bindViewWithClick(R.id.tv_preview);
        if (noCamera) {
            mTvPreview.setVisibility(View.GONE);
        }
        mRecyclerView = (RecyclerView) bindView(R.id.rv_list_resource_select);
        // Four items per row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 4));

        UIUtils.trySetRippleBg(mTvBucketChoose, R.drawable.selector_transparent_gray);

        initAdapter();
    }

    protected void initAdapter() {
        // The item list is still null here; bindData fills the adapter later through
        // setAndRefresh.
        mAdapter = new ResourceSelectAdapter(getActivity(), mResourceItemList, mFileType);
        mAdapter.setOnItemClickListener(this);
        mAdapter.noCamera = noCamera;
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void bindData() {
        final long startTime = System.currentTimeMillis();
        // The bucket fetch runs on the calling thread; only the emission below is scheduled on io
        // and then the main thread.
        mBucketList = ResourceFetcher.getBucketList(getActivity(), mFileType);

        // Builds the bucket popup on the main thread from the whole bucket list; firstOrDefault
        // then passes the first bucket, or null when there is none, to the subscriber.
        Observable.from(mBucketList)
                .subscribeOn(Schedulers.io())
                .onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Action1<ResourceBucket>() {
                    @Override
                    public void call(ResourceBucket resourceBucket) {
                        // The popup height is 65% of the display height, e.g. 1920 px gives 1248
                        // px.
                        mPopupWindow = new BucketListPopupWindow(getActivity(),
                                (int) (getActivity().getWindowManager().getDefaultDisplay().getHeight() * 0.65f),
                                mBucketList,
                                mFileType
                        );
                        mPopupWindow.setBucketSelectedListener(new BucketListPopupWindow.BucketSelectedListener() {
                            @Override
                            public void onBucketSelected(ResourceBucket bucket) {
                                // Picking a bucket swaps the grid's items and the title to that
                                // bucket.
                                mAdapter.setAndRefresh(bucket.imageList);
                                mTvBucketChoose.setText(bucket.bucketName);
                            }
                        });
                    }
                })
                .firstOrDefault(null)
                .subscribe(new Action1<ResourceBucket>() {
                    @Override
                    public void call(ResourceBucket resourceBucket) {
                        // An empty bucket list leaves the grid and title as they were.
                        if (resourceBucket != null)  {
                            mResourceItemList = resourceBucket.imageList;
                            // Marks already-picked items before the adapter refresh, so they show
                            // as selected.
                            filterSelectedResource();
                            mAdapter.setAndRefresh(mResourceItemList);
                            mTvBucketChoose.setText(resourceBucket.bucketName);
                        }
                        Log.i("TIME", "use time: " + (System.currentTimeMillis() - startTime) + " ms");
                    }
                });
    }

    @Override
    public void onItemClick(ResourceSelectAdapter.ViewHolder holder, int position, ResourceItem item) {

    }

    @Override
    public void onAddClick(ResourceSelectAdapter.ViewHolder holder) {

    }

    @Override
    public void onSelectClick(ResourceSelectAdapter.ViewHolder holder, int position, ResourceItem item) {
        // The branch follows item.isSelected: false removes the item from both lists, true tries
        // to add it to both.
        ArrayList<ResourceItem> commonSelectList = mParentListener.getSelectedList();
        if (!item.isSelected) {
            mSelectedList.remove(item);
            commonSelectList.remove(item);
        } else {
            // Both limits must have room. Example: mMaxCount 9, mPageMaxCount 3 and 3 picks on
            // this page, so a fourth is refused even if the host counts only 3 in total. On
            // refusal the adapter mark is reverted, and the page limit toast takes precedence over
            // the total one.
            if (mParentListener.getSelectedCount() < mMaxCount && mSelectedList.size() < mPageMaxCount) {
                mSelectedList.add(item);
                commonSelectList.add(item);
            } else {
                mAdapter.selectItem(holder, item, false);
                if (mSelectedList.size() >= mPageMaxCount) {
                    ToastUtil.shortShow(getContext(), mToastStr);
                } else {
                    ToastUtil.shortShow(getContext(),
                            String.format(Locale.getDefault(), "已达到资源选择数量上限", mMaxCount));
                }
            }
        }

        // Preview is enabled only while this page has picks; the host then receives the new total.
        mTvPreview.setEnabled(mSelectedList.size() > 0);
        mParentListener.onSelectedListChange(mParentListener.getSelectedCount(), mMaxCount);
    }

    protected void filterSelectedResource() {
        // Rebuilds this page's picks by matching the shown items against the host's shared list
        // with contains, which compares by equals; each match is marked and appended to
        // mSelectedList, synchronously on the calling thread.
        mTvPreview.setEnabled(mSelectedList.size() > 0);
        final ArrayList<ResourceItem> commonSelectedList = mParentListener.getSelectedList();
        // With an empty shared list there is nothing to mark, but the preview state above is still
        // updated.
        if (commonSelectedList.size() <= 0) {
            return;
        }
        Observable.from(mResourceItemList)
                .filter(new Func1<ResourceItem, Boolean>() {
                    @Override
                    public Boolean call(ResourceItem item) {
                        return commonSelectedList.contains(item);
                    }
                })
                .subscribe(new Action1<ResourceItem>() {
                    @Override
                    public void call(ResourceItem item) {
                        item.isSelected = true;
                        mSelectedList.add(item);
                    }
                });

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_bucket_choose) {
            // The popup stays null until bindData has emitted a bucket.
            if (mPopupWindow != null) {
                mPopupWindow.showAtLocation(mTvBucketChoose);
            }
        }
    }

    @Override
    public boolean doAction(String actionCode, Object arg) {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener, or attaching fails with a
        // RuntimeException.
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
     * to the activity and potentially other fragments contained in that
     * activity.
     * <p/>
     * See the Android Training lesson <a href=
     * "http://developer.android.com/training/basics/fragments/communicating.html"
     * >Communicating with Other Fragments</a> for more information.
     */
    public interface OnFragmentInteractionListener {

        ArrayList<ResourceItem> getOriginSelectedList();

        ArrayList<ResourceItem> getSelectedList();

        int getSelectedCount();

        void setResultAndFinish(ArrayList<ResourceItem> retList);

        void onSelectedListChange(int selectedCount, int maxCount);
    }
}
