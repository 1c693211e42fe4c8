package net.fenrezo.android.handwrite.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import backend.HandwriteRoutes;
import net.fenrezo.android.handwrite.R;
import net.fenrezo.android.handwrite.util.LaTeXHelper;
import net.fenrezo.wisdom.xuelewisdom.AppTestBase;
import net.fenrezo.wisdom.xuelewisdom.entity.QuestionState;
import net.fenrezo.wisdom.xuelewisdom.ui.customview.MagicLatexEditText;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLatexUIHelper;
import net.fenrezo.wisdom.xuelewisdom.utils.XLLatexUIHelperTest;

@RunWith(RobolectricTestRunner.class)
public class HandWriteLaTexActivityTest extends AppTestBase {

    private HandWriteLaTexActivity pad;
    private SurfaceView surface;

    private List<String> sent() {
        return HandwriteRoutes.recognizer(backend).received;
    }

    private JsonObject sent(int i) {
        return JsonParser.parseString(sent().get(i)).getAsJsonObject();
    }

    /** Draws a stroke and waits for the recognizer's answer to it. */
    private void stroke(int... xy) {
        int before = sent().size();
        XLLatexUIHelperTest.stroke(surface, xy);
        waitFor(() -> sent().size() > before && !pad.findViewById(R.id.pb_hand_write_progress).isShown());
    }

    private String formula() {
        pad.findViewById(R.id.btn_hand_write_add).performClick();
        return Shadows.shadowOf(pad).getResultIntent() == null ? null
                : HandWriteLaTexActivity.getLatexFormula(Shadows.shadowOf(pad).getResultIntent());
    }

    private void openPad() {
        pad = Robolectric.buildActivity(HandWriteLaTexActivity.class).setup().get();
        surface = XLLatexUIHelperTest.surface(pad);
    }

    @Test
    public void eachStrokeSendsOnlyTheNewStrokesAndUndoRedoSendAllAgain() {
        openPad();
        stroke(20, 20, 20, 50, 20, 80);           // 1
        stroke(60, 50, 90, 50, 120, 50);          // -
        stroke(90, 20, 90, 50, 90, 80);           // | across it: +
        assertEquals(3, sent().size());
        assertEquals("", sent(0).get("instanceId").getAsString());
        String instance = sent(1).get("instanceId").getAsString();
        assertFalse(instance.isEmpty());
        for (int i = 0; i < 3; i++) {
            assertEquals(1, sent(i).getAsJsonArray("tracks").size());
        }
        assertEquals(instance, sent(2).get("instanceId").getAsString());
        assertEquals(90, sent(2).getAsJsonArray("tracks").get(0).getAsJsonObject().getAsJsonArray("points")
                .get(0).getAsJsonObject().get("x").getAsInt());

        pad.findViewById(R.id.iv_hand_write_undo).performClick();
        waitFor(() -> sent().size() == 4 && !pad.findViewById(R.id.pb_hand_write_progress).isShown());
        assertEquals("", sent(3).get("instanceId").getAsString());
        assertEquals(2, sent(3).getAsJsonArray("tracks").size());
        assertTrue(pad.findViewById(R.id.iv_hand_write_recovery).isEnabled());

        pad.findViewById(R.id.iv_hand_write_recovery).performClick();
        waitFor(() -> sent().size() == 5 && !pad.findViewById(R.id.pb_hand_write_progress).isShown());
        assertEquals(3, sent(4).getAsJsonArray("tracks").size());
        assertEquals("1+", formula());
        assertEquals(-1, Shadows.shadowOf(pad).getResultCode());
        assertTrue(HandWriteLaTexActivity.getLatexImg(Shadows.shadowOf(pad).getResultIntent()).startsWith("<img src=\"" + backend.baseUrl()));
    }

    @Test
    public void undoChangesTheAnswerAndClearLeavesNothingToAdd() {
        openPad();
        stroke(20, 20, 20, 50, 20, 80);
        stroke(60, 50, 90, 50, 120, 50);
        pad.findViewById(R.id.iv_hand_write_undo).performClick();
        waitFor(() -> sent().size() == 3 && !pad.findViewById(R.id.pb_hand_write_progress).isShown());
        View add = pad.findViewById(R.id.btn_hand_write_add);
        assertTrue(add.isEnabled());
        pad.findViewById(R.id.iv_hand_write_recovery).performClick();
        waitFor(() -> sent().size() == 4 && !pad.findViewById(R.id.pb_hand_write_progress).isShown());

        pad.findViewById(R.id.iv_hand_write_clear).performClick();
        waitFor(() -> sent().size() == 5);
        assertEquals(0, sent(4).getAsJsonArray("tracks").size());
        assertFalse(add.isEnabled());
        assertFalse(pad.findViewById(R.id.iv_hand_write_undo).isEnabled());
        // a tap on the disabled button
        long t = SystemClock.uptimeMillis();
        add.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        add.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        waitFor(() -> false);
        assertNull("nothing written, nothing returned", Shadows.shadowOf(pad).getResultIntent());
        assertFalse(pad.isFinishing());

        // written anew after the clear, the second stroke before the first one's answer: it waits for
        // that answer and goes to its instance
        XLLatexUIHelperTest.stroke(surface, 20, 20, 20, 50, 20, 80);
        XLLatexUIHelperTest.stroke(surface, 60, 50, 90, 50, 120, 50);
        waitFor(() -> sent().size() == 7 && !pad.findViewById(R.id.pb_hand_write_progress).isShown());
        assertEquals("", sent(5).get("instanceId").getAsString());
        assertTrue(add.isEnabled());
        assertEquals("1-", formula());
    }

