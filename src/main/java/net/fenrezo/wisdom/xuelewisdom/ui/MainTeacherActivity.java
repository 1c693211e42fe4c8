/*
 * Hosts the teacher's main screen: a content frame showing one fragment at a time beside a left
 * navigation panel, plus a background thread that listens for UDP packets announcing classes for
 * the logged-in teacher. onCreate shows the control fragment, starts the storage-permission and
 * version check, sets up logging, initialises the TCP clients and starts the listener thread.
 * Navigation swaps fragments through push, which tags each with its class name; getVisibleFragment
 * and onBackPressed rely on those tags to decide whether Back leaves the app. onDestroy stops the
 * listener by closing the socket the thread blocks on.
 */
package net.fenrezo.wisdom.xuelewisdom.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.appcompat.app.AppCompatActivity;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;

import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.List;

import net.fenrezo.commons.common.XLPermissionHelper;
import net.fenrezo.commons.manager.RxBusManager;
import net.fenrezo.commons.tools.ActivityCollector;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.ReceiveUdpPort;
import net.fenrezo.wisdom.xuelewisdom.event.TeacherControlEvent;
import net.fenrezo.wisdom.xuelewisdom.tcp.LocalTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.tcp.SocketParam;
import net.fenrezo.wisdom.xuelewisdom.tcp.WisdomProtocol;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.FloatVideoView;
import net.fenrezo.wisdom.xuelewisdom.utils.LogCatStrategy;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLMainControlCenter;

public class MainTeacherActivity extends AppCompatActivity implements LeftNavigationFragment.OnLeftNavigationFragmentListener {

