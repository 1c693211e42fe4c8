/*
 * Stand-in for the part of a device's window that gives a TextureView its surface: on a device the window's
 * hardware renderer makes the view's SurfaceTexture when it draws the attached view; the host draws without
 * one, so here an attached TextureView gets its SurfaceTexture when it is first asked for it. A Robolectric
 * shadow named in src/test/resources/robolectric.properties.
 */
package device;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

@Implements(TextureView.class)
public class TextureViewSurface extends ShadowTextureView {

    @RealObject
    private TextureView view;

    @Implementation
    protected SurfaceTexture getSurfaceTexture() {
        SurfaceTexture surface = ReflectionHelpers.getField(view, "mSurface");
        if (surface == null && view.isAttachedToWindow()) {
            surface = new SurfaceTexture(false);
            view.setSurfaceTexture(surface);
        }
        return surface;
    }
}
