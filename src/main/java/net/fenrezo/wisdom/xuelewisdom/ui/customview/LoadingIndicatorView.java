/*
 * Shows one of three indicator panels (loading, empty, error) over a page and, on success, hides
 * itself and reveals the content views registered with it. initView inflates the panels, fills
 * their texts from XML attributes or string defaults, and then hides the view; readyForWork
 * registers the content views and the reload listener. Each public state method goes through
 * changeState, which records mCurrentState and toggles the panels and the registered content views
 * together. The click handlers on the view itself read mCurrentState, so a tap asks for a reload
 * only in the matching state. Every listener installed here calls the one shared miListener.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import net.fenrezo.wisdom.xuelewisdom.R;

/**
 * 多状态（加载中、空、错误）指示视图，成功时显示挂载的内容视图
 * 页面数据加载错误时点击刷新
 */
public class LoadingIndicatorView extends FrameLayout {

    public enum IndicatorStateEnum {
        //加载中
        loading,
        //空状态
        empty,
        //错误
        error,
        //网络错误
        network_error,
        //成功
        success
    }

    /**
     * Starts as loading, but initView hides the view at its end, so nothing shows until a state
     * method other than success is called.
     */
    private IndicatorStateEnum mCurrentState = IndicatorStateEnum.loading;

    /**
     * Content views shown only in the success state, keyed by view id; registering two views with
     * the same id keeps only the later one.
     */
    private SparseArray<View> mHookViewList = new SparseArray<>(2);

    //设置自定义布局时使用到的容器
    private static final int CONTAINER_TYPE_LOADING = 0;
    /**
     * Selector values passed to replaceWithCustomView; any other value makes it return null.
     */
    private static final int CONTAINER_TYPE_EMPTY = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface ContainerType {
    }

    //加载状态
    private ViewGroup mLoadingContainer;
    private TextView mLoadingTextView;
    private String mLoadingText;

    //空状态
    private ViewGroup mEmptyContainer;
    private TextView mEmptyTextView;
    private String mEmptyText;
    private ImageView mEmptyImage;

    //错误状态
    private View mErrorContainer;
    private TextView mErrorTextView;
    private String mErrorText;

    /**
     * Shared by the error-click handler, the error-or-empty-click handler and the custom empty
     * view handler; each call to either listener setter replaces it.
     */
    private IListener miListener;

