package net.fenrezo.wisdom.xuelewisdom.ui;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import classroom.ClassroomServer;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.tcp.RemoteTcpClient;
import net.fenrezo.wisdom.xuelewisdom.utils.ReceiveMsgHelper;

/**
 * A logged-in student (20001) whose tablet is connected to the classroom stand-in while a class runs.
 */
public abstract class InClassTestBase extends AppTestBase {

    protected static final String STATE = "{\"cmd\":\"gls\",\"teachingId\":\"cc1\",\"courseId\":\"course1\",\"mainSchoolId\":\"100\","
            + "\"teacherId\":\"30001\",\"teacherName\":\"王芳\",\"mainClassId\":\"c1\",\"mainClassName\":\"三年级一班\",\"lock\":0,\"push\":0}";

    protected ClassroomServer classroom;

    @Before
    public void joinClass() throws Exception {
        logIn("20001", "123456");
        classroom = new ClassroomServer(STATE).start();
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).config(classroom.getHost(), classroom.getPort());
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).initConnect();
        classroom.await(ClassroomServer.DYNAMIC, 0, 10000);
        waitFor(() -> ReceiveMsgHelper.getInstance().isInClass());
    }

    @After
    public void leaveClass() {
        RemoteTcpClient.getInstance(RuntimeEnvironment.getApplication()).release();
        classroom.stop();
    }

    /** Has the classroom push a shared resource and waits until the app took it in. */
    protected void share(String id, String type, String url, String smallUrl, String name) {
        int before = ReceiveMsgHelper.getInstance().getDynamic().size();
        classroom.sendAction("share", id, type, url, smallUrl, name, "cc1");
        waitFor(() -> ReceiveMsgHelper.getInstance().getDynamic().size() > before);
    }
}
