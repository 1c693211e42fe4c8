package net.fenrezo.wisdom.xuelewisdom.utils;

import android.text.TextUtils;

import java.util.Locale;

import net.fenrezo.wisdom.xuelewisdom.R;

/**
 * File type codes guessed from a file extension, and the icon of each code. The codes are those
 * FileIntentUtils opens: "6" image, "4" video, "5" audio, "3" word, "2" ppt, "7" excel, "3302"
 * pdf; "1" is any other file.
 */
public class XLFileExtension {
    private static final String[] IMAGE = {"jpg", "jpeg", "png", "gif", "bmp", "webp"};
    private static final String[] VIDEO = {"mp4", "3gp", "avi", "mov", "mkv", "flv", "wmv", "rmvb", "m4v", "ts"};
    private static final String[] AUDIO = {"mp3", "wav", "amr", "aac", "m4a", "ogg", "wma"};
    private static final String[] WORD = {"doc", "docx"};
    private static final String[] PPT = {"ppt", "pptx"};
    private static final String[] EXCEL = {"xls", "xlsx"};
    private static final String[] PDF = {"pdf"};

    /**
     * The declared type wins unless it is empty or "1"; then the type comes from pathOrExt, a
     * path, a url or a bare extension.
     */
    public static String getFileType(String filetype, String pathOrExt) {
        if (TextUtils.isEmpty(filetype) || "1".equals(filetype)) {
            return getFileType(pathOrExt);
        }
        return filetype;
    }

    /**
     * Type code of a path, url or bare extension ("jpg", ".jpg"); "1" when unknown.
     */
    public static String getFileType(String path) {
        String ext = getFileExtension(path);
        if (TextUtils.isEmpty(ext)) {
            ext = path == null ? "" : path.toLowerCase(Locale.US);
        }
        if (contains(IMAGE, ext)) {
            return "6";
        } else if (contains(VIDEO, ext)) {
            return "4";
        } else if (contains(AUDIO, ext)) {
            return "5";
        } else if (contains(WORD, ext)) {
            return "3";
        } else if (contains(PPT, ext)) {
            return "2";
        } else if (contains(EXCEL, ext)) {
            return "7";
        } else if (contains(PDF, ext)) {
            return "3302";
        }
        return "1";
    }

    public static int getIcons(String filetype, String pathOrExt) {
        return getIcons(getFileType(filetype, pathOrExt));
    }

    public static int getIcons(String type) {
        if ("6".equals(type)) {
            return R.mipmap.icon_image;
        } else if ("4".equals(type)) {
            return R.mipmap.icon_video;
        } else if ("5".equals(type)) {
            return R.mipmap.icon_audio;
        } else if ("3".equals(type)) {
            return R.mipmap.icon_share_word;
        } else if ("7".equals(type)) {
            return R.mipmap.icon_share_excel;
        }
        return R.mipmap.icon_doc;
    }

    /**
     * Lower-case text after the last dot of the last path segment, without the dot; a query or
     * fragment of a url is cut off first. "" when there is none.
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String name = path;
        int cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean contains(String[] exts, String ext) {
        for (String e : exts) {
            if (e.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
