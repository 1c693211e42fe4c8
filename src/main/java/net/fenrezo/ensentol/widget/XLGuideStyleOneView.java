/*
 * A guide overlay that shows one page of a list at a time. Each draw dims the view everywhere
 * except the current page's shapes, then draws that page's images on top. Each tap moves to the
 * next page and reports the new index, and a tap on the last page ends the guide through over().
 * Pages come from the add and remove methods, or from the listener when it implements the nested
 * interface and returns a non-null list; that list replaces the field on every draw.
 */
package net.fenrezo.ensentol.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;

import net.fenrezo.ensentol.model.XLG_Image;
import net.fenrezo.ensentol.model.XLG_Page;
import net.fenrezo.ensentol.model.XLG_Rectangle;
import net.fenrezo.ensentol.model.XLG_Shape;

public class XLGuideStyleOneView extends XLGuideView implements View.OnClickListener {

    /**
     * Once onDraw has taken the listener's list, this field refers to that list, so the add and
     * remove methods change the listener's list.
     */
    private LinkedList<XLG_Page> pages = new LinkedList<>();
    /**
     * This is the index of the shown page. onDraw pulls it back to the last page when it is too
     * big, and a negative value draws no page.
     */
    private int position = 0;

    public XLGuideStyleOneView(Context context) {
        super(context);
        init();
    }

    public XLGuideStyleOneView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public XLGuideStyleOneView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public XLGuideStyleOneView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        try {
            if (getListener() instanceof XLGuideListener && ((XLGuideListener) getListener()).getPages() != null)
                pages = ((XLGuideListener) getListener()).getPages();
            int width = getMeasuredWidth(), height = getMeasuredHeight();
            // The back paint is black at alpha 0x80 with DST_OUT blending, so it lowers the alpha
            // of what is already in the canvas wherever the clip allows, rather than painting
            // black.
            Paint backPaint = new Paint(), nullPaint = new Paint();
            backPaint.setColor(0x80000000);
            backPaint.setAntiAlias(true);
            backPaint.setDither(true);
            canvas.save();
            backPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            // Example: with 3 pages, position 5 becomes 2; with no pages it becomes -1, and the
            // check below skips drawing.
            position = position >= pages.size() ? pages.size() - 1 : position;
            if (position >= 0) {
                XLG_Page page = pages.get(position);
                if (page != null) {
                    // The canvas is clipped to the view, then each shape is cut out with
                    // DIFFERENCE, so drawPaint covers everything but the shapes. Rectangles use
                    // their rect and other shapes use their path.
                    canvas.clipRect(0, 0, width, height);
                    if (page.getShapes() != null)
                        for (XLG_Shape shape : page.getShapes()) {
                            if (shape instanceof XLG_Rectangle)
                                canvas.clipRect(((XLG_Rectangle) shape).getRect(), Region.Op.DIFFERENCE);
                            else
                                canvas.clipPath(shape.getPath(), Region.Op.DIFFERENCE);
                        }
                    canvas.drawPaint(backPaint);
                    if (page.getImages() != null)
                        for (XLG_Image image : page.getImages()) {
                            // Images without their own paint share one default Paint. A bitmap
                            // takes priority over a drawable, and a drawable is drawn into the
                            // dist bounds, using neither src nor the paint.
                            Paint paint = image.getPaint() != null ? image.getPaint() : nullPaint;
                            if (image.getBitmap() != null)
                                canvas.drawBitmap(image.getBitmap(), image.getSrc(), image.getDist(), paint);
                            else if (image.getDrawable() != null) {
                                image.getDrawable().setBounds(image.getDist());
                                image.getDrawable().draw(canvas);
                            }
                        }
                }
            }
            canvas.restore();
        } catch (UnsupportedOperationException e) {
            // Only this exception is caught; it is printed, and the rest of the draw is skipped.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Example: with 3 pages, clicks at positions 0 and 1 advance, and a click at 2 calls
        // over(). With an empty list the test fails at once and over() runs.
        if (position < pages.size() - 1 && pages.size() > 0) {
            position += 1;
            update();
            updatePosition(position);
        } else
            over();
    }

    public void clearPages() {
        pages.clear();
    }

    public void addPage(XLG_Page page) {
        pages.add(page);
    }

    public void addPage(int location, XLG_Page page) {
        pages.add(location, page);
    }

    public void addPages(Collection<XLG_Page> pages) {
        this.pages.addAll(pages);
    }

    public void addPages(XLG_Page... pages) {
        this.pages.addAll(Arrays.asList(pages).subList(0, pages.length));
    }

    public void remove(int location) {
        pages.remove(location);
    }

    public void remove(XLG_Page page) {
        pages.remove(page);
    }

    public int getPosition() {
        return position;
    }

    /**
     * There is no range check here: onDraw clamps a value that is too large, and a negative one
     * draws nothing until a click raises it.
     */
    public void setPosition(int position) {
        this.position = position;
        update();
        updatePosition(position);
    }

    /**
     * A listener that implements this supplies the page list, which is read again on every draw
     * whenever it is non-null.
     */
    public interface XLGuideListener extends net.fenrezo.ensentol.widget.XLGuideListener {
        LinkedList<XLG_Page> getPages();
    }
}
