/*
 * Shows the class feedback list loaded from the server in a RecyclerView, with the loading
 * indicator switching between empty and success states. It also listens for PushShareEvent on the
 * Rx bus: type "1002" or "1006" events add a pending entry at the top, and cancel events remove
 * the first pending entry of the matching fbtype. Tapping an entry's button asks for camera
 * permission and opens CameraActivity with request code 101 or 102. The returned photo path goes
 * to the host's WorkListFragment.OnWorkListFragmentListener, which the host activity must
 * implement.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_FeedBack;
import net.fenrezo.wisdom.xuelewisdom.entity.RE_FeedBack;
import net.fenrezo.wisdom.xuelewisdom.event.PushShareEvent;
import net.fenrezo.wisdom.xuelewisdom.ui.adapter.FeedBackAdapter;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.LoadingIndicatorView;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Acts as the indicator's listener and as the adapter's listener, so the adapter calls back here
 * for button and picture taps.
 */
public class FeedBackListFragment extends Fragment implements LoadingIndicatorView.IListener, FeedBackAdapter.BtnListener {

    private LoadingIndicatorView mLoadingIndicatorView;
    private RecyclerView recyclerView;
    private FeedBackAdapter mFeedBackAdapter;
    /**
     * List passed to the adapter when the view is created.
     */
    private List<M_FeedBack> objects = new ArrayList<>();
    /**
     * Group ids copied from the tapped entry when the camera is opened for request 102 and read
     * back in onActivityResult, because the camera result carries only the photo path.
     */
    private String mGroupId;
    private String mGroupChildId;

    /**
     * Host callback set in onAttach and cleared in onDetach; it receives the captured photo path.
     */
    private WorkListFragment.OnWorkListFragmentListener mListener;

