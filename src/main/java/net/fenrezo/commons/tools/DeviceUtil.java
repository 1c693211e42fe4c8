package net.fenrezo.commons.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.UUID;

import net.fenrezo.commons.datacache.SettingUtil;

public class DeviceUtil {

    /**
     * Authority of the account provider of the aiclass launcher.
     */
    private static final String AICLASS_PROVIDER = "net.fenrezo.aiclass.provider";

    /**
     * The device's ANDROID_ID. Without one, a random id is made once and kept in the settings.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = SettingUtil.getTempDeviceId();
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SettingUtil.setTempDeviceId(id);
        }
        return id;
    }

    /**
     * The first IPv4 address of a network interface that is up and not loopback, or "".
     */
    public static String getIPAddress(Context context) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static boolean isConnect(Context context) {
        return Utils.isConnect(context);
    }

    /**
     * Whether the tablet's firmware takes the "roco.*" key and navigation bar broadcasts that
     * LockScreen sends, i.e. a tablet made by roco.
     */
    public static boolean lock1Function(Context context) {
        return "roco".equalsIgnoreCase(Build.MANUFACTURER) || "roco".equalsIgnoreCase(Build.BRAND);
    }

    /**
     * Whether the aiclass launcher, with its own account provider, is installed.
     */
    public static boolean baiseFunction(Context context) {
        return context.getPackageManager().resolveContentProvider(AICLASS_PROVIDER, 0) != null;
    }
}
