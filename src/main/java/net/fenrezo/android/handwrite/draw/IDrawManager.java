package net.fenrezo.android.handwrite.draw;

import android.view.SurfaceView;

import net.fenrezo.android.handwrite.draw.penGroup.IPenGroup;

/**
 * 画板管理：把笔迹画到绑定的 SurfaceView 上
 */
public interface IDrawManager {

    void draw();

    void undo();

    void recovery();

    void release();

    void clear();

    void bindSurface(SurfaceView surfaceView);

    IPenGroup getPenGroup();
}
