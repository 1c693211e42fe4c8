package net.fenrezo.commons.common;

/**
 * Values shared with the server.
 */
public class XLConstant {
    /**
     * Platform code of an Android tablet, as in XLLibCoreUtils.
     */
    public static final String MODEL_ANDROID_TABLET = "3";
}
