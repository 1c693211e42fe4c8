/*
 * Loads the "nativeapi" library when the class is first used, and exposes native MP3 conversion,
 * LAME version and audio-reading calls. Thin Java wrappers call these methods. setConvertProgress
 * forwards progress values to an optional listener.
 */
package net.fenrezo;

public class Nativeapi {
    static {
        System.loadLibrary("nativeapi");
    }

    protected MP3ConvertListener mp3ConvertListener;

    public native String getLameVersion();

    public native void convertpcm2mp3(String pcmPath, String mp3Path, int sat, int ch);

    //自定义jni方法
    public native int initAudioPlayer(String audiofile_path, int inSamplerate);

    public native int getAudioSamplerate();

    public native int getAudioBuf(short[] getPCM, int getsize);

    public native void closeAduioFile();

    private int ret;

    /**
     * Passes the arguments through to the native converter unchanged.
     */
    public void ConvertPcm2Mp3(String pcmPath, String mp3Path, int sat, int ch) {
        convertpcm2mp3(pcmPath, mp3Path, sat, ch);
    }

    public String getVersion() {
        return getLameVersion();
    }

    /**
     * Does nothing when no listener has been registered.
     */
    public void setConvertProgress(int status) {
        if (mp3ConvertListener != null) {
            mp3ConvertListener.onConvertProgressChanged(status);
        }
    }

    /**
     * Keeps one listener at a time; a new call replaces the old one, and passing null stops the
     * forwarding.
     */
    public void setMp3ConvertListener(MP3ConvertListener listener) {
        mp3ConvertListener = listener;
    }

    public interface MP3ConvertListener {
        void onConvertProgressChanged(int progress);
    }

}
