package net.fenrezo.commons.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.Locale;

import net.fenrezo.commons.datacache.CacheFileUtils;
import net.fenrezo.commons.device.video.XLVideoRecordActivity;
import net.fenrezo.commons.tools.ToastUtil;

/**
 * Starts the camera: the system's for a photo, the app's recorder for a video; and a viewer for a file. Local files are
 * shared through the FileProvider at "&lt;package&gt;.fileprovider".
 */
public class DoAction {

    /**
     * Opens the camera for a photo once the camera permission is granted. The photo is written to
     * the returned path; the result arrives in the fragment's onActivityResult with requestCode.
     * Throws when no camera app is there (the permission being granted already).
     */
    public static String tryTakePhoto(Fragment fragment, View view, int requestCode) {
        File file = CacheFileUtils.getNewFile("/photos", ".jpg");
        startCapture(fragment, view, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), file, requestCode);
        return file.getPath();
    }

    /**
     * Opens the app's video recorder (XLVideoRecordActivity) once the camera and microphone
     * permissions are granted; it records into the returned path and answers the fragment's
     * onActivityResult with requestCode.
     */
    public static String tryTakeVideo(final Fragment fragment, View view, final int requestCode) {
        File file = CacheFileUtils.getNewFile("/videos", ".mp4");
        final Intent intent = new Intent(fragment.requireContext(), XLVideoRecordActivity.class);
        intent.putExtra(XLVideoRecordActivity.ARG_VIDEO_PATH, file.getPath());
        XLPermissionHelper.requestCameraAndRecordAudioPermission(view != null ? view : fragment.getView(), isGranted -> {
            if (isGranted) {
                fragment.startActivityForResult(intent, requestCode);
            }
        });
        return file.getPath();
    }

    private static void startCapture(final Fragment fragment, View view, final Intent intent, File file, final int requestCode) {
        Uri uri = getUri(fragment.requireContext(), file);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        XLPermissionHelper.requestCameraPermission(view != null ? view : fragment.getView(), isGranted -> {
            if (isGranted) {
                fragment.startActivityForResult(intent, requestCode);
            }
        });
    }

    /**
     * Opens the local file when it exists, else the address, with whatever app the system offers.
     */
    public static void openFileBySys(Context context, String url, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        if (file != null && file.exists()) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.getName()).toLowerCase(Locale.ROOT);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setDataAndType(getUri(context, file), type == null ? "*/*" : type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (!TextUtils.isEmpty(url)) {
            intent.setData(Uri.parse(url));
        } else {
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.shortShow(context, "请安装相应程序用来打开");
        }
    }

    private static Uri getUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
