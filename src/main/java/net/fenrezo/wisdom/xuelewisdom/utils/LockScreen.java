package net.fenrezo.wisdom.xuelewisdom.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import java.io.PrintWriter;

/**
 * Singleton that locks the device UI by broadcasting key-disable actions and covering the screen
 * with a full-screen overlay window.
 */
public class LockScreen {

    private static LockScreen instance;

    private Context mContext;

    private WindowManager mWindowManager;

    private View mContentView;

    private boolean isLocked;

    private Handler mHandler;

    /**
     * The overlay is added and removed on the main thread; lock and unlock come from the socket
     * thread, which has no looper.
     */
    private LockScreen(Context context) {
        this.mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * Only the first context passed is kept; later calls ignore their argument.
     */
    public static LockScreen getInstance(Context context) {

        if (instance == null) {
            synchronized (LockScreen.class) {
                if (instance == null) {
                    instance = new LockScreen(context);
                }
            }
        }

        return instance;

    }

    /**
     * Returns at once if overlay permission is already held. Otherwise it tries to grant the
     * permission through su on a background thread, because waitFor blocks.
     */
    public void init() {

        //在6.0以上的设备才有android.permission.SYSTEM_ALERT_WINDOW权限，所以在这儿进行判断
        if (hasWindowPermission(mContext)) {
            return;
        }

        new Thread() {
            @Override
            public void run() {
                super.run();
                //声明了android.permission.SYSTEM_ALERT_WINDOW权限，但是被禁止了，则在后台赋予权限
                root("pm grant " + mContext.getPackageName() + " android.permission.SYSTEM_ALERT_WINDOW");
            }
        }.start();

    }

    /**
     * 锁定屏幕
     */
    public void lock() {

        // Keys and the navigation bar are disabled by broadcast before the overlay is posted.
        disableBack();
        disableHome();
        disableRecent();
        hideNavigationBar();

        disableScreen();

    }

    /**
     * 解锁屏幕
     */
    public void unlock() {

        enableBack();
        enableHome();
        enableRecent();
        showNavigationBar();

        enableScreen();
    }

    public boolean isLocked() {
        return isLocked;
    }

    private void enableHome() {
        Intent intent = new Intent();
        intent.setAction("roco.enable.homekey");
        mContext.sendBroadcast(intent);
    }

    private void disableHome() {
        Intent intent = new Intent();
        intent.setAction("roco.dis.homekey");
        mContext.sendBroadcast(intent);
    }

    private void enableBack() {
        Intent intent = new Intent();
        intent.setAction("roco.enable.backkey");
        mContext.sendBroadcast(intent);
    }

    private void disableBack() {
        Intent intent = new Intent();
        intent.setAction("roco.dis.backkey");
        mContext.sendBroadcast(intent);
    }

    private void enableRecent() {
        Intent intent = new Intent();
        intent.setAction("roco.enable.recentkey");
        mContext.sendBroadcast(intent);
    }

    private void disableRecent() {
        Intent intent = new Intent();
        intent.setAction("roco.dis.recentkey");
        mContext.sendBroadcast(intent);
    }

    private void showNavigationBar() {
        Intent intent = new Intent();
        intent.setAction("roco.navigationBarView.show");
        mContext.sendBroadcast(intent);
    }

    private void hideNavigationBar() {
        Intent intent = new Intent();
        intent.setAction("roco.navigationBarView.close");
        mContext.sendBroadcast(intent);
    }

    private void disableScreen() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The overlay is added only when overlay permission is present. Without it, only
                // the broadcasts take effect.
                if (hasWindowPermission(mContext)) {
                    showWindow();
                }
            }
        });
    }

    private void enableScreen() {
        // isLocked is set only after a successful addView. Without an overlay, unlock still
        // re-enables the keys but skips the removal.
        if (!isLocked) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mWindowManager != null) {
                    mWindowManager.removeView(mContentView);
                }
            }
        });

        // Cleared at once, before the posted removal has run.
        isLocked = false;
    }

    @SuppressLint("NewApi")
    private void showWindow() {

        // Prevents a second overlay from being added.
        if (isLocked) {
            return;
        }

        mWindowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        mContentView = new View(mContext);
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);//隐藏导航栏
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

        // From Android O the overlay type is required; older releases use the system error type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        }

        layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        try {
            mWindowManager.addView(mContentView, layoutParams);
            isLocked = true;
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * 判断是否初始化了窗口权限
     *
     * @param mContext 上下文
     * @return true:已获取权限；false:没有获取权限
     */
    private boolean hasWindowPermission(Context mContext) {
        //6.0才用动态权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Below Android 6.0 the overlay permission is granted at install time.
            return Settings.canDrawOverlays(mContext);
        }
        return true;
    }

    /**
     * 应用程序运行命令获取 Root权限 后的操作
     *
     * @param command 待执行的命令行
     * @return 成功返回true，失败返回false
     */
    private boolean root(String command) {

        Process process = null;// Root
        PrintWriter os = null;                              // 待输入的命令行
        int value = -1;
        try {
            // Runs the command in a su shell and waits for it. Returns true only for exit code 0,
            // and false when su is missing or fails.
            process = Runtime.getRuntime().exec("su");        // 获取 Root 权限
            if(process != null){
                os = new PrintWriter(process.getOutputStream());
                os.println(command);                          // 待执行的命令行
                os.flush();
                value = process.waitFor();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (os != null) {
                    os.close();
                }
                if(process != null){
                    process.destroy();
                }
            } catch (Exception e2) {
                // nothing
            }
        }
        return value == 0;
    }
}
