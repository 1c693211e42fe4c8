/*
 * Turns Android touch events into a small state machine that picks one registered strategy for
 * each touch state. onTouch drops events until an ACTION_DOWN arrives. It then sends each event,
 * by its masked action, to a handler that chooses the next TouchStatus. changeStatus calls onExit
 * on the outgoing strategy (skipped when leaving WAIT) and onInitialize on the incoming one, and
 * move events are forwarded to whichever strategy is current. All of this state lives in the one
 * shared instance from getDefault, so every caller sees the same gesture.
 */
package net.fenrezo.android.handwrite.draw;

import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class EventHelper {

    /**
     * Created eagerly and shared by all callers through getDefault, so strategies registered
     * anywhere drive the same state.
     */
    private static EventHelper mInstance = new EventHelper();
    public static EventHelper getDefault(){
        return mInstance;
    }

    private TouchStatus mCurrentStatus = TouchStatus.WAIT;
    private MotionEvent eventStart;

    /**
     * Replaces any earlier strategy for that status. It is held only through a WeakReference, so
     * the caller must keep its own strong reference or the state will stop getting callbacks.
     */
    public void setStrategy(TouchStatus status, ITouchStateStrategy strategy) {
        mStrategyMap.put(status, new WeakReference<ITouchStateStrategy>(strategy));
    }

    private HashMap<TouchStatus, WeakReference<ITouchStateStrategy>> mStrategyMap
            = new HashMap<>();

    public void enableZoom(boolean isZoomEnable) {
        this.isZoomEnabled = isZoomEnable;
    }

    private boolean isZoomEnabled = false;

    public void onTouch(MotionEvent event) {
        int touchType = event.getAction();
        // hasDown gates the stream: anything arriving before a down, or after the matching up, is
        // printed and dropped.
        if (event.getAction() == MotionEvent.ACTION_DOWN || hasDown) {
            // Masking strips the pointer-index bits, so POINTER_DOWN and POINTER_UP match for any
            // finger index.
            switch (touchType & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    hasDown = true;
                    handleBoardTouchDownEvent(event);
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    handleBoardPointerDownEvent(event);
                    break;
                case MotionEvent.ACTION_MOVE:
                    handleBoardMoveEvent(event);
                    break;
                case MotionEvent.ACTION_POINTER_UP:
                    handleBoardPointerUpEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                    handleBoardActionUpEvent(event);
                    hasDown = false;
                    break;
            }
        } else {
            System.out.println("back handle event");
        }
    }

    private boolean isZoomed = false;
    private boolean hasDown = false;

    private void handleBoardTouchDownEvent(MotionEvent event) {
        isZoomed = false;
        // MotionEvent.obtain copies the down event so its coordinates are still available when the
        // first move promotes WAIT to SINGLE.
        eventStart = MotionEvent.obtain(event);
        changeStatus(TouchStatus.WAIT, event);
    }

    private void handleBoardPointerDownEvent(MotionEvent event) {
        // The count includes the finger just placed, so 2 means a second finger and 3 a third.
        if (event.getPointerCount() == 2) {
            if (isZoomEnabled) {
                changeStatus(TouchStatus.ZOOM, event);
                isZoomed = true;
            } else {
                changeStatus(TouchStatus.DOUBLE, event);
            }
        } else if (event.getPointerCount() == 3) {
            changeStatus(TouchStatus.TRIPLE, event);
        }
    }

    private void handleBoardMoveEvent(MotionEvent event) {
        if (mCurrentStatus == TouchStatus.WAIT) {
            // After a zoom, isZoomed stays true until the next down, so moving the remaining
            // finger does not start a SINGLE stroke.
            if (!isZoomed) {
                // SINGLE is initialised with the stored down event, so the stroke begins at the
                // touch-down point; the current move is then forwarded to it.
                changeStatus(TouchStatus.SINGLE, eventStart);
                if (mCurrentStrategy != null) {
                    mCurrentStrategy.onTouch(event);
                }
            }
        } else {
            if (mCurrentStrategy != null) {
                mCurrentStrategy.onTouch(event);
            }
        }
    }

    private void handleBoardPointerUpEvent(MotionEvent event) {
        // On POINTER_UP the count still includes the lifting finger. Going from three fingers to
        // two returns to ZOOM or DOUBLE, and going from two to one returns to WAIT.
        if (event.getPointerCount() == 3) {
            if (isZoomEnabled) {
                changeStatus(TouchStatus.ZOOM, event);
                isZoomed = true;
            } else {
                changeStatus(TouchStatus.DOUBLE, event);
            }
        } else if (event.getPointerCount() == 2) {
            changeStatus(TouchStatus.WAIT, event);
        }
    }

    private void handleBoardActionUpEvent(MotionEvent event) {
        // A tap with no move ends while still in WAIT; changeStatus skips onExit when leaving WAIT
        // and does nothing for WAIT to WAIT, so onExit is called here.
        if (mCurrentStatus == TouchStatus.WAIT) {
            if (mCurrentStrategy != null) {
                mCurrentStrategy.onExit(event);
            }
        }
        changeStatus(TouchStatus.WAIT, event);
    }

    public enum TouchStatus {
        WAIT, SINGLE, DOUBLE, TRIPLE, DBCLICK, ZOOM,END
    }

    private ITouchStateStrategy mCurrentStrategy;

    /**
     * END can only be left for WAIT, and a change to the current status does nothing. For example,
     * ZOOM to WAIT calls the zoom strategy's onExit, then the WAIT strategy's onInitialize.
     */
    private void changeStatus(TouchStatus newStatus, MotionEvent event) {
        if(mCurrentStatus == TouchStatus.END){
            if(newStatus != TouchStatus.WAIT){
                return ;
            }
        }
        if (mCurrentStatus == newStatus) {
            return ;
        }
        if (mCurrentStrategy != null
                && mCurrentStatus != TouchStatus.WAIT) {
            mCurrentStrategy.onExit(event);
        }
        mCurrentStatus = newStatus;
        mCurrentStrategy = getStrategy(mCurrentStatus);
        if (mCurrentStrategy != null) {
            mCurrentStrategy.onInitialize(this, event);
        }
    }

    private ITouchStateStrategy getStrategy(TouchStatus status) {
        // Looks up by mCurrentStatus, which changeStatus sets before calling this. A collected or
        // unregistered strategy gives null.
        WeakReference<ITouchStateStrategy> reference = mStrategyMap.get(mCurrentStatus);

        if (reference != null) {
            return reference.get();
        }
        return null;
    }
}
