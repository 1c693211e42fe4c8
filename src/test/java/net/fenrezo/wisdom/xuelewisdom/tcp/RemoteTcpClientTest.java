package net.fenrezo.wisdom.xuelewisdom.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;

import backend.BackendServer;
import classroom.ClassroomServer;
import net.fenrezo.commons.http.callback.ReqCallBack;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.ui.MainActivity;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.RtdpHost;
import net.fenrezo.wisdom.xuelewisdom.ui.LockActivity;
import net.fenrezo.wisdom.xuelewisdom.utils.Api;
import net.fenrezo.wisdom.xuelewisdom.utils.LockScreen;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

@RunWith(RobolectricTestRunner.class)
public class RemoteTcpClientTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ClassroomServer classroom;
    private ClassroomServer other;

    @After
    public void stopClassroom() {
        RemoteTcpClient.getInstance(app).appExit();
        LockHelper.getInstance(app).stopLock();
        if (classroom != null) classroom.stop();
        if (other != null) other.stop();
    }

    /** The class state of seed.json with these fields changed. */
    private JsonObject state(String... keyValues) {
        JsonObject o = backend.seed().getAsJsonObject("classroom").getAsJsonObject("classState").deepCopy();
        for (int i = 0; i < keyValues.length; i += 2) {
            o.add(keyValues[i], JsonParser.parseString(keyValues[i + 1]));
        }
        return o;
    }

    /** Starts the classroom stand-in and hands its address to the app as GetServerInfo does. */
    private ClassroomServer classroomWith(JsonObject state) throws Exception {
        classroom = new ClassroomServer(state.toString()).start();
        backend.rtdpHost = classroom.getHost();
        backend.rtdpPort = classroom.getPort();
        Api.ready().getRtdpIp("100", new ReqCallBack<RtdpHost>() {
            @Override
            public void onReqSuccess(RtdpHost host) {
                RemoteTcpClient.getInstance(app).config(host.host, host.port);
            }

            @Override
            public void onReqFailed(String errorMsg) {
            }
        });
        await(() -> RemoteTcpClient.getInstance(app).mPort == classroom.getPort(), 5000);
        return classroom;
    }

    /** Logged in as the seed student, connected the way the shell connects, with the class state answered. */
    private void connected(JsonObject state) throws Exception {
        logIn("20001", "123456");
        classroomWith(state);
        RemoteTcpClient.getInstance(app).initConnect();
        assertNotNull(classroom.await(ClassroomServer.DYNAMIC, 0, 15000));
    }

    /** Runs the main looper until the condition holds; the link runs on its own threads. */
    private static void await(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + timeoutMs + " ms");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private static String teachingId() {
        return ReceiveMsgHelper.getInstance().getWisdomInfo() == null ? null : ReceiveMsgHelper.getInstance().getWisdomInfo().teachingId;
    }

    @Test
    public void theTabletConnectsAndKeepsTheClassState() throws Exception {
        connected(state());
        assertTrue(classroom.last(ClassroomServer.INIT).data.contains("\"schoolId\":\"100\""));
        assertTrue(classroom.last(ClassroomServer.LOGIN).data.contains("\"userId\":\"20001\""));
        assertTrue(classroom.last(ClassroomServer.JOIN_CLASS).data.contains("\"classId\":\"c1\""));
        assertEquals("gls", classroom.last(ClassroomServer.STATE).cmd());
        assertEquals("gar", classroom.last(ClassroomServer.DYNAMIC).cmd());
        assertEquals("tc1001", teachingId());
        assertEquals("王芳老师正在上课", ReceiveMsgHelper.getInstance().getDynamic().get(0).name);

        // the class ends: the new state replaces the old one, and no dynamics are asked for
        classroom.pushClassState(state("teachingId", "\"\"").toString());
        await(() -> "".equals(teachingId()), 5000);
        assertFalse(ReceiveMsgHelper.getInstance().isInClass());
        assertEquals(1, classroom.count(ClassroomServer.DYNAMIC));
    }

    @Test
    public void aClassStartsAfterAStateWithoutTeachingId() throws Exception {
        JsonObject idle = state();
        idle.remove("teachingId");
        logIn("20001", "123456");
        classroomWith(idle);
        RemoteTcpClient.getInstance(app).initConnect();
        await(() -> classroom.count(ClassroomServer.STATE) > 0 && ReceiveMsgHelper.getInstance().getWisdomInfo() != null, 15000);
        assertNull(teachingId());

        classroom.pushClassState(state().toString());
        assertNotNull(classroom.await(ClassroomServer.DYNAMIC, 0, 15000));
        await(() -> !ReceiveMsgHelper.getInstance().getDynamic().isEmpty(), 5000);
        assertEquals("tc1001", teachingId());
        assertEquals("王芳老师正在上课", ReceiveMsgHelper.getInstance().getDynamic().get(0).name);
    }

    @Test
    public void theTeacherLocksAndUnlocksTheTablet() throws Exception {
        connected(state("lock", "1"));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null, 15000);
        assertEquals(LockActivity.class.getName(), started[0].getComponent().getClassName());

        ActivityController<LockActivity> controller = Robolectric.buildActivity(LockActivity.class, started[0]).setup();
        LockActivity lock = controller.get();
        assertEquals("你的平板，已被王芳老师锁定", ((TextView) lock.findViewById(R.id.tv_lock_tip)).getText().toString());
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        // the first heartbeat while the lock screen is up reports the student in class
        await(() -> backend.last("wisdomclass/pad/BJDot") != null, 15000);
        BackendServer.Request beacon = backend.last("wisdomclass/pad/BJDot");
        assertEquals("1800099", beacon.get("actionId"));
        assertEquals("tc1001", beacon.get("cclId"));
        assertTrue(beacon.get("data").contains("\"studentStatus\":1"));

        classroom.pushClassState(state("lock", "0").toString());
        await(lock::isFinishing, 5000);
    }

    @Test
    public void onARocoTabletTheKeysAndTheScreenAreLockedToo() throws Exception {
        ShadowBuild.setManufacturer("roco");
        ShadowSettings.setCanDrawOverlays(true);
        connected(state("lock", "1"));
        await(() -> LockScreen.getInstance(app).isLocked(), 15000);
        assertTrue(broadcasts().containsAll(Arrays.asList("roco.dis.backkey", "roco.dis.homekey", "roco.dis.recentkey", "roco.navigationBarView.close")));

        classroom.pushClassState(state("lock", "0").toString());
        await(() -> !LockScreen.getInstance(app).isLocked(), 5000);
        assertTrue(broadcasts().containsAll(Arrays.asList("roco.enable.backkey", "roco.enable.homekey", "roco.enable.recentkey", "roco.navigationBarView.show")));
    }

    private List<String> broadcasts() {
        return Shadows.shadowOf(app).getBroadcastIntents().stream().map(Intent::getAction).collect(Collectors.toList());
    }

    @Test
    public void actionsBecomeDynamicsOnceAndEndedOnesStayEnded() throws Exception {
        connected(state());
        classroom.sendAction("createanswer", "a1", "1700000000000");
        classroom.sendAction("createballot", "v1", "1700000000000", "1", "4", "0");
        classroom.sendAction("askback");
        await(() -> types().containsAll(Arrays.asList("11", "31", "1002")), 5000);
        assertTrue(ReceiveMsgHelper.getInstance().isCanFeedBack());

        classroom.sendAction("endanswer", "a1", "1700000000001");
        classroom.sendAction("endballot", "v1");
        classroom.sendAction("cancelback");
        classroom.sendAction("createanswer", "a1", "1700000000002");
        byte[] work = ClassroomServer.pack(ClassroomServer.ACTION, 2, true, false, new byte[]{99, 0, 0, 0},
                "{\"cmd\":\"newwork\",\"params\":[\"w1\",\"\",\"\",\"tc1001\"]}".getBytes("UTF-8"));
        classroom.sendBytes(work);
        classroom.sendBytes(work);
        classroom.sendAction("share", "r1", "1", "http://dl.files.example/r1.png", "", "课件一");
        await(() -> types().contains("1"), 5000);
        assertEquals(Arrays.asList("1", "1004", "13", "33", "1001"), types());
        assertFalse(ReceiveMsgHelper.getInstance().isCanFeedBack());
    }

    private static List<String> types() {
        return ReceiveMsgHelper.getInstance().getDynamic().stream().map(d -> d.type).collect(Collectors.toList());
    }

    @Test
    public void whenTheNetworkComesBackTheServiceConnects() throws Exception {
        logIn("20001", "123456");
        classroomWith(state());
        ShadowConnectivityManager network = Shadows.shadowOf(app.getSystemService(ConnectivityManager.class));
        NetworkInfo online = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network.setActiveNetworkInfo(null);
        RemoteTcpClient.getInstance(app).initConnect();
        // offline the attempt ends at once, leaving the 2-min alarm that restarts the service
        ShadowAlarmManager alarms = Shadows.shadowOf(app.getSystemService(AlarmManager.class));
        await(() -> alarms.peekNextScheduledAlarm() != null, 5000);
        assertEquals(0, classroom.acceptedCount());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(120000, alarm.interval);
        assertEquals(MsgService.class.getName(), Shadows.shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        network.setActiveNetworkInfo(online);
        new NetStateReceiver().onReceive(app, new Intent(NetStateReceiver.action));
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Shadows.shadowOf(app).getNextStartedService()) != null, 5000);
        Robolectric.buildService(MsgService.class, started[0]).create().startCommand(0, 1);
        assertNotNull(classroom.await(ClassroomServer.DYNAMIC, 0, 15000));
    }

    @Test
    public void aGroupSchoolsClassAlsoLinksTheShellToItsMainSchool() throws Exception {
        logIn("20001", "123456");
        classroomWith(state("isGroup", "2", "mainSchoolId", "\"200\"", "mainClassId", "\"m1\""));
        other = new ClassroomServer(state().toString()).start();
        backend.route("GetServerInfo", r -> {
            JsonObject o = new JsonObject();
            o.addProperty("host", classroom.getHost());
            o.addProperty("port", "200".equals(r.get("schoolId")) ? other.getPort() : classroom.getPort());
            return o;
        });
        Robolectric.buildActivity(MainActivity.class).setup();
        Intent[] started = new Intent[1];
        await(() -> (started[0] = Shadows.shadowOf(app).getNextStartedService()) != null, 15000);
        Robolectric.buildService(MsgService.class, started[0]).create().startCommand(0, 1);
        assertNotNull("the second link reaches the main school's server", other.await(ClassroomServer.INIT, 0, 15000));

        // back to a class of its own school: the second link ends
        classroom.pushClassState(state().toString());
        await(() -> !AssistRemoteTcpClient.getInstance(app).isStart, 15000);
        AssistRemoteTcpClient.getInstance(app).appExit();
    }

    @Test
    public void framesSurviveAPackAndParseRoundTrip() throws Exception {
        logIn("20001", "123456");
        WisdomProtocol protocol = new WisdomProtocol();

        SocketParam login = protocol.readData(protocol.packLoginPackageParam(1));
        assertEquals('L', login.extra);
        assertTrue(login.f1 && login.f3 && !login.f4);
        assertTrue(login.data.contains("\"userId\":\"20001\""));

        // f4: the body goes as an XOR chain seeded with extra ^ identification, and comes back plain
        byte[] udp = protocol.packUdpUserState();
        assertFalse(new String(udp, 12, udp.length - 12).contains("20001"));
        SocketParam state = protocol.readData(udp);
        assertTrue(state.f4);
        assertTrue(state.data.contains("\"userid\":\"20001\""));
        SocketParam both = protocol.readData(ClassroomServer.pack('F', 7, true, true,
                "{\"cmd\":\"gss\"}".getBytes("UTF-8"), "{\"total\":2,\"名\":\"李明\"}".getBytes("UTF-8")));
        assertEquals(7, both.identification);
        assertEquals("{\"cmd\":\"gss\"}", both.extendData);
        assertEquals("{\"total\":2,\"名\":\"李明\"}", both.data);

        // 'R': the 4-byte extend is the action number
        SocketParam action = protocol.readData(ClassroomServer.pack('R', 2, true, false,
                new byte[]{(byte) 0x2c, 1, 0, 0}, "{\"cmd\":\"askback\"}".getBytes("UTF-8")));
        assertEquals("300", action.extendData);

        // a header whose extend is longer than the frame is refused
        byte[] bad = ClassroomServer.pack('I', "", "");
        bad[6] = (byte) 0xf1;
        try {
            protocol.parseHeadData(bad);
            throw new AssertionError("accepted a frame shorter than its extend");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void initRedirectsTheTabletToAnotherServer() throws Exception {
        logIn("20001", "123456");
        other = new ClassroomServer(state("teachingId", "\"tc2002\"").toString()).start();
        classroomWith(state()).redirectNextInit(other.getHost(), other.getPort());
        RemoteTcpClient.getInstance(app).initConnect();

        assertNotNull(other.await(ClassroomServer.DYNAMIC, 0, 15000));
        await(() -> "tc2002".equals(teachingId()), 5000);
        assertEquals(1, classroom.count(ClassroomServer.INIT));
        assertEquals(0, classroom.count(ClassroomServer.LOGIN));
        assertEquals(1, other.count(ClassroomServer.LOGIN));
    }

    @Test
    public void aDeadLinkIsDroppedAndBuiltAgain() throws Exception {
        connected(state());
        await(() -> classroom.count(ClassroomServer.HEARTBEAT) > 0, 10000);

        classroom.stopAnswering();
        int heartbeats = classroom.count(ClassroomServer.HEARTBEAT);
        // no answer for more than 10 s while heartbeats go out: the link is declared dead and made again
        await(() -> classroom.count(ClassroomServer.DYNAMIC) == 2, 40000);
        assertTrue(classroom.count(ClassroomServer.HEARTBEAT) > heartbeats);
        assertEquals(2, classroom.acceptedCount());
        assertEquals(2, classroom.count(ClassroomServer.INIT));
        assertTrue(RemoteTcpClient.getInstance(app).isConnect());
    }

    @Test
    public void unknownCommandsAreIgnoredAndABrokenFrameRestartsTheLink() throws Exception {
        connected(state());
        int dynamics = ReceiveMsgHelper.getInstance().getDynamic().size();

        classroom.sendAction("shutdown");
        classroom.sendAction("nosuchcmd", "1", "2");
        classroom.send('Z', "{\"cmd\":\"x\"}", "{}");
        classroom.send(ClassroomServer.STATE, "", state("cmd", "\"gss\"", "teachingId", "\"tc9\"").toString());
        classroom.sendAction("share", "r1", "1", "http://dl.files.example/r1.png", "", "课件一");
        await(() -> ReceiveMsgHelper.getInstance().getDynamic().size() == dynamics + 1, 5000);
        assertEquals("课件一", ReceiveMsgHelper.getInstance().getDynamic().get(0).name);
        assertEquals("tc1001", teachingId());
        assertEquals(1, classroom.acceptedCount());

        byte[] bad = ClassroomServer.pack('I', "", "");
        bad[6] = (byte) 0xf1;
        classroom.sendBytes(bad);
        await(() -> classroom.count(ClassroomServer.DYNAMIC) == 2, 15000);
        assertEquals(2, classroom.acceptedCount());
    }
}
