package net.fenrezo.android.handwrite.draw;

import android.view.MotionEvent;

/**
 * 某一触摸状态下的处理策略，由 {@link EventHelper} 按状态切换
 */
public interface ITouchStateStrategy {

    void onTouch(MotionEvent event);

    /**
     * 进入该状态时调用，带着引起切换的事件
     */
    void onInitialize(EventHelper eventHandler, MotionEvent currentEvent);

    /**
     * 离开该状态时调用
     */
    void onExit(MotionEvent currentEvent);
}
