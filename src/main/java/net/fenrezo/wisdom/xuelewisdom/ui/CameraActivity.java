/*
 * Takes a photo with CameraSurfaceView, or picks one from the gallery, and returns its path as
 * PARAM_PATH. A shot swaps the take controls for a preview. OK returns the path and cancel goes
 * back to shooting. The gallery button shows a thumbnail of the newest image under DCIM/Camera. A
 * PushShareEvent subscription on RxBusManager watches for a cancel and then shows a dialog that
 * closes the screen. finish is overridden to add a slide-out animation, and the subscription is
 * dropped in onDestroy.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.ui.common.ResourceSelectActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.CameraSurfaceView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.ShapeImageView;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

public class CameraActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String PARAM_PATH = "PARAM_PATH";


    private CameraSurfaceView svCamera;
    private ImageView ivPreview;
    private LinearLayout llPreview, llTakeLayout;
    private ShapeImageView ivLastPic;
    private Observable<PushShareEvent> mPushShareEventObservable;
    /**
     * Path of the photo just taken or picked. It stays null until one exists, and onPicTakeSuccess
     * returns it.
     */
    private String mPath = null;
    /**
     * Set when a cancel event arrives. onActivityResult then ignores any gallery pick and closes
     * this screen.
     */
    private boolean isCanceled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);
        // Keeps the screen on for as long as the camera screen is open.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        svCamera = (CameraSurfaceView) findViewById(R.id.sv_camera);
        ivPreview = (ImageView) findViewById(R.id.iv_preview);
        llPreview = (LinearLayout) findViewById(R.id.ll_preview_layout);
        llTakeLayout = (LinearLayout) findViewById(R.id.ll_take_layout);
        ivLastPic = (ShapeImageView) findViewById(R.id.iv_feed_back_last_pic);
        svCamera.setmCameraCallBack(new CameraSurfaceView.CameraCallBack() {
            @Override
            public void onTaken(String filePath) {
                mPath = filePath;
                llPreview.setVisibility(View.VISIBLE);
                llTakeLayout.setVisibility(View.GONE);
                ivPreview.setVisibility(View.VISIBLE);
                ImageManager.bindImage(ivPreview, mPath);
            }

            @Override
            public void onGetInfo(int num) {
                // A count of one or less hides the switch-camera button.
                if (num <= 1) {
                    findViewById(R.id.btn_change_camera).setVisibility(View.GONE);
                }
            }
        });

        findViewById(R.id.btn_change_camera).setOnClickListener(this);
        findViewById(R.id.btn_take_pic).setOnClickListener(this);
        findViewById(R.id.btn_take_pic_ok).setOnClickListener(this);
        findViewById(R.id.btn_take_pic_cancel).setOnClickListener(this);
        findViewById(R.id.iv_feed_back_last_pic).setOnClickListener(this);
        findViewById(R.id.btn_down_quit).setOnClickListener(this);

        // An empty id means no camera image was found or storage permission is missing, so the
        // thumbnail button is hidden.
        String recentlyPhotoId = getRecentlyPhotoId(this);
        if (TextUtils.isEmpty(recentlyPhotoId)) {
            ivLastPic.setVisibility(View.GONE);
        } else {
            ivLastPic.setBorderWidth(DisplayUtil.dip2px(2f));// 边框宽度
            ivLastPic.setBorderColor(Color.WHITE);// 边框颜色
            ivLastPic.setRoundPx(DisplayUtil.dip2px(5f));// 图片圆角角度
            // The id is a MediaStore row id. It is parsed as a long to fetch the small micro-kind
            // thumbnail.
            Bitmap thumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), Long.parseLong(recentlyPhotoId), MediaStore.Images.Thumbnails.MICRO_KIND, new BitmapFactory.Options());
            ivLastPic.setImageBitmap(thumbnail);
        }

        registerObservable();
    }

    private void unRegisterObservable() {
        // Null when registration never ran, so there is nothing to unregister.
        if (mPushShareEventObservable != null) {
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
        }
    }

    private void registerObservable() {
        // Registered under the event class name, and the same key is used to unregister.
        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        // Up to 1000 events are buffered. Handling is moved to the main thread because the dialog
        // touches views.
        mPushShareEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pushShareEvent -> {
                    // Only an event with mChangeState 0 that also reports a cancelled feedback
                    // closes the screen.
                    if (pushShareEvent.mChangeState == 0 && pushShareEvent.isCancelFeedBack()) {
                        isCanceled = true;
                        showExitTip();
                    }
                });
    }

    private void showExitTip() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        // The dialog cannot be dismissed by back or an outside tap, so closing always goes through
        // the button, which finishes.
        builder.setCancelable(false);
        builder.setMessage("老师已取消本次随堂反馈");
        builder.setPositiveButton("确定", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            finish();
        });
        builder.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_change_camera:
                svCamera.changeCamera();
                break;
            case R.id.btn_down_quit:
                finish();
                break;
            case R.id.btn_take_pic:
                svCamera.takePicture();
                break;
            case R.id.btn_take_pic_cancel:
                llTakeLayout.setVisibility(View.VISIBLE);
                llPreview.setVisibility(View.GONE);
                ivPreview.setVisibility(View.GONE);
                break;
            case R.id.btn_take_pic_ok:
                onPicTakeSuccess();
                break;
            case R.id.iv_feed_back_last_pic:
                XLPermissionHelper.requestStoragePermission(ivLastPic, b -> {
                    if (b) {
                        // Request code 70 is the one onActivityResult checks for the gallery
                        // result.
                        ResourceSelectActivity.showImageSelectNoCameraForFeedBack(this, svCamera, 70, null, 1);
                    } else {
                        ToastUtil.shortShow(this, "未获取相册权限");
                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 70 are handled. Other codes fall through untouched.
        if (requestCode == 70) {
            // A pick is used only when it succeeded and no cancel arrived meanwhile.
            if (resultCode == RESULT_OK && !isCanceled) {
                // The first selected entry's toString() becomes the path. An empty or null list
                // leaves the screen open.
                ArrayList<Object> objects = (ArrayList<Object>) data.getSerializableExtra("PARAM_SELECTED_LIST");
                if (objects != null && objects.size() > 0 && objects.get(0) != null) {
                    mPath = objects.get(0).toString();
                    onPicTakeSuccess();
                }
            } else {
                // After a cancel, returning from the gallery closes this screen. A plain back-out
                // of the gallery keeps the camera open.
                if (isCanceled) {
                    finish();
                }
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Enter animation 0 means no animation for the screen underneath, while this one slides
        // out with push_bottom_out.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * Every confirm path ends here. The current mPath is returned with RESULT_OK and the screen
     * closes.
     */
    private void onPicTakeSuccess() {
        Intent intent = new Intent();
        intent.putExtra(PARAM_PATH, mPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private String getRecentlyPhotoId(Context context) {
        Uri externalContentUri = MediaStore.Files.getContentUri("external");
        String recently_photo_path = "";
        try {
            // Only the _ID column is queried, for files whose DATA path contains /DCIM/Camera/,
            // newest DATE_ADDED first.
            Cursor cursor = context.getContentResolver().query(externalContentUri, new String[]{
                            MediaStore.Files.FileColumns._ID}, MediaStore.Images.Media.DATA + " LIKE '%/DCIM/Camera/%' ",
                    null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
            //找到相机目录下的第一张图片
            if (cursor != null && cursor.moveToFirst()) {
                // After the descending sort, the first row is the newest camera image.
                recently_photo_path = cursor.getString(cursor.getColumnIndex(MediaStore.Files.FileColumns._ID));
            }
            // The cursor is closed only when the query succeeded. A SecurityException skips both
            // steps.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (SecurityException e) {
            // A missing storage permission hides the thumbnail and shows a toast. The method then
            // returns the empty string.
            ivLastPic.setVisibility(View.GONE);
            ToastUtil.shortShow(this, "未获取相册权限");
        }
        return recently_photo_path;
    }

    @Override
    protected void onDestroy() {
        // The bus subscription is removed before super so no cancel event reaches a destroyed
        // activity.
        unRegisterObservable();
        super.onDestroy();
    }
}
