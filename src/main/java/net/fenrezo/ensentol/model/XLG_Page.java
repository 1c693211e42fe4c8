package net.fenrezo.ensentol.model;

import java.util.LinkedList;

/**
 * One page of a guide: the shapes left undimmed and the images drawn over the dim.
 */
public class XLG_Page {

    private LinkedList<XLG_Shape> shapes;
    private LinkedList<XLG_Image> images;

    public XLG_Page(LinkedList<XLG_Shape> shapes, LinkedList<XLG_Image> images) {
        this.shapes = shapes;
        this.images = images;
    }

    public LinkedList<XLG_Shape> getShapes() {
        return shapes;
    }

    public LinkedList<XLG_Image> getImages() {
        return images;
    }
}