    @Test
    public void aRecognizerErrorDropsTheAnswerUntilTheNextStroke() {
        openPad();
        stroke(20, 20, 20, 50, 20, 80);
        View add = pad.findViewById(R.id.btn_hand_write_add);
        assertTrue(add.isEnabled());
        HandwriteRoutes.recognizer(backend).failNext("error");
        stroke(60, 50, 90, 50, 120, 50);
        // the instance is dropped: the next stroke starts over with all the strokes
        stroke(150, 20, 150, 50, 150, 80);
        assertEquals("", sent(2).get("instanceId").getAsString());
        assertEquals(3, sent(2).getAsJsonArray("tracks").size());
        assertEquals("1-1", formula());
    }

    @Test
    public void aStrokeStillBeingDrawnWhenAnAnswerArrivesIsSentWhole() {
        openPad();
        // the second stroke is finished before the first one's answer, and the third is under way
        // when that answer comes: it starts flat and only then goes down
        XLLatexUIHelperTest.stroke(surface, 20, 20, 20, 50, 20, 80);
        XLLatexUIHelperTest.stroke(surface, 60, 50, 90, 50, 120, 50);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 20, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 2, MotionEvent.ACTION_MOVE, 160, 20, 0));
        waitFor(() -> sent().size() == 2);
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 4, MotionEvent.ACTION_MOVE, 160, 50, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 6, MotionEvent.ACTION_UP, 160, 80, 0));
        waitFor(() -> !pad.findViewById(R.id.pb_hand_write_progress).isShown());
        assertEquals("1-1", formula());
    }

    @Test
    public void theFormulaTagIsMadeFromThePadsResultAndReadBack() {
        String img = "<img src=\"http://127.0.0.1/formula/img/a-2.png\" />";
        String tag = LaTeXHelper.generateTag("1+1", img);
        assertEquals("<img XLLatex=\"1+1\"  src=\"http://127.0.0.1/formula/img/a-2.png\" />", tag);
        assertEquals("", LaTeXHelper.generateTag("1+1", ""));
        assertTrue(XLLatexUIHelper.isLatexImage("x " + tag));
        assertFalse(XLLatexUIHelper.isLatexImage(img));
        assertEquals("1+1", XLLatexUIHelper.matchLatexValue(XLLatexUIHelper.getLatexImgTag("x " + tag).get(0)));

        MagicLatexEditText edit = new MagicLatexEditText(RuntimeEnvironment.getApplication());
        edit.bindText("x = " + tag, QuestionState.InputStateEnum.Wrong);
        assertEquals("x =  \\color{red}1+1", edit.getData());
        edit.bindData("x = " + tag);
        assertEquals("x = 1+1", edit.getData());
        assertEquals("x = <img src=\"http://127.0.0.1/formula/img/a-2.png\" XLLatex=\"1+1\"/>", edit.getData(false));
    }

    @Test
    public void textBesideAFormulaIsKeptAsText() {
        String img = "<img src=\"http://127.0.0.1/formula/img/a-2.png\" />";
        MagicLatexEditText edit = new MagicLatexEditText(RuntimeEnvironment.getApplication());
        edit.bindData("a &lt; b &amp; " + LaTeXHelper.generateTag("1+1", img));
        assertEquals("a &lt; b &amp; <img src=\"http://127.0.0.1/formula/img/a-2.png\" XLLatex=\"1+1\"/>", edit.getData(false));

        edit.inputLatex("<img src=\"http://127.0.0.1/formula/img/b-3.png\" />", "x");
        assertEquals("a &lt; b &amp; <img src=\"http://127.0.0.1/formula/img/a-2.png\" XLLatex=\"1+1\"/>"
                + "<img src=\"http://127.0.0.1/formula/img/b-3.png\" XLLatex=\"x\"/>", edit.getData(false));
        assertEquals("a < b & 1+1x", edit.getData());
    }
}
