/*
 * Image page of the picker: the add tile takes a photo, an item tap previews that image, and the
 * preview button shows all picks on this page. The photo path survives state saves. When the
 * camera returns successfully, the photo is joined to the host's shared selection, added to the
 * media store and handed to the host as the final result.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.select;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.fenrezo.commons.common.DoAction;
import net.fenrezo.commons.resourceselect.adapter.ResourceSelectAdapter;
import net.fenrezo.commons.resourceselect.model.ResourceItem;
import net.fenrezo.commons.tools.MediaUtils;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.XLImagePreviewActivity;

public class ImageSelectFragment extends BaseResourceSelectFragment {

    public static final int OPEN_TAKE_PHOTO = 1;

    private String mPhotoName;

    /**
     * pageMaxCount caps this page and maxCount the total; both travel in the arguments, so
     * initParams reads them again after recreation.
     */
    public static ImageSelectFragment newInstance(int pageMaxCount, int maxCount) {
        ImageSelectFragment fragment = new ImageSelectFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM_MAX_COUNT", maxCount);
        args.putInt("PARAM_PAGE_MAX_COUNT", pageMaxCount);
        fragment.setArguments(args);
        fragment.mTabName = "图片";
        return fragment;
    }

    /**
     * Same as newInstance but sets noCamera, which hides the preview button and is passed to the
     * adapter.
     */
    public static ImageSelectFragment newInstanceNoCamera(int pageMaxCount, int maxCount) {
        ImageSelectFragment fragment = new ImageSelectFragment();
        Bundle args = new Bundle();
        args.putInt("PARAM_MAX_COUNT", maxCount);
        args.putInt("PARAM_PAGE_MAX_COUNT", pageMaxCount);
        fragment.setArguments(args);
        fragment.mTabName = "图片";
        fragment.noCamera = true;
        return fragment;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // Type 1 and the image limit text used by onSelectClick.
        mFileType = 1;
        mToastStr = "已达到图片选择数量上限";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the photo path so onActivityResult can find the file if the fragment was
        // recreated while the camera was open.
        if (savedInstanceState != null) {
            mPhotoName = savedInstanceState.getString("STATE_PHOTO_NAME");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("STATE_PHOTO_NAME", mPhotoName);
    }

    @Override
    public void onAddClick(ResourceSelectAdapter.ViewHolder holder) {
        // Uses the same two limits as onSelectClick; if the camera cannot be started, the
        // exception is caught and a toast is shown.
        if (mParentListener.getSelectedCount() < mMaxCount && mSelectedList.size() < mPageMaxCount) {
            try {
                // The returned path is kept for onActivityResult.
                mPhotoName = DoAction.tryTakePhoto(this, holder.itemView, OPEN_TAKE_PHOTO);
            } catch (Exception e) {
                ToastUtil.shortShow(getContext(),
                        String.format(Locale.getDefault(), "相机不可用", mMaxCount));
            }

        } else {
            ToastUtil.shortShow(getContext(),
                    String.format(Locale.getDefault(), "已达到资源选择数量上限", mMaxCount));
        }
    }

    @Override
    public void onItemClick(ResourceSelectAdapter.ViewHolder holder, int position, ResourceItem item) {
        // Previews only the tapped image, starting at index 0.
        List<String> dataList = new ArrayList<>();
        dataList.add(item.sourcePath);
        XLImagePreviewActivity.start(getActivity(), dataList, 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tv_preview) {
            List<String> dataList = new ArrayList<>();
            // Collects every pick on this page, in pick order.
            for (ResourceItem item : mSelectedList) {
                dataList.add(item.sourcePath);
            }
            XLImagePreviewActivity.start(getActivity(), dataList, 0);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes and cancelled captures are ignored.
        if (requestCode == OPEN_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            // 将新增图片和已选图片合并
            File photoFile = new File(mPhotoName);
            ArrayList<ResourceItem> retList = new ArrayList<>();
            // The result is a new list with the shared picks first and the new photo last, so the
            // host's list itself is not modified.
            retList.addAll(mParentListener.getSelectedList());
            ResourceItem item = new ResourceItem();
            item.sourcePath = photoFile.getPath();
            retList.add(item);
            // Registers the file so it appears in the device's media store.
            MediaUtils.insertToMediaStore(getContext(), photoFile);
            mParentListener.setResultAndFinish(retList);
        }
    }
}
