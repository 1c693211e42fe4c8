package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import classroom.ClassroomServer;
import net.fenrezo.commons.tools.DisplayUtil;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Class;
import net.fenrezo.wisdom.xuelewisdom.entity.M_User;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.EyeProtectAlertDialog;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.UpLogDialog;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLoginHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTestBase {
    static final String IN_CLASS = "{\"cmd\":\"gls\",\"teachingId\":\"tc1001\",\"teacherName\":\"王芳\",\"teacherId\":\"30001\","
            + "\"courseId\":\"course1\",\"mainSchoolId\":\"100\",\"lock\":0}";
    static final String NO_CLASS = "{\"cmd\":\"gls\",\"teachingId\":\"\",\"lock\":0}";

    private ClassroomServer classroom;

    @After
    public void stopClassroom() {
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).appExit();
        if (classroom != null) {
            classroom.stop();
        }
    }

    /** The shell started out of class, then the teacher begins the lesson. */
    private MainActivity startLesson() throws Exception {
        MainActivity main = startShell(NO_CLASS);
        classroom.pushClassState(IN_CLASS);
        waitLong(() -> find(main, R.id.fl_content, "王芳老师正在上课") != null);
        return main;
    }

    /** The shell started behind a passed licence check, connected to a classroom in this state. */
    private ActivityController<MainActivity> shell;

    private MainActivity startShell(String classState) throws Exception {
        classroom = new ClassroomServer(classState).start();
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).config(classroom.getHost(), classroom.getPort());
        shell = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = shell.get();
        // the first class state is handled once it is no longer the first
        waitLong(() -> !ReceiveMsgHelper.getInstance().isFirstTime());
        ShadowLooper.idleMainLooper();
        return main;
    }

    /**
     * Lays the screen out as a 1280×800 tablet would and returns a shown view with this text inside
     * the view `within` (an id of the activity's layout), a clickable one first, or null.
     */
    static View find(Activity activity, int within, String text) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        ArrayList<View> found = new ArrayList<>();
        activity.findViewById(within).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View first = null;
        for (View v : found) {
            if (text.contentEquals(((TextView) v).getText()) && v.isShown()) {
                if (v.isClickable()) {
                    return v;
                }
                first = first == null ? v : first;
            }
        }
        return first;
    }

    /** waitFor with room for a loaded machine. */
    static void waitLong(BooleanSupplier condition) {
        for (int i = 0; i < 4 && !condition.getAsBoolean(); i++) {
            waitFor(condition);
        }
    }

    /** Taps the view as a finger would: the nearest clickable view around it takes the click. */
    static void tap(View v) {
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theShellConnectsAndNavigates() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startShell(IN_CLASS);
        waitLong(() -> find(main, R.id.fl_left, "作业") != null);
        assertNotNull(find(main, R.id.fl_left, "作业"));
        assertNotNull(find(main, R.id.fl_content, "王芳老师正在上课"));
        assertNull(find(main, R.id.fl_right, "当前未在上课"));

        assertEquals("李明", text(main, R.id.tv_name));
        assertEquals("三年级一班", text(main, R.id.tv_class));
        assertEquals("{\"classId\":\"c1\",\"className\":\"三年级一班\"}", classroom.last(ClassroomServer.JOIN_CLASS).data);
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MainContentFragment);
        // the shell in front answers the heartbeat's usage report, in class
        waitLong(() -> backend.last("wisdomclass/pad/BJDot") != null);
        assertEquals("1800099", backend.last("wisdomclass/pad/BJDot").get("actionId"));
        assertTrue(backend.last("wisdomclass/pad/BJDot").get("data").contains("\"studentStatus\":1"));

        // "≡" opens the navigation over the content's edge and closes it again
        ViewGroup.MarginLayoutParams content = (ViewGroup.MarginLayoutParams) main.findViewById(R.id.fl_content).getLayoutParams();
        tap(find(main, R.id.fl_left, "≡"));
        assertEquals(main.getResources().getDimensionPixelSize(R.dimen.left_info_width), content.leftMargin);
        tap(find(main, R.id.fl_left, "≡"));
        assertEquals(DisplayUtil.dip2px(54), content.leftMargin);

        tap(find(main, R.id.fl_left, "设置"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof SettingFragment);
        tap(find(main, R.id.fl_left, "主页"));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_content) instanceof MainContentFragment);
    }

    @Test
    public void classItemsShowOnlyInClassAndLicensedItemsByTheUsersFlag() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startShell(NO_CLASS);
        waitFor(() -> false);
        assertNotNull(find(main, R.id.fl_left, "主页"));
        assertNull(find(main, R.id.fl_left, "作业"));
        assertNull(find(main, R.id.fl_left, "课堂资源"));
        assertNull(find(main, R.id.fl_left, "随堂反馈"));
        assertNull(find(main, R.id.fl_left, "课中堂堂清"));
        assertNull(find(main, R.id.fl_left, "笔记"));
        assertNotNull(find(main, R.id.fl_left, "设置"));

        classroom.pushClassState(IN_CLASS);
        waitLong(() -> find(main, R.id.fl_left, "作业") != null);
        assertNotNull(find(main, R.id.fl_left, "课堂资源"));
        assertNotNull(find(main, R.id.fl_left, "随堂反馈"));

        classroom.pushClassState(NO_CLASS);
        waitLong(() -> find(main, R.id.fl_left, "作业") == null);
        assertNull(find(main, R.id.fl_left, "课堂资源"));

        // the shell starts again during the lesson, for a user the licence check gave padCoachLicense 1:
        // the class items show although the state is the stored one, and practice and notes show too
        classroom.pushClassState(IN_CLASS);
        waitLong(() -> find(main, R.id.fl_left, "作业") != null);
        XLLoginHelper.getInstance().getLoginInfo().getUser().padCoachLicense = 1;
        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        waitLong(() -> find(again, R.id.fl_left, "作业") != null);
        assertNotNull(find(again, R.id.fl_left, "作业"));
        assertNotNull(find(again, R.id.fl_left, "课中堂堂清"));
        assertNotNull(find(again, R.id.fl_left, "笔记"));
    }

    @Test
    public void theFeedFillsFromTheClassAndOpensAPushedImage() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startLesson();
        assertNotNull(find(main, R.id.fl_content, "王芳老师正在上课"));
        waitLong(() -> backend.last("wisdomclass/pad/studentOnline") != null);
        assertEquals("tc1001", backend.last("wisdomclass/pad/studentOnline").get("cclId"));

        classroom.sendAction("share", "p1", "1", backend.baseUrl() + "/p1.png", "", "光合作用示意图");
        waitLong(() -> find(main, R.id.fl_content, "光合作用示意图") != null);
        assertNotNull(find(main, R.id.fl_content, "图片"));

        tap(find(main, R.id.fl_content, "光合作用示意图"));
        assertEquals(XLImagePreviewActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        waitLong(() -> backend.last("wisdomclass/pad/BJDot") != null);
        assertEquals("1800084", backend.last("wisdomclass/pad/BJDot").get("actionId"));
        assertEquals(1, ReceiveMsgHelper.getInstance().getActionCount("1"));
    }

    @Test
    public void aQuickAnswerGoesToTheServerAndTheClassroom() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startLesson();
        classroom.sendAction("createanswer", "ans1", String.valueOf(System.currentTimeMillis()));
        waitLong(() -> find(main, R.id.fl_content, "抢答进行中") != null);

        int sent = classroom.count(ClassroomServer.ACTION);
        tap(find(main, R.id.fl_content, "我要抢答"));
        waitLong(() -> classroom.count(ClassroomServer.ACTION) > sent);
        ClassroomServer.Frame frame = classroom.last(ClassroomServer.ACTION);
        assertEquals("ans1", backend.last("wisdomclass/pad/answer/start").get("answerId"));
        assertEquals("successanswer", frame.cmd());
        assertTrue(frame.data, frame.data.startsWith("{\"cmd\":\"successanswer\",\"params\":[\"ans1\",\"20001\",\"李明\""));
    }

    @Test
    public void aVoteGoesToTheServerAndTheClassroom() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startLesson();
        classroom.sendAction("createballot", "vote1", String.valueOf(System.currentTimeMillis()), "1", "2", "0");
        waitLong(() -> find(main, R.id.fl_content, "王芳已开启是否听懂了投票") != null);

        int sent = classroom.count(ClassroomServer.ACTION);
        tap(find(main, R.id.fl_content, "懂了"));
        tap(find(main, R.id.fl_content, "投票"));
        waitLong(() -> classroom.count(ClassroomServer.ACTION) > sent);
        ClassroomServer.Frame frame = classroom.last(ClassroomServer.ACTION);
        assertEquals("vote1", backend.last("wisdomclass/pad/ballot/start").get("ballotId"));
        assertEquals("1", backend.last("wisdomclass/pad/ballot/start").get("optionId"));
        assertEquals("{\"cmd\":\"successballot\",\"params\":[\"vote1\"]}", frame.data);
        assertEquals("32", ReceiveMsgHelper.getInstance().getDynamic().get(0).type);
        // the row now shows the choice made: the vote button is gone, only the row's label is left
        assertFalse(find(main, R.id.fl_content, "投票").isClickable());
    }

    @Test
    public void anExpiredAnswerOrVoteEndsItsItem() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startLesson();
        long now = System.currentTimeMillis();
        classroom.sendAction("createanswer", "ans0", String.valueOf(now));
        classroom.sendAction("createballot", "vote0", String.valueOf(now), "2", "2", "0");
        waitLong(() -> find(main, R.id.fl_content, "抢答进行中") != null && find(main, R.id.fl_content, "√") != null);

        tap(find(main, R.id.fl_content, "我要抢答"));
        waitLong(() -> find(main, R.id.fl_content, "抢答已结束") != null);
        assertNotNull(find(main, R.id.fl_content, "抢答已结束"));
        assertEquals("抢答已过期", ShadowToast.getTextOfLatestToast());

        tap(find(main, R.id.fl_content, "√"));
        tap(find(main, R.id.fl_content, "投票"));
        waitLong(() -> find(main, R.id.fl_content, "是否正确投票已结束 ") != null);
        assertNotNull(find(main, R.id.fl_content, "是否正确投票已结束 "));
        assertEquals("投票已过期", ShadowToast.getTextOfLatestToast());
        assertNotNull(find(main, R.id.fl_content, "你未参与投票"));
        // the classroom heard of neither
        assertNull(classroom.last(ClassroomServer.ACTION));
    }

    @Test
    public void switchingClassesRejoins() throws Exception {
        M_User user = logIn("20001", "123456").getUser();
        // as the licence check leaves a student of two classes
        user.studentClassInfos = new ArrayList<>(Arrays.asList(aClass("c1", "三年级一班"), aClass("c2", "三年级二班")));
        MainActivity main = startShell(NO_CLASS);
        View navigation = main.findViewById(R.id.navigation_items);

        // the class name opens the list of the other classes in place of the navigation
        tap(find(main, R.id.fl_left, "三年级一班"));
        assertEquals(View.GONE, navigation.getVisibility());
        int joins = classroom.count(ClassroomServer.JOIN_CLASS);
        tap(find(main, R.id.fl_left, "三年级二班"));
        waitLong(() -> classroom.count(ClassroomServer.JOIN_CLASS) > joins);

        assertEquals("{\"classId\":\"c2\",\"className\":\"三年级二班\"}", classroom.last(ClassroomServer.JOIN_CLASS).data);
        assertEquals("c2", user.getClassId());
        assertEquals("三年级二班", text(main, R.id.tv_class));
        assertEquals(View.VISIBLE, navigation.getVisibility());
        tap(find(main, R.id.fl_left, "三年级二班"));
        assertNotNull(find(main, R.id.rv_class_list, "三年级一班"));
        assertNull(find(main, R.id.rv_class_list, "三年级二班"));
    }

    private static M_Class aClass(String id, String name) {
        M_Class c = new M_Class();
        c.classId = id;
        c.className = name;
        return c;
    }

    @Test
    public void theRightPanelShowsTheLessonsStatistics() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startShell(NO_CLASS);
        assertNotNull(find(main, R.id.fl_right, "当前未在上课"));

        classroom.pushClassState(IN_CLASS);
        waitLong(() -> "75%".equals(text(main, R.id.tv_correct_percent)));
        assertNull(find(main, R.id.fl_right, "当前未在上课"));
        assertEquals("8", text(main, R.id.tv_question_count));
        assertEquals("1", text(main, R.id.tv_work_count));
        assertEquals(View.GONE, main.findViewById(R.id.tv_time_count).getVisibility());
        // the lesson has run 25:20 on the server; the timer goes on from there
        assertTrue(text(main, R.id.cm_time_count), text(main, R.id.cm_time_count).startsWith("25:2"));

        classroom.sendAction("share", "p1", "1", "", "", "光合作用示意图");
        waitLong(() -> find(main, R.id.fl_content, "光合作用示意图") != null);
        tap(find(main, R.id.fl_content, "光合作用示意图"));
        assertEquals("1", text(main, R.id.tv_pic_count));
        assertEquals("1", text(main, R.id.tv_count));
    }

    @Test
    public void statisticsArrivingAfterTheShellClosedAreDropped() throws Exception {
        CountDownLatch closed = holdReplies("wisdomclass/pad/GetStatInfo");
        logIn("20001", "123456");
        startShell(NO_CLASS);
        classroom.pushClassState(IN_CLASS);
        waitLong(() -> backend.last("wisdomclass/pad/GetStatInfo") != null);
        shell.pause().stop().destroy();
        closed.countDown();
        // the reply reaches the panel's callback on the main thread
        waitFor(() -> false);
    }

    @Test
    public void theUseTimerColoursTheEyeMinutesAndRemindsEvery45() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startShell(NO_CLASS);
        TextView minutes = main.findViewById(R.id.tv_eye_protect_time);

        // the first second also asks for the review count: the badge shows it
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        waitLong(() -> "3".equals(text(main, R.id.tv_review_count)));
        assertNotNull(find(main, R.id.fl_left, "复习"));

        ShadowLooper.idleMainLooper(44, TimeUnit.MINUTES);
        waitFor(() -> false);
        assertEquals("44分钟", minutes.getText().toString());
        assertEquals(0xffffffff, minutes.getCurrentTextColor());
        assertNull(ShadowDialog.getLatestDialog());

        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        waitFor(() -> false);
        assertEquals("45分钟", minutes.getText().toString());
        assertEquals(0xffff9933, minutes.getCurrentTextColor());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof EyeProtectAlertDialog && alert.isShowing());
        assertTrue(((TextView) alert.findViewById(R.id.tv_eye_protect_alert_text)).getText().toString().contains("45"));
        alert.findViewById(R.id.iv_eye_protect_alert_close).performClick();

        ShadowLooper.idleMainLooper(45, TimeUnit.MINUTES);
        waitFor(() -> false);
        assertEquals("90分钟", minutes.getText().toString());
        assertEquals(0xffff3333, minutes.getCurrentTextColor());
        assertTrue(ShadowDialog.getLatestDialog() != alert && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // switched off in the eye-protect dialog: no more reminders
        tap(find(main, R.id.fl_left, "护眼"));
        Dialog switchDialog = ShadowDialog.getLatestDialog();
        ((Switch) switchDialog.findViewById(R.id.switch_eye_protect)).setChecked(false);
        switchDialog.dismiss();
        ShadowLooper.idleMainLooper(45, TimeUnit.MINUTES);
        waitFor(() -> false);
        assertEquals("135分钟", minutes.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog() == switchDialog);
    }

    @Test
    public void logoutLeavesForTheLoginScreen() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startShell(IN_CLASS);
        tap(find(main, R.id.fl_left, "设置"));
        tap(find(main, R.id.fl_content, "退出登录"));
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));

        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertNull(XLLoginHelper.getInstance().getLoginInfo().getUser());
        waitLong(() -> backend.last("wisdomclass/pad/BJDot") != null);
        assertEquals("1100006", backend.last("wisdomclass/pad/BJDot").get("actionId"));
    }

    @Test
    public void fiveTapsOnTheVersionUploadTheLogs() throws Exception {
        logIn("20001", "123456");
        MainActivity main = startShell(NO_CLASS);
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        // the shell's link logs to the log folder
        File logs = new File(Environment.getExternalStorageDirectory(), "logger");
        waitLong(() -> logs.list() != null && logs.list().length > 0);
        tap(find(main, R.id.fl_left, "设置"));
        assertEquals("关于", ((TextView) main.findViewById(R.id.layout_center).findViewById(R.id.tv_setting_text)).getText().toString());

        for (int i = 0; i < 4; i++) {
            tap(main.findViewById(R.id.tv_version));
        }
        assertNull(ShadowDialog.getLatestDialog());
        tap(main.findViewById(R.id.tv_version));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpLogDialog);
        ((EditText) dialog.findViewById(R.id.spinner_class_name)).setText("平板卡顿");
        tap(dialog.findViewById(R.id.btn_add));
        waitLong(() -> "上传成功".equals(ShadowToast.getTextOfLatestToast()));

        // the log file went up, saved with the note
        BackendServer.Request upload = backend.last("tempfiles/upload");
        assertTrue(new String(upload.files.get("Filedata"), StandardCharsets.UTF_8).contains("Remote----->login"));
        BackendServer.Request saved = backend.last("wisdomclass/pad/saveLog");
        assertEquals("1.8.7,20001,平板卡顿", saved.get("memo"));
        assertFalse(saved.get("fileKey").isEmpty());
    }
}
