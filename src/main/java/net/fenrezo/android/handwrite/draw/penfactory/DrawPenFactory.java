/*
 * Creates solid pens from the currently chosen size and colour, and gives each one a rising
 * numeric string id. Setter changes affect only pens created afterwards. The pen type is stored
 * and returned, but createPen builds a PenSolid whatever type is set.
 */
package net.fenrezo.android.handwrite.draw.penfactory;

import net.fenrezo.android.handwrite.draw.pen.IPen;
import net.fenrezo.android.handwrite.draw.pen.PenBase;
import net.fenrezo.android.handwrite.draw.pen.PenSolid;
import net.fenrezo.commons.tools.DisplayUtil;

/**
 * 签字笔相关工厂
 */

public class DrawPenFactory {

    private IPen.PenType currentPenType = IPen.PenType.PEN;

    private DrawPenColor currentColor = DrawPenColor.BLACK;

    private DrawPenSize currentPenSize = DrawPenSize.SIZE1;

    /**
     * The constructor is private, so every instance comes from here with default black colour and
     * SIZE1.
     */
    public static DrawPenFactory createInstance() {
        return new DrawPenFactory();
    }

    private DrawPenFactory() {

    }

    public PenBase createPen() {
        // The chosen size passes through DisplayUtil.dip2px before it becomes the pen width.
        PenSolid pen = new PenSolid(DisplayUtil.dip2px(currentPenSize.getSize()), currentColor.getColor());
        pen.setPenId(createPenId());
        return pen;
    }

    /**
     * id 系列号自增
     */
    private int mIdCache = 0;



    /**
     * The first pen gets "1", the next "2", and so on. The counter belongs to each factory, so two
     * factories produce the same ids.
     */
    private String createPenId() {
        mIdCache++;
        return String.valueOf(mIdCache);
    }

    public boolean isEditMode() {
        return true;
    }

    public void setColor(DrawPenColor color) {
        currentColor = color;
    }

    public IPen.PenType getPenType() {
        return currentPenType;
    }

    public void setPenType(IPen.PenType type) {
        this.currentPenType = type;
    }

    public DrawPenColor getColor() {
        return currentColor;
    }

    public void setColor(Object tag) {

    }

    public DrawPenSize getPenSize() {
        return currentPenSize;
    }

    public void setPenSize(DrawPenSize currentPenSize) {
        this.currentPenSize = currentPenSize;
    }
}
