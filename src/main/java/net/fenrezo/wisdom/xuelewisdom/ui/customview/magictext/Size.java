package net.fenrezo.wisdom.xuelewisdom.ui.customview.magictext;

/**
 * Width and height of an image span, in pixels: the commons widgets' Size.
 */
public class Size extends net.fenrezo.commons.widget.custom.Size {

    public Size(int width, int height) {
        super(width, height);
    }
}
