package net.fenrezo.wisdom.xuelewisdom.ui;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import classroom.ClassroomServer;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

/**
 * A logged-in student (20001) on MainActivity, which joined a running lesson of the classroom stand-in by
 * itself (unlike InClassTestBase, which connects the tablet without a screen).
 */
public abstract class InLessonTestBase extends AppTestBase {
    /** a lesson of class c1 that runs: teacher 30001, lesson (teachingId) tc1001 of unit u101 */
    static final String CLASS_STATE = "{\"cmd\":\"gls\",\"teachingId\":\"tc1001\",\"courseId\":\"course1\",\"mainSchoolId\":\"100\","
            + "\"teacherId\":\"30001\",\"teacherName\":\"王芳\",\"mainClassId\":\"c1\",\"mainClassName\":\"三年级一班\",\"extra\":\"1\"}";
    protected ClassroomServer classroom;
    protected MainActivity main;

    @Before
    public void openMain() throws Exception {
        classroom = new ClassroomServer(CLASS_STATE).start();
        logIn("20001", "123456");
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).config(classroom.getHost(), classroom.getPort());
        main = Robolectric.setupActivity(MainActivity.class);
        waitFor(() -> ReceiveMsgHelper.getInstance().isInClass());
        settle();
    }

    @After
    public void closeClassroom() {
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).appExit();
        classroom.stop();
    }

    /** Answers arrive on other threads: lets them in, with the time they need on the main looper. */
    protected static void settle() {
        for (int i = 0; i < 3; i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }
}
