package net.fenrezo.wisdom.xuelewisdom.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import control.WebSocketPeer;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;

@RunWith(RobolectricTestRunner.class)
public class TeacherControlActivityTest extends AppTestBase {

    private WebSocketPeer student;

    @Before
    public void startStudent() throws Exception {
        student = new WebSocketPeer().start();
        backend.seed().getAsJsonObject("teacher").getAsJsonObject("control").addProperty("targetId", String.valueOf(student.getPort()));
        backend.seed().getAsJsonObject("update").addProperty("ver", "1.8.7");
    }

    @After
    public void stopStudent() {
        student.stop();
    }

    private JsonObject touch(View view, int action, float x, float y) throws Exception {
        int before = student.received.size();
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        String sent = student.await(before, 5000);
        assertNotNull("nothing arrived for action " + action, sent);
        return JsonParser.parseString(sent).getAsJsonObject();
    }

    @Test
    public void theAssistantStartsControlAndTouchesReachTheStudent() throws Exception {
        logIn("30001", "teach01");
        TeacherAssistActivity assistant = Robolectric.setupActivity(TeacherAssistActivity.class);
        WebView page = assistant.findViewById(R.id.webview_review);
        TeacherPage.click(page, TeacherPage.html(page), "startTeacherControl", 0);
        Intent intent = nextStarted(assistant);
        assertEquals(TeacherControlActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.valueOf(student.getPort()), intent.getStringExtra(TeacherControlActivity.EXTRA_TARGET_ID));
        assertEquals("room-c1", intent.getStringExtra(TeacherControlActivity.EXTRA_ROOM_ID));

        TeacherControlActivity control = Robolectric.buildActivity(TeacherControlActivity.class, intent).setup().get();
        JsonObject down = touch(control.findViewById(R.id.video_renderer), MotionEvent.ACTION_DOWN, 120f, 340f);
        assertEquals("virtualMouseEvent", down.get("command").getAsString());
        assertEquals(120.0, down.getAsJsonObject("data").get("x").getAsDouble(), 0);
        assertEquals(340.0, down.getAsJsonObject("data").get("y").getAsDouble(), 0);

        int before = student.received.size();
        control.onBackPressed();
        assertEquals("endControlScreen", JsonParser.parseString(student.await(before, 5000)).getAsJsonObject().get("command").getAsString());
    }

    @Test
    public void eachTouchBecomesAMouseEventOfItsKind() throws Exception {
        logIn("30001", "teach01");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherControlActivity.class)
                .putExtra(TeacherControlActivity.EXTRA_IP, "127.0.0.1").putExtra(TeacherControlActivity.EXTRA_PORT, "4443")
                .putExtra(TeacherControlActivity.EXTRA_ROOM_ID, "room-c1")
                .putExtra(TeacherControlActivity.EXTRA_TARGET_ID, String.valueOf(student.getPort()));
        TeacherControlActivity control = Robolectric.buildActivity(TeacherControlActivity.class, intent).setup().get();
        View screen = control.findViewById(R.id.video_renderer);
        int[] kinds = {MotionEvent.ACTION_DOWN, 5, MotionEvent.ACTION_MOVE, 4, MotionEvent.ACTION_UP, 6, MotionEvent.ACTION_CANCEL, 6};
        for (int i = 0; i < kinds.length; i += 2) {
            JsonObject sent = touch(screen, kinds[i], 10f * i, 20f * i);
            assertEquals(1, sent.get("sendor").getAsInt());
            assertEquals(1, sent.get("type").getAsInt());
            JsonObject data = sent.getAsJsonObject("data");
            assertEquals("action " + kinds[i], kinds[i + 1], data.get("type").getAsInt());
            assertEquals(10.0 * i, data.get("x").getAsDouble(), 0);
            assertEquals(20.0 * i, data.get("y").getAsDouble(), 0);
            assertEquals(1, data.get("screenModel").getAsInt());
            assertEquals(10, data.get("step").getAsInt());
            assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels, data.get("width").getAsInt());
            assertEquals(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().heightPixels, data.get("height").getAsInt());
        }
    }
}
