/*
 * Shows one feedback upload in progress: the image at the path given to newInstance, plus a
 * progress bar and a percent label updated from FeedBackUpEvent bus events. The subscription
 * follows the view's lifetime. onDestroy calls the unregister again, and the null reset makes that
 * second call do nothing.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.event.FeedBackUpEvent;
import net.fenrezo.wisdom.xuelewisdom.tool.image.ImageManager;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FeedBackingFragment extends Fragment {

    private ProgressBar mProgressBar;
    private ImageView ivFeedBack;
    private TextView tvPercent;

    /**
     * Set from the arguments in onCreate; stays null if no arguments were supplied.
     */
    public String path;
    private Observable<FeedBackUpEvent> mFeedBackUpEventObservable;

    /**
     * The path goes into the arguments bundle, so it is still there when the framework recreates
     * the fragment with the empty constructor.
     */
    public static FeedBackingFragment newInstance(String path) {
        FeedBackingFragment fragment = new FeedBackingFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    public FeedBackingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            path = getArguments().getString("path");
        }
    }

    private void unRegisterObservable() {
        if (mFeedBackUpEventObservable != null) {
            RxBusManager.getInstance().unregister(FeedBackUpEvent.class.getName(), mFeedBackUpEventObservable);
            // Resetting to null makes a later call, such as the one from onDestroy after
            // onDestroyView, a no-op.
            mFeedBackUpEventObservable = null;
        }
    }

    private void registerObservable() {
        mFeedBackUpEventObservable = RxBusManager.getInstance().register(FeedBackUpEvent.class.getName(), FeedBackUpEvent.class);
        // Buffered and moved to the main thread because the handler writes to views.
        mFeedBackUpEventObservable.onBackpressureBuffer(1000)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FeedBackUpEvent>() {
                    @Override
                    public void call(FeedBackUpEvent FeedBackUpEvent) {
                        // The same progress value feeds both widgets: progress 42 sets the bar to
                        // 42 and the label to "42%". The bar's maximum is not set here.
                        mProgressBar.setProgress(FeedBackUpEvent.progress);
                        tvPercent.setText(FeedBackUpEvent.progress + "%");
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // Unregistering before super stops events from reaching widgets whose view is being torn
        // down.
        unRegisterObservable();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterObservable();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feed_backing, container, false);
        mProgressBar = (ProgressBar) view.findViewById(R.id.pb_feed_back);
        ivFeedBack = (ImageView) view.findViewById(R.id.iv_feed_back);
        tvPercent = (TextView) view.findViewById(R.id.iv_feed_back_percent);
        // The image is bound before the subscription starts, so it shows even before the first
        // progress event.
        ImageManager.bindImage(ivFeedBack, path);
        // Subscribed in onCreateView and unsubscribed in onDestroyView, matching the view lifetime.
        registerObservable();
        return view;
    }

}
