package net.fenrezo.commons.common;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

/**
 * Runtime permission checks. Granted permissions are reported at once. Otherwise, when the view
 * belongs to a FragmentActivity, the permissions are requested there and the answer is reported;
 * with no view or no such activity the current state is reported as it is.
 */
public class XLPermissionHelper {

    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private static final String[] CAMERA = {Manifest.permission.CAMERA};
    private static final String[] RECORD_AUDIO = {Manifest.permission.RECORD_AUDIO};
    private static final String[] CAMERA_AND_RECORD_AUDIO = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    public interface IPermissionCallBack {
        void onResult(boolean isGranted);
    }

    public static void requestStoragePermission(View view, IPermissionCallBack callBack) {
        request(view, STORAGE, callBack);
    }

    public static void requestCameraPermission(View view, IPermissionCallBack callBack) {
        request(view, CAMERA, callBack);
    }

    public static void requestRecordAudioPermission(View view, IPermissionCallBack callBack) {
        request(view, RECORD_AUDIO, callBack);
    }

    public static void requestCameraAndRecordAudioPermission(View view, IPermissionCallBack callBack) {
        request(view, CAMERA_AND_RECORD_AUDIO, callBack);
    }

    private static void request(View view, String[] permissions, IPermissionCallBack callBack) {
        Context context = view != null ? view.getContext() : XLApp.get();
        boolean granted = context != null && isGranted(context, permissions);
        Activity activity = findActivity(context);
        if (granted || !(activity instanceof FragmentActivity)) {
            report(callBack, granted);
            return;
        }
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        PermissionFragment fragment = new PermissionFragment();
        fragment.permissions = permissions;
        fragment.callBack = callBack;
        fm.beginTransaction().add(fragment, PermissionFragment.TAG).commitAllowingStateLoss();
    }

    private static boolean isGranted(Context context, String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private static void report(IPermissionCallBack callBack, boolean granted) {
        if (callBack != null) {
            callBack.onResult(granted);
        }
    }

    /**
     * Headless fragment that asks once, reports the answer and removes itself.
     */
    public static class PermissionFragment extends Fragment {
        static final String TAG = "XLPermissionHelper";
        private static final int REQUEST_CODE = 0x5E;
        String[] permissions;
        IPermissionCallBack callBack;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                // Recreated by the system after the request was lost: nobody waits for it.
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(permissions, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode != REQUEST_CODE) {
                return;
            }
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            report(callBack, granted);
        }
    }
}
