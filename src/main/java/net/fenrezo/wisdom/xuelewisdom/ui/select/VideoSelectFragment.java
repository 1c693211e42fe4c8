/*
 * Video page of the picker: the add tile starts a recording and an item tap plays that video. When
 * a recording returns successfully, the new file is joined to the host's shared selection, added
 * to the media store and returned to the host. The recording path survives state saves under its
 * own key, so the result can still be handled after recreation.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import net.fenrezo.commons.common.DoAction;
import net.fenrezo.commons.resourceselect.adapter.ResourceSelectAdapter;
import net.fenrezo.commons.resourceselect.model.ResourceItem;
import net.fenrezo.commons.tools.MediaUtils;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.XLVideoActivity;

public class VideoSelectFragment extends BaseResourceSelectFragment {

    /**
     * Request code 2, distinct from the image page's 1, so each page matches only its own result.
     */
    public static final int OPEN_RECORD_VIDEO = 2;

    private String mVideoName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the recording path that onActivityResult turns into a file.
            mVideoName = savedInstanceState.getString("video_name");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("video_name", mVideoName);
    }

    /**
     * Unlike the image page, there is no variant here that sets noCamera.
     */
    public static VideoSelectFragment newInstance(int pageMaxCount, int maxCount) {
        VideoSelectFragment fragment = new VideoSelectFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM_MAX_COUNT", maxCount);
        args.putInt("PARAM_PAGE_MAX_COUNT", pageMaxCount);
        fragment.setArguments(args);
        fragment.mTabName = "视频";
        return fragment;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Type 2 is passed to the fetcher and adapter in place of the base's 1, together with the
        // video limit text.
        mFileType = 2;
        mToastStr = "已达到视频选择数量上限";
    }

    @Override
    public void onAddClick(ResourceSelectAdapter.ViewHolder holder) {
        // Same two limits as onSelectClick; the returned path is kept for onActivityResult.
        if (mParentListener.getSelectedCount() < mMaxCount && mSelectedList.size() < mPageMaxCount) {
            mVideoName = DoAction.tryTakeVideo(this, holder.itemView, OPEN_RECORD_VIDEO);
        } else {
            ToastUtil.shortShow(getContext(),
                    String.format(Locale.getDefault(), "已达到资源选择数量上限", mMaxCount));
        }
    }

    @Override
    public void onItemClick(ResourceSelectAdapter.ViewHolder holder, int position, ResourceItem item) {
        // Plays the tapped video directly instead of opening a preview list.
        XLVideoActivity.configPlayer(getActivity()).play(item.sourcePath);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs after the base has applied noCamera, so the preview button is hidden in every case.
        mTvPreview.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_preview) {
            // Plays only the first pick on this page.
            XLVideoActivity.configPlayer(getActivity()).play(mSelectedList.get(0).sourcePath);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled recordings are ignored.
        if (requestCode == OPEN_RECORD_VIDEO && resultCode == Activity.RESULT_OK) {
            // 将新增视频和已选资源合并
            File videoFile = new File(mVideoName);
            ArrayList<ResourceItem> retList = new ArrayList<>();
            // A new list holding the shared picks followed by the new video, so the host's list is
            // not modified.
            retList.addAll(mParentListener.getSelectedList());
            ResourceItem item = new ResourceItem();
            item.sourcePath = videoFile.getPath();
            retList.add(item);
            // Registers the recording in the media store before the result goes to the host.
            MediaUtils.insertToMediaStore(getContext(), videoFile);
            mParentListener.setResultAndFinish(retList);
        }
    }
}
