package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.shadows.ShadowWifiInfo;

import classroom.ClassroomServer;
import device.MediaDecoder;
import localbox.LocalBoxServer;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.tcp.LocalTcpClient;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.FloatVideoView;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.LeftNavigationItemView;

@RunWith(RobolectricTestRunner.class)
public class MainTeacherActivityTest extends AppTestBase {

    private LocalBoxServer box;
    private ActivityController<MainTeacherActivity> screen;

    /** The tablet's Wi-Fi address: a box's address must share its first three characters. */
    private static void wifiAddress(String address) throws Exception {
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(wifi).setInetAddress(InetAddress.getByName(address));
        Shadows.shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
    }

    @Before
    public void startBox() throws Exception {
        MediaDecoder.install();
        wifiAddress("127.0.0.1");
        backend.seed().getAsJsonObject("update").addProperty("ver", "1.8.7");
        box = new LocalBoxServer("[{\"userName\":\"讲台电脑\",\"userid\":\"pc-1\",\"status\":\"1\",\"publish\":\"1\"}]").start();
    }

    @After
    public void stopBox() throws Exception {
        LocalTcpClient.getInstance(RuntimeEnvironment.getApplication()).exit();
        // the screen's box listener ends at the next announcement after the screen is gone; one from another
        // teacher ends it here, so it hears nothing of the next test's box
        screen.destroy();
        box.startAnnouncing("nobody", "");
        Thread.sleep(300);
        box.stop();
    }

    private MainTeacherActivity start() {
        screen = Robolectric.buildActivity(MainTeacherActivity.class).setup();
        return screen.get();
    }

    @Test
    public void theAnnouncedBoxIsJoinedAndItsVideoReassembled() throws Exception {
        logIn("30001", "teach01");
        MainTeacherActivity main = start();
        box.startAnnouncing("30001", "t-1001");
        TextView lesson = main.findViewById(R.id.tv_lesson_name);
        View control = main.findViewById(R.id.btn_control);
        waitFor(() -> box.isConnected() && lesson.getText().length() > 0 && control.getVisibility() == View.VISIBLE);

        assertEquals("课程名称：三年级数学 第五单元 分数的初步认识", lesson.getText().toString());
        assertEquals("t-1001", backend.last("wisdomclass/pad/GetCoursewareBycllId").get("cclId"));
        assertEquals(View.VISIBLE, control.getVisibility());
        assertNotNull(box.await('L', 0, 5000));
        assertTrue(box.await('I', 0, 5000).extend.contains("gss"));
        // the box's video begins before the control card is opened: without the card's view nothing is decoded
        List<byte[]> frames = LocalBoxServer.clipFrames();
        box.sendClip(1000, -1);
        assertTrue(decoded().isEmpty());
        control.performClick();
        assertTrue(FloatVideoView.getInstance(main).isShow);

        // more video, the box's stream numbering on: the second packet of its key frame is lost, the tablet
        // asks for it again with 'G'
        int lost = frames.stream().mapToInt(f -> (f.length + 999) / 1000).sum() + 2;
        Thread video = new Thread(() -> {
            try {
                box.sendClip(1000, 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        video.start();
        boolean askedAgain = false;
        for (int i = 0; i < 40 && !askedAgain; i++) {
            waitFor(() -> false);
            synchronized (box.received) {
                for (ClassroomServer.Frame f : box.received) {
                    askedAgain |= f.extra == 'G' && f.identification == lost;
                }
            }
        }
        assertTrue("the lost packet is asked for again", askedAgain);
        // the key frame goes to the decoder whole, which is configured on the card's view (the host's MediaCodec
        // decodes nothing); closed and opened again, the card's new view shows the video
        waitFor(() -> !decoded().isEmpty());
        video.join();
        assertEquals(frames.get(0).length, (int) decoded().get(0));
        TextureView card = main.findViewById(R.id.box_video);
        assertSame(card.getSurfaceTexture(), ((ShadowSurface) Shadow.extract(MediaDecoder.videoSurface())).getSurfaceTexture());
        Object first = card.getSurfaceTexture();
        main.findViewById(R.id.btn_close).performClick();
        control.performClick();
        int before = decoded().size();
        box.sendClip(1000, -1);
        waitFor(() -> decoded().size() > before);
        assertEquals(frames.get(0).length, (int) decoded().get(before));
        assertNotSame(first, card.getSurfaceTexture());
        assertSame(card.getSurfaceTexture(), ((ShadowSurface) Shadow.extract(MediaDecoder.videoSurface())).getSurfaceTexture());
    }

    @Test
    public void aFrameWhoseLastPacketIsLostDoesNotStopTheFramesAfterIt() throws Exception {
        logIn("30001", "teach01");
        MainTeacherActivity main = start();
        box.startAnnouncing("30001", "t-1001");
        View control = main.findViewById(R.id.btn_control);
        waitFor(() -> box.isConnected() && control.getVisibility() == View.VISIBLE);
        control.performClick();

        // packets of 100 bytes: the last packet of the first frame after the key frame is lost
        List<byte[]> frames = LocalBoxServer.clipFrames();
        int keyPackets = (frames.get(0).length + 99) / 100;
        box.sendClip(100, keyPackets + (frames.get(1).length + 99) / 100 - 1);
        waitFor(() -> decoded().size() >= frames.size() - 1);

        assertEquals(frames.get(0).length, (int) decoded().get(0));
        assertEquals(frames.get(2).length, (int) decoded().get(1));
    }

    @Test
    public void onlyABoxOfThisTeacherOnThisNetworkIsJoined() throws Exception {
        logIn("30001", "teach01");
        MainTeacherActivity main = start();
        box.startAnnouncing("30009", "t-1001");
        waitFor(() -> false);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_control).getVisibility());
        assertTrue(!box.isConnected());

        // this teacher's box, but on another network than the tablet's Wi-Fi
        wifiAddress("192.168.1.5");
        box.startAnnouncing("30001", "t-1001");
        waitFor(() -> false);
        assertTrue(!box.isConnected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_no_control).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_control).getVisibility());
        assertEquals("", ((TextView) main.findViewById(R.id.tv_lesson_name)).getText().toString());
    }

    @Test
    public void theLeftNavigationSwitchesBetweenHomeAndSettings() {
        logIn("30001", "teach01");
        MainTeacherActivity main = start();
        ViewGroup items = main.findViewById(R.id.navigation_items);
        LeftNavigationItemView settings = (LeftNavigationItemView) items.getChildAt(items.getChildCount() - 1);
        settings.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getVisibleFragment() instanceof SettingFragment);

        LeftNavigationItemView home = (LeftNavigationItemView) items.getChildAt(0);
        home.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(main.getVisibleFragment() instanceof TeacherControlFragment);
    }

    /** The sizes of the whole frames handed to the decoder, as VideoStream logs them. */
    private static List<Integer> decoded() {
        return ShadowLog.getLogsForTag("播放数据333333333333").stream()
                .map(l -> Integer.parseInt(l.msg)).collect(Collectors.toList());
    }
}
