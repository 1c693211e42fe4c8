/*
 * Callback that reports a new width and height for an image, tagged with a caller-chosen flag.
 */
package net.fenrezo.wisdom.xuelewisdom.ui.customview;

public interface IImageEditListener {
    void imageSizeChanged(String flag, int width, int height);
}