    public FeedBackListFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance and paired with the unregister in onDestroy.
        registerObservable();
    }

    /**
     * Kept so the same stream instance can be passed back to the bus when unregistering.
     */
    private Observable<PushShareEvent> mPushShareEventObservable;

    private void unRegisterObservable() {
        if (mPushShareEventObservable != null)
            RxBusManager.getInstance().unregister(PushShareEvent.class.getName(), mPushShareEventObservable);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

    private void registerObservable() {
        mPushShareEventObservable = RxBusManager.getInstance().register(PushShareEvent.class.getName(), PushShareEvent.class);
        // Buffers up to 1000 events if handling falls behind, and handles them on the main thread
        // because the handler changes the adapter and views.
        mPushShareEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(pushShareEvent -> {
                    // Events without a dynamic payload are ignored, since each branch below reads
                    // it.
                    if (pushShareEvent.dynamic == null) {
                        return;
                    }
                    // A class cancel removes only the first entry that is still pending
                    // (uploadStatus 0) with fbtype 1. The loop stops right after the removal, so
                    // at most one entry goes and the iteration does not continue over the changed
                    // list.
                    if (pushShareEvent.isCancelFeedBack()) {
                        for (M_FeedBack feedBack : mFeedBackAdapter.getObjects()) {
                            if (feedBack.uploadStatus == 0 && feedBack.fbtype == 1) {
                                mFeedBackAdapter.remove(feedBack);
                                break;
                            }
                        }
                        // Removing the last entry switches the indicator to its empty state.
                        if (mFeedBackAdapter.getObjects().size() == 0) {
                            mLoadingIndicatorView.empty();
                        }
                        return;
                    }

                    // A group cancel works the same way but matches fbtype 2.
                    if (pushShareEvent.isCancelGroupFeedBack()) {
                        for (M_FeedBack feedBack : mFeedBackAdapter.getObjects()) {
                            if (feedBack.uploadStatus == 0 && feedBack.fbtype == 2) {
                                mFeedBackAdapter.remove(feedBack);
                                break;
                            }
                        }
                        if (mFeedBackAdapter.getObjects().size() == 0) {
                            mLoadingIndicatorView.empty();
                        }
                        return;
                    }

                    // "1002" adds a pending class entry (fbtype 1). "1006" adds a pending group
                    // entry (fbtype 2) whose groupChildId, groupId and groupChildName come from
                    // the event's smallUrl, url and name. Any other type changes nothing.
                    if ("1002".equals(pushShareEvent.dynamic.type) || "1006".equals(pushShareEvent.dynamic.type)) {
                        M_FeedBack feedBack = new M_FeedBack();
                        feedBack.uploadStatus = 0;
                        if ("1002".equals(pushShareEvent.dynamic.type)) {
                            feedBack.fbtype = 1;
                        } else if ("1006".equals(pushShareEvent.dynamic.type)) {
                            feedBack.fbtype = 2;
                            feedBack.groupChildId = pushShareEvent.dynamic.smallUrl;
                            feedBack.groupId = pushShareEvent.dynamic.url;
                            feedBack.groupChildName = pushShareEvent.dynamic.name;
                        }
                        // The entry is inserted at index 0 and the whole list is refreshed. The
                        // indicator shows success because the list now has at least one item.
                        mFeedBackAdapter.getObjects().add(0, feedBack);
                        mFeedBackAdapter.notifyDataSetChanged();
                        mLoadingIndicatorView.success();
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach with a RuntimeException, so
        // mListener is non-null while the fragment is attached.
        if (context instanceof WorkListFragment.OnWorkListFragmentListener) {
            mListener = (WorkListFragment.OnWorkListFragmentListener) context;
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed_back_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.rv_feed_back);
        mLoadingIndicatorView = (LoadingIndicatorView) view.findViewById(R.id.loadingIndicator_feed_back);
        // The indicator is given this fragment as its listener and the RecyclerView as the content
        // it switches to.
        mLoadingIndicatorView.readyForWork(this, recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mFeedBackAdapter = new FeedBackAdapter(objects);
        recyclerView.setAdapter(mFeedBackAdapter);
        mFeedBackAdapter.btnListener = this;
        objects = new ArrayList<>();
        // Data is requested again each time the view is created.
        getData();
        return view;
    }

    private void getData() {
        Api.ready().getClassFBList(new ReqCallBack<RE_FeedBack>() {
            @Override
            public void onReqSuccess(RE_FeedBack result) {
                // Clearing first means a reload replaces the list instead of adding to it. A null
                // or empty result leaves the list empty and shows the empty state.
                mFeedBackAdapter.clear();
                if (result.classFeedbackDTOs == null || result.classFeedbackDTOs.size() == 0) {
                    mLoadingIndicatorView.empty();
                    return;
                }
                mFeedBackAdapter.addAll(result.classFeedbackDTOs);
                mLoadingIndicatorView.success();
            }

            @Override
            public void onReqFailed(String errorMsg) {
                // A failed request shows the same empty state as an empty result, and the error
                // message is not displayed.
                mLoadingIndicatorView.empty();
            }
        });
    }

    @Override
    public void onErrorReLoadData() {

    }

    @Override
    public void onFeedBackBtnClick(int type, M_FeedBack feedBack) {
        // The camera opens only if permission is granted; a denial does nothing.
        XLPermissionHelper.requestCameraPermission(getActivity().getCurrentFocus(), isGranted -> {
            if (isGranted) {
                Intent intent = new Intent(getActivity(), CameraActivity.class);
                // Type 1 opens the camera with code 101. Any other type opens it with code 102,
                // and the entry's group ids are stored first so onActivityResult can forward them.
                if (type == 1) {
                    //班级反馈
                    startActivityForResult(intent, 101);
                } else {
                    //小组反馈
                    mGroupChildId = feedBack.groupChildId;
                    mGroupId = feedBack.groupId;
                    startActivityForResult(intent, 102);
                }
            }

        });
    }

    @Override
    public void onFeedBackPicClick(View view, M_FeedBack feedBack) {
        // Opens the image preview with a 1000x1000 and a 320x320 image address, both built from
        // the entry's filekey.
        XLImagePreviewActivity.start(getActivity(),
                view,
                String.format("https://dl.files.example/images/1000x1000_%s.jpg", feedBack.filekey),
                String.format("https://dl.files.example/images/320x320_%s.jpg", feedBack.filekey));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result is forwarded only on RESULT_OK, using the "PARAM_PATH" extra. Code 101 sends
        // type 1 with null group ids, code 102 sends type 2 with the stored ids, and other codes
        // are ignored.
        switch (requestCode) {
            case 101:
                if (resultCode == Activity.RESULT_OK) {
                    mListener.onFeedBackClick(data.getStringExtra("PARAM_PATH"), 1, null, null);
                }
                break;
            case 102:
                if (resultCode == Activity.RESULT_OK) {
                    mListener.onFeedBackClick(data.getStringExtra("PARAM_PATH"), 2, mGroupId, mGroupChildId);
                }
                break;
            default:
                break;
        }
    }
}
