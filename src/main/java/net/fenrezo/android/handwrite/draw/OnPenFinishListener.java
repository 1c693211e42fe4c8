package net.fenrezo.android.handwrite.draw;

/**
 * 笔画开始、结束、撤销、恢复的监听
 */
public interface OnPenFinishListener {

    void onPenStart();

    void onPenFinish();

    void onUndo();

    void onRecovery();
}
