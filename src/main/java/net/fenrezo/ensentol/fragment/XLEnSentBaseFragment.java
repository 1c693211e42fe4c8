/*
 * Gives the sentence-evaluation fragments a common base. It maps every way a fragment becomes
 * visible or hidden (lifecycle resume and pause, the user-visible hint, hidden changes) onto one
 * resume/pause pair, which stops the slow-voice player and tells an optional listener. While the
 * host is an XLEnSentActivity, the fragment registers for title clicks on create and unregisters
 * on destroy. It owns a ten-thread pool for background work, which is shut down on destroy, and
 * offers helpers that post toasts and animations to the UI thread, convert dp to px and format
 * resource strings.
 */
package net.fenrezo.ensentol.fragment;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableContainer;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.lang.reflect.Method;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.fenrezo.ensentol.activity.XLEnSentActivity;
import net.fenrezo.ensentol.utils.XLSlowVoicePlayer;

/**
 * 英语句子评测模块的 fragment 基类
 */

public abstract class XLEnSentBaseFragment extends Fragment implements XLEnSentActivity.TitleClickListener {

    /**
     * Told about each resume and pause. When it is null, only the player is stopped.
     */
    private XLFragmentListener listener;
    //线程池
    private ExecutorService workerThread = Executors.newFixedThreadPool(10);

    /**
     * Calls a public getText method through reflection, so any object that has one works. Returns
     * true for null, for empty text, and when the method is missing or any step throws, such as
     * getText returning null.
     */
    protected static boolean isViewEmpty(Object view) {
        if (view != null) {
            try {
                Method m = view.getClass().getMethod("getText");
                if (m != null) {
                    String content = m.invoke(view).toString();
                    return TextUtils.isEmpty(content);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers only when the host is an XLEnSentActivity, and onDestroy undoes this under the
        // same check.
        if (getXLEnSentActivity() != null) {
            getXLEnSentActivity().addTitleClickListener(this);
        }
    }

    public void setListener(XLFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Together with onResume and onPause, this means resume and pause can run more than once
        // in one visible period, so both must tolerate repeats.
        if (isVisibleToUser) {
            resume();
        } else {
            pause();
        }

    }

    /**
     * 更新 fragment 显示/隐藏状态时调用
     *
     * @param hidden true 不在前端显示-> pause
     *               false 正在前端显示 -> resume
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (hidden) {
            pause();
        } else {
            resume();
        }
    }

    public void resume() {
        // Any slow-voice playback stops whenever a fragment is shown or hidden.
        XLSlowVoicePlayer.getInstance().stop();
        if (listener != null) {
            listener.onFragmentResume(this);
        }
    }

    public void pause() {
        XLSlowVoicePlayer.getInstance().stop();
        if (listener != null) {
            listener.onFragmentPause(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resume();

    }

    @Override
    public void onPause() {
        // pause runs before super.onPause, mirroring onResume, which calls resume after
        // super.onResume.
        pause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        pause();
        // shutdown lets queued tasks finish but rejects new ones, so runOnWorkerThread throws
        // RejectedExecutionException after this.
        workerThread.shutdown();
        super.onDestroy();

        if (getXLEnSentActivity() != null) {
            getXLEnSentActivity().removeTitleClickListener(this);
        }
    }

    protected <T extends View> T findViewById(View parent, int res) {
        return parent.findViewById(res);
    }

    public void showToast(final int res) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), res, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(final String sMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), sMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    protected void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0); //隐藏键盘
    }

    /**
     * Silently drops the action when the fragment is detached, so toasts and animations requested
     * after that never run.
     */
    public final void runOnUiThread(Runnable action) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(action);
        }
    }

    //在worker thread中执行任务
    public void runOnWorkerThread(Runnable runnable) {
        workerThread.execute(runnable);
    }

    public XLEnSentActivity getXLEnSentActivity() {
        // Returns null instead of throwing when the host is another activity or the fragment is
        // detached.
        return (XLEnSentActivity) ((getActivity() instanceof XLEnSentActivity) ? getActivity() : null);
    }

    //单位dp -- 转化成px
    public int dip2px(float dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px.
        return (int) (dpValue * scale + 0.5f);
    }

    //字符串格式化  拼接格式化
    public String stringFormat(int resId, Object... args) {
        // The args fill the format specifiers of the resource string, using String.format's
        // default locale.
        return String.format(getResources().getString(resId), args);
    }

    /* 启动动画 */
    private void startAnimationDrawable(final AnimationDrawable drawable) {
        // Null is ignored. start is posted to the UI thread and is skipped if the fragment is
        // detached.
        if (drawable != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    drawable.start();
                }
            });
        }
    }

    /**
     * 启动背景动画，容器类 drawable 则逐个启动其子 drawable
     */
    public void startAnimationDrawable(final Drawable drawable) {
        if (drawable == null) {
            return;
        }
        if (drawable instanceof AnimationDrawable) {
            startAnimationDrawable((AnimationDrawable) drawable);
            return;
        }
        // Container drawables such as state lists are walked through their constant state's
        // children, and each child is started recursively, so nested containers work too. Other
        // drawables are left alone.
        if (drawable.getConstantState() != null
                && drawable.getConstantState() instanceof DrawableContainer.DrawableContainerState) {
            DrawableContainer.DrawableContainerState containerState = (DrawableContainer.DrawableContainerState) drawable.getConstantState();
            Drawable[] draw = containerState.getChildren();
            if (draw != null) {
                for (Drawable tempSub : draw) {
                    startAnimationDrawable(tempSub);
                }
            }
        }
    }


}
