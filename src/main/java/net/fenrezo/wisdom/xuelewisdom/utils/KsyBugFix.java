package net.fenrezo.wisdom.xuelewisdom.utils;

public class KsyBugFix {
    static {
        try {
            // Loads the native library behind fix() when the class is first used.
            System.loadLibrary("xhook");
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    public static native void fix();
}
