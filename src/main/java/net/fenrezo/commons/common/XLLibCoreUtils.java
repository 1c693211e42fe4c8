/*
 * Static helpers for an Android app: cached package version lookups, network-state checks,
 * dp-to-pixel conversion and a full-width bottom toast, AES/CBC encryption with URL encoding, MD5
 * hex digests, query-string escaping, and reading a callback class's generic type argument into a
 * TypeInfo. Most methods reach the Application through XLApp.get(), so XLApp.init must run first.
 * init then caches the display density and toast sizes that dip2px and toastBottom depend on.
 */
package net.fenrezo.commons.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class XLLibCoreUtils {
    private static final int TOAST_COLOR_BLACK = Color.parseColor("#ee333333");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String IVPARAMETERSPEC = "0102030405060708";
    private static final String ALGORITHM = "AES";
    private static final String CHARSETNAME = "utf-8";
    public static String versionName;
    private static int versionCode;
    /**
     * Display density cached by init; it stays 0 until then, so dip2px returns 0 for any input.
     */
    private static float density;
    private static int toastDefaultPadding;
    private static ViewGroup.LayoutParams toastLayoutParams;
    private static String deviceModel;
    private static final String MODEL_ANDROID_PHONE = "2";
    private static final String MODEL_ANDROID_TABLET = "3";

    /**
     * Call after XLApp.init, since XLApp.get() is dereferenced here; derives 16 dp of padding and
     * a 50 dp toast height from the cached density.
     */
    public static void init() {
        density = XLApp.get().getResources().getDisplayMetrics().density;
        toastDefaultPadding = dip2px(16);
        toastLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(50));
    }

    /**
     * Only a non-zero result is cached, so a failed lookup returns 0 and the next call queries the
     * PackageManager again.
     */
    public static int getVersionCode() {
        if (versionCode != 0) {
            return versionCode;
        }
        PackageManager manager = XLApp.get().getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(XLApp.get().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static String getVersionName() {
        if (versionName != null) return versionName;
        // Set before the lookup so that a missing Application or a failed lookup caches the empty
        // string and is not retried; if the package reports a null versionName, the field stays
        // null and the next call looks up again.
        versionName = "";
        if (XLApp.get() != null) {
            PackageManager manager = XLApp.get().getPackageManager();
            try {
                PackageInfo info = manager.getPackageInfo(XLApp.get().getPackageName(), 0);
                versionName = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionName;
    }

    public static boolean isTablet() {
        return true;
    }

    public static String getDeviceModel() {
        // Computed once from isTablet and reused by later calls.
        if (deviceModel == null) {
            deviceModel = isTablet() ? MODEL_ANDROID_TABLET : MODEL_ANDROID_PHONE;
        }
        return deviceModel;
    }

    /**
     * 获取当前网络类型名称，wifi或mobile
     * <p>
     * return  wifi或mobile
     */
    public static String getNetTypeName() {
        // Any exception, including a null Application from XLApp.get(), is caught and yields the
        // empty string.
        try {
            ConnectivityManager conManager = (ConnectivityManager) XLApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
            //网络
            NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
            //判断是 wifi 还是 mobile
            if (networkInfo == null)
                return "";
            String type = networkInfo.getTypeName();
            // Network types other than WIFI or MOBILE also fall through to the empty string.
            if (type.equalsIgnoreCase("WIFI"))
                return "wifi";
            else if (type.equalsIgnoreCase("MOBILE"))
                return "mobile";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }


    /**
     * Adding 0.5 before truncation rounds to the nearest pixel for non-negative input: with
     * density 1.5, 3 dp gives 4.5 + 0.5 and returns 5; with density 2.0, 16 dp gives 32.5 and
     * returns 32.
     */
    public static int dip2px(float dpValue) {
        return (int) (dpValue * density + 0.5f);
    }

    public static Toast toastBottom(Context context, CharSequence message) {
        // Returns null without showing anything when context is null.
        if (context == null) return null;
        Toast toast = new Toast(context);
        // FILL_HORIZONTAL together with the MATCH_PARENT width from init stretches the bar across
        // the bottom of the screen.
        toast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, 0);
        TextView tv = new TextView(context);
        // Uses the size and padding cached by init, so init must run before the first toast.
        tv.setLayoutParams(toastLayoutParams);
        tv.setBackgroundColor(TOAST_COLOR_BLACK);
        tv.setTextColor(Color.WHITE);
        // A single line with an end ellipsis keeps long messages inside the fixed 50 dp height.
        tv.setSingleLine();
        tv.setEllipsize(TextUtils.TruncateAt.END);
        tv.setPadding(toastDefaultPadding, toastDefaultPadding, toastDefaultPadding, toastDefaultPadding);
        tv.setText(message);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(tv);
        // The toast is shown at once; the returned Toast lets the caller cancel it early.
        toast.show();
        return toast;
    }

    /**
     * A null context or any other exception is caught and reported as not connected.
     */
    public static boolean isConnect(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                // 获取网络连接管理的对象
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // Returns true only when both isConnected and the CONNECTED state hold.
                if (info != null && info.isConnected()) {
                    if (info.getState() == NetworkInfo.State.CONNECTED) {
                        // 判断当前网络是否已经连接
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Queries the Wi-Fi network type directly, so it reports Wi-Fi even when another network is
     * the active one.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // getNetworkInfo returns null when the device has no Wi-Fi network, and that case is
            // reported as false.
            if (wifi != null)
                return wifi.isConnected();
        }
        return false;
    }

    /**
     * Encrypts postData, then URL-encodes the Base64 text, because Base64 output can contain plus,
     * slash, equals and line breaks; any failure, such as a null or wrong-length key, returns the
     * empty string.
     */
    public static String postJsonEncode(String postData, String key) {
        try {
            String encryptData = encrypt(postData, key);
            return URLEncoder.encode(encryptData, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The key must be exactly 16 chars, which for ASCII text gives a 16-byte AES-128 key after
     * UTF-8 encoding. CBC with PKCS5 padding rounds the input up to the next 16-byte block and
     * always adds at least one byte: a 20-byte input yields 32 cipher bytes, which Base64 turns
     * into 44 characters.
     */
    private static String encrypt(String sSrc, String sKey) throws Exception {
        if (sKey == null) {
            throw new IllegalArgumentException("sKey can't be null.");
        }
        // 判断Key是否为16位
        if (sKey.length() != 16) {
            throw new IllegalArgumentException("Key长度不是16位");
        }
        byte[] raw = sKey.getBytes(CHARSETNAME);
        SecretKeySpec sec = new SecretKeySpec(raw, ALGORITHM);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        // The IV bytes come from a constant string encoded with the platform default charset,
        // unlike the key and data, which use UTF-8.
        IvParameterSpec ivParameterSpec = new IvParameterSpec(IVPARAMETERSPEC.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, sec, ivParameterSpec);
        byte[] cipherBytes = cipher.doFinal(sSrc.getBytes(CHARSETNAME));
        // Base64.DEFAULT wraps long output and ends it with a newline; postJsonEncode escapes
        // these characters.
        return Base64.encodeToString(cipherBytes, Base64.DEFAULT);
    }

    /**
     * Returns the lowercase hex MD5 of s, 32 characters long, hashing its platform-default-charset
     * bytes; returns the empty string only if MD5 is unavailable.
     */
    public static String encode(String s) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        md.update(s.getBytes());
        return messageDigestToHex(md);
    }

    /**
     * Works on a clone so that calling digest does not reset md, and the caller can keep updating
     * it and read the hash again; returns the text error if the digest cannot be cloned.
     */
    public static String messageDigestToHex(MessageDigest md) {
        try {
            MessageDigest newMd = (MessageDigest) md.clone();
            byte[] digest = newMd.digest();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < digest.length; i++) {
                // One-digit values get a leading zero so each byte becomes two characters: 0x0A
                // becomes 0a, and a byte of -1 masked with 0xFF becomes ff.
                if (Integer.toHexString(0xFF & digest[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & digest[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & digest[i]));
                }
            }
            return sb.toString();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return "error";
        }
    }


    /**
     * Escapes each name and value in the query while leaving everything before the question mark
     * untouched. A null or empty path, a path with no question mark, or one whose question mark is
     * the last char is returned unchanged. Example: a?x=a b&y gives a?x=a%20b&y.
     */
    public static String encodeString(String path) {
        if (TextUtils.isEmpty(path)) return path;
        int index = path.indexOf('?');
        if (index < 0 || index == (path.length() - 1)) {
            return path;
        }
        String urlTail = path.substring(0, index);
        String paramPart = path.substring(index + 1);
        StringBuilder sb = new StringBuilder();
        // Limit -1 keeps trailing empty pairs, so a?x=1& stays a?x=1& instead of losing the final
        // ampersand.
        String[] pairs = paramPart.split("&", -1);
        for (int i = 0; i < pairs.length; i++) {
            if (i > 0) sb.append('&');
            // Only the first equals sign splits name from value; any later ones are escaped as %3D
            // inside the value.
            int eq = pairs[i].indexOf('=');
            if (eq < 0) {
                sb.append(encodeParam(pairs[i]));
            } else {
                sb.append(encodeParam(pairs[i].substring(0, eq))).append('=').append(encodeParam(pairs[i].substring(eq + 1)));
            }
        }
        return String.format("%s?%s", urlTail, sb.toString());
    }


    /**
     * URLEncoder uses form encoding, which turns spaces into plus signs; a literal plus has
     * already become %2B by then, so only spaces become %20: a b+c gives a%20b%2Bc.
     */
    private static String encodeParam(String s) {
        return URLEncoder.encode(s).replace("+", "%20");
    }

    /**
     * Reads the first type argument of the class's generic superclass, falling back to its first
     * generic interface when the superclass is not parameterized. For a class extending
     * Base<List<User>>, the result has rawType List and componentType User.
     */
    public static TypeInfo getCallbackGenericType(Class<?> clazz) {
        //获取未知类型的基类
        Type genericSuperType = clazz.getGenericSuperclass();
        TypeInfo typeInfo = getGenericType(genericSuperType);
        if (typeInfo == null) {
            //基类信息为空的话，去看看泛型接口
            Type genericInterface = clazz.getGenericInterfaces()[0];
            typeInfo = getGenericType(genericInterface);
        }
        return typeInfo;
    }


    /**
     * Returns null for a null type, a non-parameterized type or an empty argument list, which lets
     * the caller try the interface instead.
     */
    private static TypeInfo getGenericType(Type genericType) {
        if (genericType == null || !(genericType instanceof ParameterizedType)) return null;

        ParameterizedType pt = (ParameterizedType) genericType;
        // 判断是否是不支持的类型
        if (pt.getActualTypeArguments() == null || pt.getActualTypeArguments().length <= 0) return null;

        //获取实际类型参数
        Type actualType = pt.getActualTypeArguments()[0];
        return new TypeInfo(actualType);
    }


    /**
     * rawType marks the shape: null for a plain class, Array.class for an array, otherwise the
     * generic container's class; componentType is the element type or the plain class.
     */
    public static class TypeInfo {
        private Class<?> componentType;
        private Class<?> rawType;

        private TypeInfo(Class<?> rawType, Class<?> componentType) {
            this.componentType = componentType;
            this.rawType = rawType;
        }

        /**
         * For Map<String, Integer> only the first argument is kept, giving rawType Map and
         * componentType String; for a plain String, rawType stays null.
         */
        public TypeInfo(Type type) {
            if (type instanceof ParameterizedType) {
                ParameterizedType pt = (ParameterizedType) type;
                this.rawType = ((Class<?>) pt.getRawType());
                this.componentType = ((Class<?>) pt.getActualTypeArguments()[0]);
            } else if (type instanceof GenericArrayType) {
                this.rawType = Array.class;
                this.componentType = ((Class<?>) ((GenericArrayType) type).getGenericComponentType());
            } else {
                this.componentType = ((Class<?>) type);
            }
        }

        public static TypeInfo createArrayType(Class<?> componentType) {
            return new TypeInfo(Array.class, componentType);
        }

        public static TypeInfo createNormalType(Class<?> componentType) {
            return new TypeInfo(null, componentType);
        }

        public static TypeInfo createParameterizedType(Class<?> rawType, Class<?> componentType) {
            return new TypeInfo(rawType, componentType);
        }

        public Class<?> getComponentType() {
            return componentType;
        }

        public Class<?> getRawType() {
            return rawType;
        }


        @Override
        public String toString() {
            return String.format("rowType:%s, componentType:%s", rawType, componentType);
        }
    }

}
