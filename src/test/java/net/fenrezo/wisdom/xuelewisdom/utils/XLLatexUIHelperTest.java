package net.fenrezo.wisdom.xuelewisdom.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import net.fenrezo.android.handwrite.activity.HandWriteLaTexActivity;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_DP_Question;
import net.fenrezo.wisdom.xuelewisdom.ui.DeliberatePracticeSelectFragment;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext.MagicEditText;

@RunWith(RobolectricTestRunner.class)
public class XLLatexUIHelperTest extends AppTestBase {

    /** One finger stroke through the points (x, y, x, y, ...). */
    public static void stroke(View v, int... xy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, xy[0], xy[1], 0));
        for (int i = 2; i < xy.length; i += 2) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i, MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
    }

    /** The pad's surface once the window has given it a surface of its size. */
    public static SurfaceView surface(Activity pad) {
        SurfaceView surface = pad.findViewById(net.fenrezo.android.handwrite.R.id.surface_hand_write);
        waitFor(() -> surface.getWidth() > 0);
        for (SurfaceHolder.Callback c : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            c.surfaceCreated(surface.getHolder());
            c.surfaceChanged(surface.getHolder(), 0, surface.getWidth(), surface.getHeight());
        }
        return surface;
    }

    private static MagicEditText blank(ViewGroup root) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View v = root.getChildAt(i);
            if (v instanceof MagicEditText) return (MagicEditText) v;
            if (v instanceof ViewGroup && blank((ViewGroup) v) != null) return blank((ViewGroup) v);
        }
        return null;
    }

    @Test
    public void aFormulaWrittenOnThePadFillsTheBlankAndIsSubmitted() throws Exception {
        logIn("20001", "123456");
        M_DP_Question question = new M_DP_Question();
        question.qId = "q1";
        question.type = 3;
        question.wrappedQID = "66:q1";
        question.content = "1 + 1 = [SpaceG]";
        question.qAnswers = new ArrayList<>();
        M_DP_Question.M_Answers answer = question.new M_Answers();
        answer.aId = "a1";
        answer.aContent = "2";
        question.qAnswers.add(answer);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                DeliberatePracticeSelectFragment.newInstance(question, 0.5f, "加法", "e1", 1, "u1", "", 0L)).commitNow();
        ViewGroup root = host.findViewById(android.R.id.content);
        waitFor(() -> blank(root) != null && blank(root).getVisibility() == View.VISIBLE);
        MagicEditText blank = blank(root);

        blank.performClick();
        Intent open = Shadows.shadowOf(host).peekNextStartedActivityForResult().intent;
        assertEquals(HandWriteLaTexActivity.class.getName(), open.getComponent().getClassName());
        HandWriteLaTexActivity pad = Robolectric.buildActivity(HandWriteLaTexActivity.class, open).setup().get();
        SurfaceView surface = surface(pad);
        View add = pad.findViewById(net.fenrezo.android.handwrite.R.id.btn_hand_write_add);
        stroke(surface, 40, 20, 40, 50, 40, 80);
        waitFor(add::isEnabled);
        pad.findViewById(net.fenrezo.android.handwrite.R.id.btn_hand_write_add).performClick();
        Shadows.shadowOf(host).receiveResult(open, Activity.RESULT_OK, Shadows.shadowOf(pad).getResultIntent());

        waitFor(() -> blank.getRealText().length() > 0);
        assertEquals("1", blank.getRealText());
        Spanned shown = blank.getText();
        ImageSpan image = shown.getSpans(0, shown.length(), ImageSpan.class)[0];
        assertTrue(image.getSource(), image.getSource().startsWith(backend.baseUrl() + "/formula/img/"));

        host.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> backend.last("padcoach/stu/submitQue") != null);
        assertTrue(backend.last("padcoach/stu/submitQue").get("ansQueJSON"),
                backend.last("padcoach/stu/submitQue").get("ansQueJSON").contains("\"userAnswer\":\"1\""));
    }
}
