package net.fenrezo.wisdom.xuelewisdom.ui.customview.visualizers;

import android.graphics.Canvas;

/**
 * Interface defining a renderer capable of drawing waveform bytes onto a view.
 */
public interface WaveformRenderer {

    /**
     * Renders bytes.
     *
     * @param canvas   The canvas to draw onto.
     * @param waveform The waveform bytearray to render.
     */
    void render(Canvas canvas, byte[] waveform);
}
