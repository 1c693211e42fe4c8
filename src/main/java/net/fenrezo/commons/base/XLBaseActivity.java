package net.fenrezo.commons.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import net.fenrezo.commons.tools.ToastUtil;

/**
 * Base Activity. initParams() runs in onCreate, before the subclass sets its content;
 * initViews() runs right after setContentView(int), so views can be bound there.
 */
public class XLBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Starts cls for a result from activity, carrying the extras of intent.
     */
    public static void show(Activity activity, int requestCode, Intent intent, Class<?> cls) {
        intent.setClass(activity, cls);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starts cls for a result from fragment; the result comes back to the fragment.
     */
    public static void show(Fragment fragment, int requestCode, Intent intent, Class<?> cls) {
        intent.setClass(fragment.getActivity(), cls);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initParams();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initViews();
    }

    /**
     * Reads the intent extras; runs before the content view exists.
     */
    protected void initParams() {
    }

    /**
     * Binds the views of the layout just set.
     */
    protected void initViews() {
    }

    /**
     * Click handler for the views bound with bindViewWithClick; subclasses handle their ids.
     */
    @Override
    public void onClick(View v) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T bindView(int id) {
        return (T) findViewById(id);
    }

    protected <T extends View> T bindViewWithClick(int id) {
        T view = bindView(id);
        view.setOnClickListener(this);
        return view;
    }

    protected void showToast(String message) {
        ToastUtil.shortShow(this, message);
    }

    protected void setStatusBarColor(int color) {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
