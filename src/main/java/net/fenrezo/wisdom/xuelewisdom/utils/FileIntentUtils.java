package net.fenrezo.wisdom.xuelewisdom.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;

import java.io.File;
import java.util.Date;
import java.util.List;

import net.fenrezo.commons.common.DoAction;
import net.fenrezo.commons.tools.Convert;
import net.fenrezo.commons.tools.OpenFiles;
import net.fenrezo.commons.tools.ToastUtil;
import net.fenrezo.commons.tools.Utils;
import net.fenrezo.wisdom.xuelewisdom.R;
import net.fenrezo.wisdom.xuelewisdom.entity.M_Resource;
import net.fenrezo.wisdom.xuelewisdom.ui.XLImagePreviewActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.XLVideoActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.common.AudioPreviewActivity;
import net.fenrezo.wisdom.xuelewisdom.ui.common.DownloadActivity;

/**
 * Routes a resource to the in-app viewer or external app for its type code: 6 image, 4 video, 5
 * audio, 3 word, 2 ppt, 7 excel, 3302 pdf. Codes 3301 and 3303 are used for package and text
 * files.
 */
public class FileIntentUtils {
    public static void showFile(Context context, List<M_Resource> list, int position, View beginAnchorView) {
        M_Resource resource = list.get(position);
        String resUrl = ResUtils.getAvailablePath(resource);
        // The type here comes from the declared type plus the resolved path, so this image check
        // can differ from the one in the single-resource overload.
        int filetype = Convert.toInt(XLFileExtension.getFileType(resource.getFiletype(), resUrl));
        boolean isImage = filetype == 6;
        if (isImage) {
            List<String> resUrlList = ResUtils.getResUrlList(list);
            // indexOf returns the first equal URL, so a duplicated URL opens at its first
            // occurrence. A URL not in the list falls back to the first image.
            int currentPosition = resUrlList.indexOf(resUrl);
            if (currentPosition < 0) {
                currentPosition = 0;
            }

            // The context must be an Activity; any other context makes this cast throw.
            XLImagePreviewActivity.start((Activity) context,
                    beginAnchorView,
                    resUrlList,
                    ResUtils.getResSmallUrlList(list),
                    currentPosition,
                    false);
            return;
        }

        showFile(context, resource, beginAnchorView);
    }

    public static void showFile(Context context, M_Resource resource, View beginAnchorView) {
        if (resource == null) {
            return;
        }

        showFile(context, resource.getUrl(), resource.getPath(), resource.getFiletype(), resource.getExtension(), beginAnchorView);
    }

    public static void showPdf(Context context, String url) {
        // Forces code 3302 and the pdf extension so type detection is skipped. With no local path,
        // openFile always goes to the download screen.
        FileIntentUtils.showFile(context, url, null, "3302", "pdf", null);
    }

    public static void showFile(Context context, String url, String path, String filetype, String extension, View beginAnchorView) {

        // A local path, when present, wins over the remote URL.
        String realUrl = TextUtils.isEmpty(path) ? url : path;
        int iFiletype;
        // An empty type or "1" counts as unknown, and the type is guessed from the path or URL
        // instead.
        if (TextUtils.isEmpty(filetype) || filetype.equals("1")) {
            // 如果没有type,进行兼容
            iFiletype = Convert.toInt(XLFileExtension.getFileType(realUrl));
        } else {
            iFiletype = Convert.toInt(filetype);
        }

        if (iFiletype == 6) {
            //图片
            final String param = TextUtils.isEmpty(path) ? url : path;
            XLImagePreviewActivity.start((Activity) context, beginAnchorView, param, null);
        } else if (iFiletype == 4) {
            //视频
            XLVideoActivity.configPlayer(context)
                    .play(realUrl);
        } else if (iFiletype == 5) {
            //音频/录音
            AudioPreviewActivity.show(context, url, path);
        } else if (iFiletype == 3) {
            //word
            openFile(context, url, path, extension, 3);
        } else if (iFiletype == 2) {
            //ppt
            openFile(context, url, path, extension, 2);

        } else if (iFiletype == 7) {
            //excel
            openFile(context, url, path, extension, 7);

        } else if (iFiletype == 3302) {
            //pdf
            openFile(context, url, path, extension, 3302);

        } else if (checkExtension(context, extension, R.array.fileEndingPackage)) {
            //apk
            openFile(context, url, path, extension, 3301);

        } else if (checkExtension(context, extension, R.array.fileEndingText) ||
                checkExtension(context, extension, R.array.fileEndingWebText)) {
            //text
            openFile(context, url, path, extension, 3303);
        } else {
            // Anything still unmatched is handed to the system.
            DoAction.openFileBySys(context, url, path);
        }
    }

