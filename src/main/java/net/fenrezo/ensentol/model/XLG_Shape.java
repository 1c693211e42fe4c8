package net.fenrezo.ensentol.model;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * A shape cut out of the guide's dimmed background.
 */
public abstract class XLG_Shape {

    protected Paint paint;

    public XLG_Shape(Paint paint) {
        this.paint = paint;
    }

    public abstract Path getPath();
}
