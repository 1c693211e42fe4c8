package net.fenrezo.commons.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.widget.custom.SubmitProgressDialog;

/**
 * Base Fragment. onCreateView inflates getLayoutId() into rootView, then calls initViews() and
 * bindData(). Hosts drive a fragment through doAction(actionCode, arg).
 */
public abstract class XLBaseFragment extends Fragment implements View.OnClickListener {

    protected View rootView;
    private boolean mIsNeedReset = true;
    private SubmitProgressDialog mLoadingDlg;

    protected abstract int getLayoutId();

    protected abstract void initViews();

    public abstract void bindData();

    /**
     * Performs a host command such as "show" or "commit"; the meaning of the result is up to the
     * fragment.
     */
    public abstract boolean doAction(String actionCode, Object arg);

    /**
     * Whether the next onCreateView builds a new view (the default) or shows the previous one
     * again.
     */
    protected void setIsNeedReset(boolean isNeedReset) {
        mIsNeedReset = isNeedReset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null || mIsNeedReset) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            initViews();
            bindData();
        } else if (rootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T bindView(int id) {
        return (T) rootView.findViewById(id);
    }

    protected <T extends View> T bindViewWithClick(int id) {
        T view = bindView(id);
        view.setOnClickListener(this);
        return view;
    }

    protected void displayLoadingDlg(int stringRes) {
        displayLoadingDlg(getString(stringRes));
    }

    protected void displayLoadingDlg(String message) {
        if (mLoadingDlg == null) {
            mLoadingDlg = new SubmitProgressDialog(getActivity());
            mLoadingDlg.setCancelable(false);
        }
        if (!mLoadingDlg.isShowing()) {
            mLoadingDlg.show();
        }
        // The text view exists only once the dialog has been shown.
        mLoadingDlg.setProgressText(message);
    }

    protected void dismissLoadingDlg() {
        if (mLoadingDlg != null && mLoadingDlg.isShowing()) {
            mLoadingDlg.dismiss();
        }
    }

    protected void showToast(String message) {
        ToastUtil.shortShow(getContext(), message);
    }
}
