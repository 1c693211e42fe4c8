/*
 * Lets the user take photos with an embedded camera view, keep up to four as thumbnails, pick one
 * and hand its file path to the host activity for upload. Each photo becomes a FeedBackPicView
 * added at the front of layoutPic. onPicClick keeps the choice exclusive by clearing every other
 * thumbnail, and the upload button reads the chosen one's path. The host must implement
 * OnUpClickListener, which onAttach checks and onDetach clears.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.CameraSurfaceView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.FeedBackPicView;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnUpClickListener} interface
 * to handle interaction events.
 */
public class FeedBackFragment extends Fragment implements View.OnClickListener, FeedBackPicView.OnPicClickListener {


    private OnUpClickListener mListener;
    private CameraSurfaceView svCamera;
    private LinearLayout layoutPic;

    public FeedBackFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_feed_back, container, false);
        svCamera = (CameraSurfaceView) rootView.findViewById(R.id.sv_camera);
        layoutPic = (LinearLayout) rootView.findViewById(R.id.layout_pic);
        rootView.findViewById(R.id.btn_take_pic).setOnClickListener(this);
        rootView.findViewById(R.id.btn_upload_feedback).setOnClickListener(this);
        // Photos arrive through this callback after takePicture; state reports from onGetInfo are
        // ignored.
        svCamera.setmCameraCallBack(new CameraSurfaceView.CameraCallBack() {
            @Override
            public void onTaken(String filePath) {
                // Keeps at most four thumbnails, newest first: with A, B, C, D shown (D oldest at
                // index 3), a new photo E removes D and the strip reads E, A, B, C.
                if (layoutPic.getChildCount() == 4) {
                    layoutPic.removeViewAt(3);
                }
                FeedBackPicView picView = new FeedBackPicView(getActivity());
                picView.setPic(filePath);
                picView.setOnPicClickListener(FeedBackFragment.this);
                layoutPic.addView(picView, 0);
            }

            @Override
            public void onGetInfo(int state) {
            }
        });

        rootView.findViewById(R.id.btn_upload_feedback).setOnClickListener(this);

        return rootView;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_take_pic:
                svCamera.takePicture();
                break;
            case R.id.btn_upload_feedback:
                FeedBackPicView picView;
                String filePath = null;
                // Every child is assumed to be a FeedBackPicView; if several are chosen, the last
                // one in the strip wins because the loop keeps overwriting filePath.
                for (int i = 0; i < layoutPic.getChildCount(); i++) {
                    picView = (FeedBackPicView) layoutPic.getChildAt(i);
                    if (picView.isChosen) {
                        filePath = picView.filePath;
                    }
                }
                // No thumbnails, or none chosen, leave filePath null and show a toast instead of
                // calling the host.
                if (TextUtils.isEmpty(filePath)) {
                    ToastUtil.shortShow(getActivity(), "请选择合适图片");
                } else {
                    mListener.onUpLoad(filePath);
                }
                break;
        }
    }

    @Override
    public void onPicClick(FeedBackPicView picView) {
        FeedBackPicView childPic;
        // Clears the chosen mark on every thumbnail except the clicked one, so at most that one
        // stays chosen.
        for (int i = 0; i < layoutPic.getChildCount(); i++) {
            childPic = (FeedBackPicView) layoutPic.getChildAt(i);
            if (!picView.equals(childPic)) {
                childPic.cancelChosen();
            }
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnUpClickListener {
        void onUpLoad(String filePath);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast when the host activity cannot receive the upload path, since onClick calls
        // mListener directly.
        if (context instanceof OnUpClickListener) {
            mListener = (OnUpClickListener) context;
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


}
