/*
 * Shows one aim: it fetches the aim's description and, if the aim has a copy task, either lets the
 * student handwrite in a drawing view or shows the image already submitted. A toggle collapses and
 * expands the handwriting area. Pressing upload captures the drawing as a PNG and hands the file
 * to BlockUploadActivity. Then, in onActivityResult, it reports the returned file key to the
 * server and announces completion over a TCP client. The three ids from the arguments are shared
 * by the fetch, upload and completion calls. The upload button's enabled state blocks a second
 * upload while one is in progress.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.protocol.RE_Result;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.widget.drawview.enums.DrawingCapture;
import net.fenrezo.commons.widget.drawview.enums.DrawingMode;
import net.fenrezo.commons.widget.drawview.views.WriteView;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.AimDTO;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_AimDetail;
import net.fenrezo.wisdom.xuelewisdom.tcp.AssistRemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;
import net.fenrezo.wisdom.xuelewisdom.ui.common.BlockUploadActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicImageTextView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.ResourceHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

public class AimDetailFragment extends Fragment implements View.OnClickListener {
    /**
     * Bundle keys for the three ids; newInstance writes them and onCreateView reads them back.
     */
    private static final String PARAM_CCL_ID = "PARAM_CCL_ID";
    private static final String PARAM_AIM_ID = "PARAM_AIM_ID";
    private static final String PARAM_AIM_LOG_ID = "PARAM_AIM_LOG_ID";

    /**
     * Request code for BlockUploadActivity; onActivityResult ignores results with any other code.
     */
    public static final int REQUEST_AIM_WRITE = 1005;

    private String mCclId;
    private String mAimId;
    private String mAimLogId;
    private TextView tvAimHide;
    private ScrollView svAimLayout;
    /**
     * True while the handwriting area is collapsed; each tap on tvAimHide flips it after changing
     * the area's visibility.
     */
    private boolean hide = true;
    private MagicImageTextView tvAimTitle;
    private RelativeLayout rlAimWrite;
    private TextView tvAimUpload;
    private WriteView mWriteView;
    private ImageButton ibWritePen;
    private ImageButton ibWriteEraser;
    private ImageView ivWrite;
    private LinearLayout llAimWriteButton;

    public static AimDetailFragment newInstance(String cclId, String aimId, String aimLogId) {
        AimDetailFragment fragment = new AimDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(PARAM_CCL_ID, cclId);
        args.putSerializable(PARAM_AIM_LOG_ID, aimLogId);
        args.putSerializable(PARAM_AIM_ID, aimId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Arguments are read here rather than in onCreate, so the ids are set before getAim runs at
     * the end of this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mCclId = args.getString(PARAM_CCL_ID);
            mAimId = args.getString(PARAM_AIM_ID);
            mAimLogId = args.getString(PARAM_AIM_LOG_ID);
        }
        View view = inflater.inflate(R.layout.fragment_aim_detail, container, false);
        svAimLayout = ((ScrollView) view.findViewById(R.id.sv_aim_layout));
        mWriteView = ((WriteView) view.findViewById(R.id.draw_view));
        ibWritePen = ((ImageButton) view.findViewById(R.id.ib_write_pen));
        ibWriteEraser = ((ImageButton) view.findViewById(R.id.ib_write_eraser));
        tvAimHide = ((TextView) view.findViewById(R.id.tv_aim_hide));
        tvAimTitle = ((MagicImageTextView) view.findViewById(R.id.tv_aim_title));
        rlAimWrite = ((RelativeLayout) view.findViewById(R.id.rl_aim_write));
        ivWrite = ((ImageView) view.findViewById(R.id.iv_write));
        llAimWriteButton = ((LinearLayout) view.findViewById(R.id.ll_aim_writeButton));
        tvAimUpload = ((TextView) view.findViewById(R.id.tv_aim_upload));
        tvAimUpload.setOnClickListener(this);
        tvAimHide.setOnClickListener(this);

        // The handwriting area gets two thirds of the screen height using integer math; for
        // example, 1920 px gives 1280 px.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rlAimWrite.getLayoutParams();
        int screenHeight = DisplayUtil.getScreenHeight();
        params.height = screenHeight * 2 / 3;
        rlAimWrite.setLayoutParams(params);

        view.findViewById(R.id.iv_back).setOnClickListener(this);

        getAim();
        return view;
    }

    private void getAim() {
        Api.ready().aimLogDetail(mCclId, mAimLogId, mAimId, new ReqCallBack<RE_AimDetail>() {
            @Override
            public void onReqSuccess(RE_AimDetail result) {
                // wrapper is dereferenced without a check, so the response must carry it.
                RE_AimDetail.AimDetail wrapper = result.wrapper;
                tvAimTitle.bindData(wrapper.describe);
                // The handwriting area always starts collapsed, matching the initial value of
                // hide.
                rlAimWrite.setVisibility(View.GONE);
                //无拷贝
                if (wrapper.copy == 0) return;
                tvAimUpload.setVisibility(View.VISIBLE);
                tvAimHide.setVisibility(View.VISIBLE);
                // Writing is allowed only when the aim is started (startStatus 1) and nothing is
                // uploaded yet (uploadStatus 0). Any other pair shows the stored image from
                // fileUrl with the upload button disabled.
                if (wrapper.startStatus == 1 && wrapper.uploadStatus == 0) {
                    initWrite();
                } else {
                    mWriteView.setVisibility(View.GONE);
                    tvAimUpload.setText("已完成");
                    tvAimUpload.setEnabled(false);
                    ivWrite.setVisibility(View.VISIBLE);
                    ImageManager.bindImage(ivWrite, wrapper.fileUrl);
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {

            }
        });
    }

    /**
     * The pen and eraser buttons get their click listener only here, so they do nothing in the
     * read-only branch of getAim.
     */
    private void initWrite() {
        llAimWriteButton.setVisibility(View.VISIBLE);
        mWriteView.setOnDrawViewListener(new WriteView.OnDrawViewListener() {
            @Override
            public void onStartDrawing() {

            }

            @Override
            public void onEndDrawing() {
                // Forces a redraw once a stroke ends.
                mWriteView.invalidate();
            }

            @Override
            public void onClearDrawing() {

            }

            @Override
            public void onRequestText() {

            }

            @Override
            public void onAllMovesPainted() {

            }
        });
        ibWritePen.setOnClickListener(this);
        ibWriteEraser.setOnClickListener(this);
    }

    /**
     * One listener serves the toggle, upload, back, pen and eraser views, dispatching on the view
     * id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_aim_hide:
                if (hide) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_aim_hide_up);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    tvAimHide.setCompoundDrawables(drawable, null, null, null);
                    rlAimWrite.setVisibility(View.VISIBLE);
                    // Posting defers the scroll until the newly visible area has been laid out, so
                    // fullScroll reaches its bottom rather than the old end of the content.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            svAimLayout.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                    tvAimHide.setText("收起抄练区");
                } else {
                    rlAimWrite.setVisibility(View.GONE);
                    tvAimHide.setText("展开抄练区");
                    Drawable drawable = getResources().getDrawable(R.mipmap.ic_aim_hide_down);
                    drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                    tvAimHide.setCompoundDrawables(drawable, null, null, null);
                }
                hide = !hide;
                break;
            case R.id.tv_aim_upload:
                // Disabled for the whole upload flow. It is re-enabled only when the capture file
                // cannot be written, or the upload reports failure or is cancelled.
                tvAimUpload.setEnabled(false);
                // Sent before the capture is taken, so it goes out even if writing the file later
                // fails.
                Api.ready().BJDotAim("1803014", mAimId);
                // createCapture returns an array whose first element is taken as the Bitmap.
                Bitmap b = (Bitmap) mWriteView.createCapture(DrawingCapture.BITMAP)[0];
                try {
                    // The capture goes into a new file from CacheFileUtils under /write with a
                    // .png suffix, and that path is what gets uploaded.
                    File f = CacheFileUtils.getNewFile("/write", "." + "png");
                    f.createNewFile();
                    FileOutputStream fOut = new FileOutputStream(f);
                    // A null capture still produces an empty file that is passed on for upload.
                    if (b != null) {
                        b.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                    }
                    // The stream is closed before the path is handed on, so the PNG is complete on
                    // disk when the upload screen reads it.
                    fOut.close();
                    ArrayList<ResourceHelper> resources = new ArrayList<>();
                    M_Resource m_resource = new M_Resource();
                    m_resource.setPath(f.getPath());
                    // One resource with file type 6 and media id 0 describes the capture for the
                    // upload screen.
                    m_resource.setFiletype("6");
                    m_resource.setMediaId(0);
                    ResourceHelper helper = new ResourceHelper();
                    helper.setResource(m_resource);
                    resources.add(helper);
                    // The result comes back through onActivityResult with REQUEST_AIM_WRITE.
                    BlockUploadActivity.show(this, REQUEST_AIM_WRITE, resources, null);
                } catch (IOException e) {
                    e.printStackTrace();
                    tvAimUpload.setEnabled(true);
                    ToastUtil.shortShow(getActivity(), "上传失败");
                }
                break;
            case R.id.iv_back:
                getActivity().onBackPressed();
                break;
            // Pen mode draws at width 4, with the pen icon shown pressed and the eraser icon
            // normal.
            case R.id.ib_write_pen:
                ibWritePen.setImageResource(R.mipmap.ic_write_pen_p);
                ibWriteEraser.setImageResource(R.mipmap.ic_write_eraser_n);
                mWriteView.setDrawingMode(DrawingMode.DRAW);
                mWriteView.setDrawWidth(4);
                break;
            // Eraser mode uses a much wider width, 32, and swaps the two icons.
            case R.id.ib_write_eraser:
                ibWritePen.setImageResource(R.mipmap.ic_write_pen_n);
                ibWriteEraser.setImageResource(R.mipmap.ic_write_eraser_p);
                mWriteView.setDrawingMode(DrawingMode.ERASER);
                mWriteView.setDrawWidth(32);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AIM_WRITE) {
            // Only a positive result code counts as success. RESULT_OK (-1) and RESULT_CANCELED
            // (0) both go to the else branch, so BlockUploadActivity must report success with a
            // positive code.
            if (resultCode > 0) {
                // Only the first returned helper is used; its file key identifies the uploaded
                // capture on the server.
                ArrayList<ResourceHelper> resourceHelpers = (ArrayList<ResourceHelper>) data.getSerializableExtra("ResourceHelpers");
                ResourceHelper resourceHelper = resourceHelpers.get(0);
                String fileKey = resourceHelper.getFilekey();
                Api.ready().aimLogUpload(mCclId, mAimLogId, mAimId, fileKey, new ReqCallBack<RE_Result>() {
                    @Override
                    public void onReqSuccess(RE_Result result) {
                        ToastUtil.shortShow(getActivity(), "上传成功");
                        // The completion message carries the current user, the aim ids, the file
                        // key, and the current time in milliseconds as a string.
                        AimDTO aimDTO = new AimDTO(XLLoginHelper.getInstance().getUserId(), XLLoginHelper.getInstance().getUserName(), mAimId, mAimLogId, fileKey, System.currentTimeMillis() + "");
                        // clientType 2 routes the message through the assist TCP client; any other
                        // value uses the regular remote client.
                        if (ReceiveMsgHelper.getInstance().clientType == 2) {
                            AssistRemoteTcpClient.getInstance(getActivity()).packAimFinish(aimDTO);
                        } else {
                            RemoteTcpClient.getInstance(getActivity()).packAimFinish(aimDTO);
                        }
                        // After success the fragment locks writing: upload stays disabled, the pen
                        // and eraser row is hidden, and the drawing view is disabled.
                        tvAimUpload.setText("已完成");
                        tvAimUpload.setEnabled(false);
                        llAimWriteButton.setVisibility(View.GONE);
                        mWriteView.setEnabled(false);
                    }

                    @Override
                    public void onReqFailed(String errorMsg) {
                        // Re-enabled so the student can retry; the server message is shown when
                        // present, otherwise a generic failure text.
                        tvAimUpload.setEnabled(true);
                        if (TextUtils.isEmpty(errorMsg)) {
                            ToastUtil.shortShow(getActivity(), "上传失败");
                        } else {
                            ToastUtil.shortShow(getActivity(), errorMsg);
                        }
                    }
                });
            } else {
                tvAimUpload.setEnabled(true);
                ToastUtil.shortShow(getActivity(), "上传失败");
            }
        }
    }
}
