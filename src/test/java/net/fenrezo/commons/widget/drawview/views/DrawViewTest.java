package net.fenrezo.commons.widget.drawview.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawViewTest {

    private static void stroke(DrawView view, float x) {
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + 5, 20, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + 10, 30, 0));
    }

    @Test
    public void undoAndRedoWalkTheStrokesAndANewStrokeDropsTheUndoneOnes() {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        assertFalse(view.canUndo());
        view.setDrawColor(Color.RED);
        stroke(view, 0);
        stroke(view, 50);
        stroke(view, 100);
        assertEquals(3, view.mDrawMoveHistory.size());
        assertEquals(Color.RED, view.mDrawMoveHistory.get(0).getColor());
        assertFalse(view.canRedo());

        view.undo();
        view.undo();
        assertEquals(0, view.mDrawMoveHistoryIndex);
        assertTrue(view.canRedo());
        view.redo();
        assertEquals(1, view.mDrawMoveHistoryIndex);

        stroke(view, 150);
        assertEquals(3, view.mDrawMoveHistory.size());
        assertEquals(2, view.mDrawMoveHistoryIndex);
        assertFalse(view.canRedo());

        view.undo();
        view.undo();
        view.undo();
        assertFalse(view.canUndo());
        view.undo();
        assertEquals(-1, view.mDrawMoveHistoryIndex);
    }
}
