package net.fenrezo.wisdom.xuelewisdom.utils;

/**
 * Tests on the file type codes of M_Resource.getFiletype() and XLFileExtension.getFileType:
 * "6" image, "4" video, "5" audio.
 */
public class FileTypes {
    private static final String IMAGE = "6";
    private static final String VIDEO = "4";
    private static final String AUDIO = "5";

    public static boolean isFileImage(String fileType) {
        return IMAGE.equals(fileType);
    }

    public static boolean isFileVideo(String fileType) {
        return VIDEO.equals(fileType);
    }

    public static boolean isFileAudio(String fileType) {
        return AUDIO.equals(fileType);
    }
}
