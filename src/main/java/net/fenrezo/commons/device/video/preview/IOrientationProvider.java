package net.fenrezo.commons.device.video.preview;

/**
 * Gives the device orientation as an OrientationManager code (ORIENTATION_0, _90, _180, _270 or
 * ORIENTATION_NONE).
 */
public interface IOrientationProvider {

    int getScreenOrientation();
}
