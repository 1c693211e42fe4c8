/*
 * Launches a resource picker for local images, videos and cloud items once storage permission is
 * granted, and returns what was picked. The static show helpers pack the limits and any earlier
 * selection into extras through createIntent, and initParams reads the cloud list and cloud limit
 * back on start. getFragment then builds one tab per position. Cloud picks live in
 * mSelectedCloudList, which ThirdPartySelectFragment edits in place through its listener
 * interface, and getSelectedCount adds them to the local picks. When feedback is set, a bus
 * subscription shows a dialog and then closes the screen once a cancel event arrives.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import net.fenrezo.commons.base.XLBaseFragment;
import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.resourceselect.constants.SelectType;
import net.fenrezo.commons.resourceselect.model.ResourceItem;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.select.ImageSelectFragment;
import net.fenrezo.wisdom.xuelewisdom.ui.select.VideoSelectFragment;
import net.fenrezo.wisdom.xuelewisdom.ui.select.XLResourceSelectActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.ResUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class ResourceSelectActivity extends XLResourceSelectActivity implements ThirdPartySelectFragment.OnFragmentInteractionListener {

    /**
     * Cap on cloud items, read from PARAM_THIRD_PARTY_MAX_COUNT, with 9 as the default when that
     * extra is absent.
     */
    private int mCloudMaxCount;

    /**
     * Cloud resources offered in the cloud tab, passed in at launch; every single-type helper
     * passes null here.
     */
    private ArrayList<M_Resource> mCloudList;
    /**
     * Cloud items picked so far. The cloud tab adds and removes entries on this same list object
     * via getSelectedCloudList, so it must not be swapped for a new list once that tab exists.
     */
    private ArrayList<M_Resource> mSelectedCloudList;
    /**
     * Bus stream of PushShareEvent, kept so onDestroy can unregister it; it stays null unless
     * feedback mode registered it.
     */
    private Observable<PushShareEvent> mPushShareEventObservable;
    /**
     * 是否需要拍照
     */
    private boolean hasCamera = true;


    /**
     * One maxCount fills the image, video, cloud and total limits alike, and no cloud list is
     * passed.
     */
    public static void showImageSelect(Activity activity, View view, int requestCode, ArrayList<String> selectedList, int maxCount) {
        ResourceSelectActivity.show(activity, view, requestCode, SelectType.IMAGE, parseList(selectedList), maxCount, maxCount, maxCount, maxCount, null);
    }

    public static void showImageSelectNoCamera(Activity activity, View view, int requestCode, ArrayList<String> selectedList, int maxCount) {
        ResourceSelectActivity.show(activity, view, requestCode, SelectType.IMAGE_NO_CAMERA, parseList(selectedList), maxCount, maxCount, maxCount, maxCount, null);
    }

    public static void showImageSelectNoCameraForFeedBack(Activity activity, View view, int requestCode, ArrayList<String> selectedList, int maxCount) {
        ResourceSelectActivity.show(activity, view, requestCode, SelectType.IMAGE_NO_CAMERA, parseList(selectedList), maxCount, maxCount, maxCount, maxCount, null);
    }

    public static void showVideoSelect(Activity activity, View view, int requestCode, ArrayList<String> selectedList, int maxCount) {
        ResourceSelectActivity.show(activity, view, requestCode, SelectType.VIDEO, parseList(selectedList), maxCount, maxCount, maxCount, maxCount, null);
    }

    /**
     * Images and videos get their own caps, while totalMaxCount serves as both the cloud cap and
     * the overall cap.
     */
    public static void showImageAndVideoSelect(Activity activity, View view, int requestCode, ArrayList<String> selectedList, int imageMaxCount, int videoMaxCount, int totalMaxCount) {
        ResourceSelectActivity.show(activity, view, requestCode, SelectType.IMAGE_AND_VIDEO, parseList(selectedList), imageMaxCount, videoMaxCount, totalMaxCount, totalMaxCount, null);
    }


    /**
     * Nothing is launched when permission is denied; the callback just returns. This Activity
     * variant passes true for PARAM_FEEDBACK.
     */
    public static void show(final Activity activity, final View view, final int requestCode, final SelectType selectType, final ArrayList<ResourceItem> selectedList, final int imageMaxCount, final int videoMaxCount, final int cloudMaxCount, final int totalMaxCount, final ArrayList<M_Resource> cloudList) {
        XLPermissionHelper.requestStoragePermission(view, new XLPermissionHelper.IPermissionCallBack() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    Intent intent = createIntent(activity, selectType, selectedList, imageMaxCount, videoMaxCount, cloudMaxCount, totalMaxCount, cloudList, true);
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * Works like the Activity variant, but the result goes to the fragment's onActivityResult and
     * PARAM_FEEDBACK is false.
     */
    public static void show(final Fragment fragment, final View view, final int requestCode, final SelectType selectType, final ArrayList<ResourceItem> selectedList, final int imageMaxCount, final int videoMaxCount, final int cloudMaxCount, final int totalMaxCount, final ArrayList<M_Resource> cloudList) {
        XLPermissionHelper.requestStoragePermission(view, new XLPermissionHelper.IPermissionCallBack() {
            @Override
            public void onResult(boolean isGranted) {
                if (isGranted) {
                    Intent intent = createIntent(fragment.getContext(), selectType, selectedList, imageMaxCount, videoMaxCount, cloudMaxCount, totalMaxCount, cloudList, false);
                    fragment.startActivityForResult(intent, requestCode);
                }
            }
        });
    }

    /**
     * Packs every launch setting into extras. imageType is the SelectType stored under
     * PARAM_SELECT_TYPE, and selectedList carries the earlier picks.
     */
    private static Intent createIntent(Context context, final SelectType imageType, final ArrayList<ResourceItem> selectedList, final int imageMaxCount, final int videoMaxCount, final int cloudMaxCount, final int totalMaxCount, ArrayList<M_Resource> cloudList, boolean isFeedBack) {
        Intent intent = new Intent(context, ResourceSelectActivity.class);
        intent.putExtra("PARAM_MAX_COUNT", totalMaxCount);
        intent.putExtra("PARAM_IMAGE_MAX_COUNT", imageMaxCount);
        intent.putExtra("PARAM_VIDEO_MAX_COUNT", videoMaxCount);
        intent.putExtra("PARAM_THIRD_PARTY_MAX_COUNT", cloudMaxCount);
        intent.putExtra("PARAM_SELECT_TYPE", imageType);
        intent.putExtra("PARAM_THIRD_PARTY_LIST", cloudList);
        intent.putExtra("PARAM_FEEDBACK", isFeedBack);
        intent.putExtra("PARAM_SELECTED_LIST", selectedList);

        return intent;
    }

    @Override
    protected void initParams() {
        super.initParams();
        // The cast matches what createIntent stores under this key; a launch without a cloud list
        // leaves this null.
        mCloudList = (ArrayList<M_Resource>) getIntent().getSerializableExtra("PARAM_THIRD_PARTY_LIST");
        mCloudMaxCount = getIntent().getIntExtra("PARAM_THIRD_PARTY_MAX_COUNT", 9);
        // Created only when absent, so an existing list object is kept.
        if (mSelectedCloudList == null) {
            mSelectedCloudList = new ArrayList<>();
        }

        // The cancel listener exists only in feedback mode, which is why unRegisterObservable
        // checks for null.
        if (feedback) {
            registerObservable();
        }

    }

    private void unRegisterObservable() {
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
        }
    }

    private void registerObservable() {
        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(),
                PushShareEvent.class);
        // Up to 1000 events are buffered while the main thread lags. Delivery moves to the main
        // thread because the dialog is built there. Only an event with mChangeState 0 that reports
        // cancelled feedback opens the exit tip.
        mPushShareEventObservable.onBackpressureBuffer(1000L)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pushShareEvent -> {
                    if (pushShareEvent.mChangeState == 0 && pushShareEvent.isCancelFeedBack()) {
                        showExitTip();
                    }
                });
    }


    private void showExitTip() {
        // Back presses and outside touches cannot dismiss the dialog, so the user must press the
        // confirm button, which closes the picker without setting a result.
        AlertDialog.Builder builder = new AlertDialog.Builder(ResourceSelectActivity.this);
        builder.setTitle("提示");
        builder.setCancelable(false);
        builder.setMessage("老师已取消本次随堂反馈");
        builder.setPositiveButton("确定", (dialogInterface, which) -> {
            dialogInterface.dismiss();
            finish();
        });
        builder.show();
    }

    @Override
    protected void onDestroy() {
        // Taking the stream off the bus before teardown keeps events from reaching a destroyed
        // activity.
        unRegisterObservable();
        super.onDestroy();
    }

    //重写，用于增加第三方
    @Override
    protected XLBaseFragment getFragment(int position, SelectType selectType) {
        // Position 0 follows the select type, while positions 1 and 2 are fixed to video and
        // cloud. For IMAGE_AND_VIDEO, position 0 falls to the image branch and position 1 gives
        // the video tab. Any other case yields an image tab, without camera only for
        // IMAGE_NO_CAMERA.
        if ((position == 0 && selectType == SelectType.VIDEO) || position == 1) {
            return VideoSelectFragment.newInstance(mVideoMaxCount, mMaxCount);
        } else if ((position == 0 && selectType == SelectType.THIRD_PARTY) || position == 2) {
            return ThirdPartySelectFragment.newInstance(mCloudMaxCount, mMaxCount, mCloudList);
        } else {
            if (selectType == SelectType.IMAGE_NO_CAMERA) {
                return ImageSelectFragment.newInstanceNoCamera(mImageMaxCount, mMaxCount);
            } else {
                return ImageSelectFragment.newInstance(mImageMaxCount, mMaxCount);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The left title icon closes with no result; the right title text submits through the
        // no-argument setResultAndFinish.
        switch (v.getId()) {
            case R.id.title_left_image:
                finish();
                break;
            case R.id.title_right_text:
                setResultAndFinish();
                break;
        }
    }


    @Override
    public void setResultAndFinish(ArrayList<ResourceItem> selectedList) {
        // For THIRD_PARTY and ALL this returns mCloudList, the list passed in at launch, under
        // PARAM_SELECTED_LIST in place of the argument; other types defer to the base class.
        if (mSelectType == SelectType.THIRD_PARTY || mSelectType == SelectType.ALL) {
            Intent intent = new Intent();
            intent.putExtra("PARAM_SELECTED_LIST", mCloudList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.setResultAndFinish(selectedList);
        }
    }

    @Override
    public ArrayList<M_Resource> getSelectedCloudList() {
        return mSelectedCloudList;
    }

    @Override
    public int getSelectedCount() {
        // Counts across both sources: 2 local picks and 3 cloud picks give 5, which the cloud tab
        // compares with the overall cap.
        return mSelectedList.size() + mSelectedCloudList.size();
    }

    public void setResultAndFinish() {
        // Local picks are converted to M_Resource by ResUtils and placed ahead of cloud picks in
        // one combined list. Other types return local picks through the base class.
        if (mSelectType == SelectType.THIRD_PARTY || mSelectType == SelectType.ALL) {
            Intent intent = new Intent();
            ArrayList<M_Resource> newList = new ArrayList<>();
            newList.addAll(ResUtils.resItemToMRes(mSelectedList));
            newList.addAll(mSelectedCloudList);
            intent.putExtra("PARAM_SELECTED_LIST", newList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            super.setResultAndFinish(mSelectedList);
        }
    }

}
