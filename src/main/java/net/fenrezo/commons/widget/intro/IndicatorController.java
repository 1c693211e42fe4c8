/*
 * Contract for a position indicator: create its view, size it to a page count, mark the selected
 * position, and set both colours.
 */
package net.fenrezo.commons.widget.intro;

import android.content.Context;
import android.view.View;

public interface IndicatorController {
    void initialize(int count);

    void selectPosition(int position);

    void setSelectedIndicatorColor(int color);

    void setUnselectedIndicatorColor(int color);

    View newInstance(Context context);
}