    private FrameLayout contentFrameLayout;
    private boolean isDrawOpen = false;
    private int currentItem = 0;
    private Thread udpThread;
    /**
     * The listener thread writes this and onDestroy closes it, so volatile makes the socket
     * visible to the UI thread.
     */
    private volatile MulticastSocket udpServer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_teacher);
        contentFrameLayout = ((FrameLayout) findViewById(R.id.fl_content));

        TeacherControlFragment fragment = new TeacherControlFragment();
        push(fragment, TeacherControlFragment.class.getName());
        ActivityCollector.addActivity(this);

        // 检查新版本
        final MainTeacherActivity activity = this;

        // The version update runs only once storage permission is granted; a refusal only shows a
        // toast.
        XLPermissionHelper.requestStoragePermission(contentFrameLayout, (isSuccess) -> {
            if (isSuccess) {
                XLMainControlCenter.getInstance(activity).updateVersion(activity);
            } else {
                ToastUtil.shortShow(activity, "无法升级,请开启存储空间权限");
            }
        });

        Logger.clearLogAdapters();
        PrettyFormatStrategy formatStrategy = PrettyFormatStrategy.newBuilder().showThreadInfo(false).logStrategy(new LogCatStrategy()).methodCount(1).tag("Ad_STK").build();
        // isLoggable always returns false, so this console adapter prints nothing and Logger
        // output goes only to the disk adapter.
        Logger.addLogAdapter(new AndroidLogAdapter(formatStrategy) {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return false;
            }
        });
        Logger.addLogAdapter(new DiskLogAdapter());

        //程序启动时告诉服务端程序退出
        RemoteTcpClient.getInstance(this).appExit();
        LocalTcpClient.getInstance(this);
        startUdpThread();
    }

    public void startUdpThread() {
        // Starts the listener only once; the null check keeps repeated calls from opening a second
        // socket on the same port.
        if (udpThread == null) {
            udpThread = new Thread(udpRunnable);
            udpThread.start();
        }
    }

    @Override
    public void onDrawClick() {
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) contentFrameLayout.getLayoutParams());
        // Toggles the content frame's left margin: an open panel collapses to 54 dp, a closed one
        // widens to left_info_width, then the flag flips.
        if (isDrawOpen) {
            layoutParams.setMargins(DisplayUtil.dip2px(54), 0, 0, 0);
        } else {
            layoutParams.setMargins((int) getResources().getDimension(R.dimen.left_info_width), 0, 0, 0);
        }
        contentFrameLayout.setLayoutParams(layoutParams);
        isDrawOpen = !isDrawOpen;
    }

    @Override
    public void onItemClick(int item, boolean byActivity) {
        // A click on the current item is ignored unless the activity itself asked for it. Only
        // items 0 and 4 push a fragment, reusing an existing one found by tag, and currentItem is
        // updated for any item.
        if (currentItem != item || byActivity) {
            switch (item) {
                // 主页
                case 0:
                    TeacherControlFragment mainFragment = findFragmentByTag(TeacherControlFragment.class.getName());
                    push(mainFragment == null ? new TeacherControlFragment() : mainFragment, TeacherControlFragment.class.getName());
                    break;

                // 设置
                case 4:
                    SettingFragment settingFragment = findFragmentByTag(SettingFragment.class.getName());
                    push(settingFragment == null ? new SettingFragment() : settingFragment, SettingFragment.class.getName());
                    break;
            }
            currentItem = item;
        }
    }

    /**
     * Unchecked cast: the caller's target type must match the fragment stored under the tag, or
     * the assignment throws ClassCastException.
     */
    protected <T> T findFragmentByTag(String tag) {
        return (T) getSupportFragmentManager().findFragmentByTag(tag);
    }

    private void push(Fragment fragment, String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_content, fragment, tag);
        transaction.addToBackStack(tag);
        // commitAllowingStateLoss avoids an exception when called after the state is saved, and
        // executePendingTransactions applies the swap at once so getVisibleFragment sees it
        // immediately.
        transaction.commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
        if (udpThread != null && Thread.State.RUNNABLE == udpThread.getState()) {
            try {
                Thread.sleep(500);
                udpThread.interrupt();
            } catch (Exception e) {
                udpThread = null;
            }
        }
        // Closing the socket makes the blocked receive throw, which ends the listener loop; an
        // interrupt alone does not wake a receive blocked on a DatagramSocket.
        if (udpServer != null) {
            udpServer.close();
        }
        udpThread = null;
    }

    private Runnable udpRunnable = () -> {
        MulticastSocket server = null;
        try {
            server = new MulticastSocket(6653);
            udpServer = server;
            byte[] receData = new byte[1024];
            DatagramPacket packet = new DatagramPacket(receData, receData.length);
            // Each packet is copied to its exact length and decoded by WisdomProtocol into a
            // SocketParam, whose extendData JSON becomes a ReceiveUdpPort.
            while (!Thread.interrupted()) {
                server.receive(packet);
                try {
                    byte[] content = new byte[packet.getLength()];
                    System.arraycopy(packet.getData(), 0, content, 0, packet.getLength());
                    WisdomProtocol wp = new WisdomProtocol();
                    SocketParam sp = wp.readData(content);
                    Gson gson = new Gson();
                    ReceiveUdpPort receiveUdpPort = gson.fromJson(sp.extendData, ReceiveUdpPort.class);
                    // Only announcements whose teacherid equals the logged-in user's id are posted
                    // as a TeacherControlEvent; others are only logged.
                    if (XLLoginHelper.getInstance().getUserId().equals(receiveUdpPort.teacherid)) {
                        RxBusManager.getInstance().post(new TeacherControlEvent(receiveUdpPort.teacherid, receiveUdpPort.teachingid, receiveUdpPort.IPs));
                    }
                    Logger.i("收到广播:当前老师ID" + XLLoginHelper.getInstance().getUserId() + "收到" + receiveUdpPort.teacherid + "," + receiveUdpPort.teachingid + "," + receiveUdpPort.IPs);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            server.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (server != null) {
                server.close();
            }
        }
    };

    private void intoItem(int index) {
        LeftNavigationTeacherFragment leftNavigationFragment =
                (LeftNavigationTeacherFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_left_navigation);
        leftNavigationFragment.intoItem(index, true);
    }

    @Override
    public void onBackPressed() {
        // An open floating video takes Back first and is only closed.
        if (FloatVideoView.getInstance(this).isShow) {
            FloatVideoView.getInstance(this).close();
            return;
        }

        Fragment fragment = getVisibleFragment();
        // Back on the control fragment asks before quitting; on any other tagged fragment it pops
        // the back stack as usual; with no visible tagged fragment nothing happens.
        if (fragment != null) {
            if (fragment.getTag().equals(TeacherControlFragment.class.getName())) {
                showExitTip();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void showExitTip() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确认退出AIclass？");
        final MainTeacherActivity activity = this;
        // Confirming resets the SUBJECTIVE_DO_HOMEWORK temp flag, finishes the activity and exits
        // the local TCP client.
        alertDialog.setPositiveButton("确定", (dialog, which) -> {
            dialog.dismiss();
            XLMainControlCenter.getInstance(activity).putTempVariable("SUBJECTIVE_DO_HOMEWORK", false);
            activity.finish();
            LocalTcpClient.getInstance(activity).exit();
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = this.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        for (Fragment fragment : fragments) {
            // Returns the first visible fragment whose tag contains "Fragment"; the tags set by
            // push are class names such as TeacherControlFragment, so fragments added without such
            // a tag are skipped.
            if (fragment != null && fragment.isVisible() && fragment.getTag() != null && fragment.getTag().contains("Fragment")) {
                return fragment;
            }
        }
        return null;
    }
}