    /**
     * Opens an existing local file with a matching external app. If there is no local file, it
     * opens the download screen with the same type code.
     */
    public static void openFile(Context context, String url, String path, String extension, int fileType) {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file != null && file.exists()) {
            Intent intent = null;
            switch (fileType) {
                case 3301:
                    intent = OpenFiles.getApkFileIntent(file, context);
                    break;
                case 3303:
                    intent = OpenFiles.getTextFileIntent(file);
                    break;
                case 3302:
                    intent = OpenFiles.getPdfFileIntent(file, context);
                    break;
                case 3:
                    intent = OpenFiles.getWordFileIntent(file);
                    break;
                case 2:
                    intent = OpenFiles.getPPTFileIntent(file);
                    break;
                case 7:
                    intent = OpenFiles.getExcelFileIntent(file);
                    break;
            }
            // Type codes outside the switch leave the intent null, so an existing file is then not
            // opened at all.
            if (intent == null)
                return;
            // startActivity throws when no app handles the intent, and the user gets a toast
            // instead of a crash.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                ToastUtil.shortShow(context, "请安装相应程序用来打开");
            }
        } else {
            DownloadActivity.show(context, url, path, extension, String.valueOf(fileType), true);
        }
    }

    /**
     * String.endsWith is case-sensitive, so suffixes must match exactly. A null or empty name, or
     * an empty array, gives false.
     */
    public static boolean checkExtension(Context context, String strFileName, int nEndStrArr) {
        String[] endStrArr = context.getResources().getStringArray(nEndStrArr);
        if (TextUtils.isEmpty(strFileName)) {
            return false;
        }
        if (Utils.isEmpty(endStrArr)) {
            return false;
        }
        for (String endStr : endStrArr) {
            if (strFileName.endsWith(endStr)) {
                return true;
            }
        }
        return false;

    }

    /**
     * 根据路径和过期分钟数获取已过期的文件对象
     *
     * @param completePath 绝对路径
     * @param minute       过期的分钟数
     * @return 返回文件或null
     */
    public static File ifFileModifyByCompletePath(String completePath, int minute) {
        File file = new File(completePath);
        if (!file.exists()) {
            return null;
        }

        Date date = new Date();
        long fileLastModifiedTime = file.lastModified();
        // For example, 1440 minutes gives 86,400,000 ms.
        long allowMinute = minute * 60 * 1000;
        // -1 means any existing file counts as expired, whatever its age.
        if (minute == -1) {
            return file;
        }

        // Returns null while lastModified plus the window is at or after now. For example, a file
        // modified 25 hours ago with a 1440-minute window is returned.
        return (fileLastModifiedTime + allowMinute - date.getTime() >= 0) ? null : file;
    }

    /**
     * 清空超过一天的日志log
     */
    public static void clearOverTimeLog() {
        // Only the top level of the logger directory is scanned. listFiles returns null when the
        // directory is missing or unreadable.
        String logPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separatorChar + "logger";
        File dirFile = new File(logPath);
        File[] files = dirFile.listFiles();
        if (files != null) {
            for (File file : files) {
                // 24 * 60 = 1440 minutes, one day.
                File over_time_log_file = ifFileModifyByCompletePath(file.getAbsolutePath(), 24 * 60);
                if (over_time_log_file != null) {
                    over_time_log_file.delete();
                }
            }
        }
    }

}