    public interface IListener {
        void onErrorReLoadData();
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public LoadingIndicatorView(Context context) {
        this(context, null);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    void initView(Context context, AttributeSet attrs) {
        // Reads the loading, error and empty texts, the empty drawable and its top margin from the
        // styleable array by index; recycle must come after the last read.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LoadingIndicatorView);
        mLoadingText = ta.getString(4);
        mErrorText = ta.getString(3);
        mEmptyText = ta.getString(2);
        Drawable emptyDrawable = ta.getDrawable(0);
        int emptyMarginTop = ta.getDimensionPixelSize(1, 0);
        ta.recycle();

        // Loading and error texts fall back to string resources when missing or empty; the empty
        // text has no fallback and may stay null.
        if (TextUtils.isEmpty(mLoadingText)) {
            mLoadingText = context.getString(R.string.notify_Loading);
        }
        if (TextUtils.isEmpty(mErrorText)) {
            mErrorText = context.getString(R.string.notify_loading_fail_retry);
        }

        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true the layout is added to this view and inflate returns this view,
        // so the lookups below search the inflated panels.
        final View rootView = inflater.inflate(R.layout.loading_indicator_view, this, true);

        mLoadingContainer = (ViewGroup) rootView.findViewById(R.id.loadingIndicator_loadingContainer);
        mEmptyContainer = (ViewGroup) rootView.findViewById(R.id.loadingIndicator_emptyContainer);
        mErrorContainer = rootView.findViewById(R.id.loadingIndicator_errorContainer);

        mEmptyImage = (ImageView) rootView.findViewById(R.id.loadingIndicator_icon);
        // A drawable given in XML wins over the default mipmap; setEmptyIcon can change it later.
        if (emptyDrawable != null) {
            mEmptyImage.setImageDrawable(emptyDrawable);
        } else {
            mEmptyImage.setImageResource(R.mipmap.ic_danteng_1);
        }

        mLoadingTextView = (TextView) rootView.findViewById(R.id.loadingIndicator_loading);
        mEmptyTextView = (TextView) rootView.findViewById(R.id.loadingIndicator_empty);
        mErrorTextView = (TextView) rootView.findViewById(R.id.loadingIndicator_error);

        mLoadingTextView.setText(mLoadingText);
        mEmptyTextView.setText(mEmptyText);
        mErrorTextView.setText(mErrorText);

        int indicator_vertical_padding = getResources().getDimensionPixelSize(R.dimen.indicator_vertical_padding);
        mLoadingContainer.setPadding(0, indicator_vertical_padding, 0, indicator_vertical_padding);

        // The cast requires the empty container to carry FrameLayout params; a zero or missing
        // margin attribute leaves the layout's own margins untouched.
        if (emptyMarginTop > 0) {
            LayoutParams params = (LayoutParams) mEmptyContainer.getLayoutParams();
            params.setMargins(0, emptyMarginTop, 0, 0);
            mEmptyContainer.setLayoutParams(params);
        }
        // Hidden until the first state change; changeState makes it visible for every state except
        // success.
        setVisibility(GONE);
    }

    /**
     * Registers each given content view before installing the error-only reload listener; calling
     * it again adds more views and replaces the listener.
     */
    public void readyForWork(IListener iErrorRefreshListener, View... hookContentViewList) {
        for (int i = 0; i < hookContentViewList.length; i++) {
            addHookContentView(hookContentViewList[i]);
        }
        setErrorRefreshListener(iErrorRefreshListener);
    }

    public void addHookContentView(View hookContentView) {
        mHookViewList.put(hookContentView.getId(), hookContentView);
    }

    /**
     * 设置自定义空状态页面
     *
     * @param layoutId 自定义空状态View的layoutId
     * @return 自定义的View, {@code null} indicate an error.
     */
    public View setCustomEmptyView(int layoutId) {
        return replaceWithCustomView(layoutId, CONTAINER_TYPE_EMPTY);
    }

    public View setCustomLoadingView(int layoutId) {
        return replaceWithCustomView(layoutId, CONTAINER_TYPE_LOADING);
    }

    public void setEmptyIcon(int resourceId) {
        if (mEmptyImage != null) {
            mEmptyImage.setImageResource(resourceId);
        }
    }

    /**
     * The click handler covers this whole view, so a tap anywhere on it calls miListener, but only
     * while the state is error; it replaces any handler set by setErrorEmptyRefreshListener.
     */
    public void setErrorRefreshListener(IListener iListener) {
        miListener = iListener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentState == IndicatorStateEnum.error) {
                    if (miListener != null) {
                        miListener.onErrorReLoadData();
                    }
                }
            }
        });
    }

    /**
     * Same as setErrorRefreshListener but also reacts in the empty state; whichever setter ran
     * last owns both the click handler and miListener.
     */
    public void setErrorEmptyRefreshListener(IListener iListener) {
        miListener = iListener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentState == IndicatorStateEnum.error || mCurrentState == IndicatorStateEnum.empty) {
                    if (miListener != null) {
                        miListener.onErrorReLoadData();
                    }
                }
            }
        });
    }

    /**
     * 设置自定义空状态页面，这个页面点击可以刷新
     *
     * @param layoutId 自定义空状态View的layoutId
     * @return 自定义的View, {@code null} indicate an error.
     */
    public View setCustomEmptyViewWithReload(int layoutId) {
        // The returned view gets its own click handler that calls miListener without checking
        // mCurrentState, so taps do nothing until a listener is set through one of the setters.
        View view = setCustomEmptyView(layoutId);
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (miListener != null) {
                    miListener.onErrorReLoadData();
                }
            }
        });
        return view;
    }

    public void success() {
        changeState(IndicatorStateEnum.success);
    }

    public void loading() {
        changeState(IndicatorStateEnum.loading);
    }

    public void empty() {
        changeState(IndicatorStateEnum.empty);
    }

    public void error() {
        changeState(IndicatorStateEnum.error);
    }

    /**
     * The custom text is written after error() because setErrorViewVisible resets the label to
     * mErrorText; the next state change restores it, e.g. error("timeout"), then loading(), then
     * error() shows the stored error text again.
     */
    public void error(String text) {
        error();
        mErrorTextView.setText(text);
    }


    /**
     * Clears the chosen container and inflates the layout into it; with attachToRoot true, inflate
     * returns the container itself, so callers receive the container holding the new layout rather
     * than the layout's own root.
     */
    private View replaceWithCustomView(int layoutId, @ContainerType int containerType) {
        ViewGroup wantedContainer = null;
        switch (containerType) {
            case CONTAINER_TYPE_LOADING:
                wantedContainer = mLoadingContainer;
                break;
            case CONTAINER_TYPE_EMPTY:
                wantedContainer = mEmptyContainer;
                break;
        }
        if (wantedContainer == null) {
            return null;
        }
        wantedContainer.removeAllViews();
        return LayoutInflater.from(getContext()).inflate(layoutId, wantedContainer, true);
    }

    /**
     * Success leaves the panels' visibilities as they were, since hiding this view hides them all;
     * each of the other three states shows exactly one panel and resets every panel's text to its
     * stored field.
     */
    private void changeState(IndicatorStateEnum state) {
        mCurrentState = state;
        switch (state) {
            case loading:
                setHookViewVisible(false);

                setLoadingViewVisible(true);
                setEmptyViewVisible(false);
                setErrorViewVisible(false);
                break;
            case success:
                setHookViewVisible(true);
                break;
            case error:
                setHookViewVisible(false);

                setLoadingViewVisible(false);
                setEmptyViewVisible(false);
                setErrorViewVisible(true);
                break;
            case empty:
                setHookViewVisible(false);

                setLoadingViewVisible(false);
                setEmptyViewVisible(true);
                setErrorViewVisible(false);
                break;
        }
    }

    /**
     * 显示或隐藏错误状态的视图，并重置错误文字
     */
    private void setErrorViewVisible(boolean visible) {
        mErrorContainer.setVisibility(visible ? VISIBLE : GONE);
        mErrorTextView.setText(mErrorText);
    }

    /**
     * 显示或隐藏加载状态的视图，并重置加载文字
     */
    private void setLoadingViewVisible(boolean visible) {
        mLoadingContainer.setVisibility(visible ? VISIBLE : GONE);
        mLoadingTextView.setText(mLoadingText);
    }

    /**
     * 显示或隐藏空状态的视图，并重置空状态文字
     */
    private void setEmptyViewVisible(boolean isEmptyVisible) {
        int vis = isEmptyVisible ? VISIBLE : GONE;
        mEmptyContainer.setVisibility(vis);
        mEmptyTextView.setText(mEmptyText);
    }


    /**
     * When isContentShow is false, shows this indicator and hides the content views; when true,
     * does the reverse. With no registered views only this view's visibility changes, and null
     * entries are removed from the map as they are met.
     */
    private void setHookViewVisible(boolean isContentShow) {
        setVisibility(isContentShow ? GONE : VISIBLE);
        int size = mHookViewList.size();
        if (size == 0) {
            return;
        }
        View hookView;
        for (int i = 0; i < size; i++) {
            hookView = mHookViewList.valueAt(i);
            if (hookView == null) {
                mHookViewList.removeAt(i);
                continue;
            }
            hookView.setVisibility(isContentShow ? VISIBLE : GONE);
        }
    }

    /**
     * 自定义空状态显示文字
     */
    public void setEmptyText(String s) {
        // Stored so that setEmptyViewVisible, which reapplies mEmptyText on every state change,
        // keeps the new text.
        mEmptyText = s;
        if (mEmptyTextView != null) {
            mEmptyTextView.setText(s);
        }
    }

    /**
     * 自定义加载状态显示文案
     */
    public void setLoadingText(String s) {
        // Stored so that later state changes, which reapply mLoadingText, keep this text.
        mLoadingText = s;
        mLoadingTextView.setText(s);
    }

    /**
     * 自定义错误状态显示文案
     */
    public void setErrorText(String s) {
        // Stored so that later state changes keep this text, unlike the one-off text passed to
        // error(String).
        mErrorText = s;
        mErrorTextView.setText(s);
    }
}
