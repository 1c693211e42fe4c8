package net.fenrezo.android.handwrite.draw;

/**
 * 画到画板边上的监听
 */
public interface OnDrawEdgeListener {

    /**
     * @param isX true 表示到了横向的边
     */
    void onDrawEdge(boolean isX);
}
