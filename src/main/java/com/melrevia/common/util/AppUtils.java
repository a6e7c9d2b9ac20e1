/*
 * Static helpers that reach the Android system through CommonManager.application, read fresh on
 * each call. When that context is absent or a system call throws, most methods fall back to a
 * default ("", 0, "none", 1f, 125) rather than failing; the Activity helpers work on the passed
 * Activity instead. Toasts are handed to the main thread through one lazily made Handler.
 * getUniqueId keeps a generated id through PrefUtils. The night-mode pair finds its overlay again
 * by a fixed view tag, so applyNightMode and applyDayMode can be called repeatedly and in any
 * order.
 */
package com.melrevia.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.melrevia.common.CommonManager;

import java.io.File;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Static helpers on the application context (CommonManager.application): toasts, logging, size
 * conversion, device and app info, dates, storage paths, brightness and night mode.
 */
public class AppUtils {
    private static final String TAG = "AppUtils";
    private static final Pattern PHONE = Pattern.compile("^1[3-9]\\d{9}$");
    /**
     * Preference key under which getUniqueId stores its generated id; changing it makes every
     * install generate a new id.
     */
    private static final String PREF_UNIQUE_ID = "melrevia_unique_id";
    /**
     * Tag object set on the night overlay, so decor.findViewWithTag finds the same view on later
     * calls.
     */
    private static final Object NIGHT_TAG = "melrevia_night_overlay";
    /**
     * Created on the first toast posted from a background thread and reused after that.
     */
    private static Handler mainHandler;

    /**
     * Null until CommonManager sets it, so every caller checks it or catches the resulting
     * exception.
     */
    private static Context app() {
        return CommonManager.application;
    }

    // ========== Toasts ==========

    /** Shows the text as a toast (long when isLong); safe from any thread; empty text is skipped. */
    public static void showToast(final String msg, final boolean isLong) {
        final Context context = app();
        // Without a context no toast can be built; a null or empty text is dropped silently.
        if (context == null || TextUtils.isEmpty(msg)) {
            return;
        }
        runOnMain(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because a Toast needs a Looper thread to show.
                Toast.makeText(context, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showToast(int resId, boolean isLong) {
        // getString returns "" without a context, and the call then shows nothing.
        showToast(getString(resId), isLong);
    }

    public static void showToast(String msg) {
        showToast(msg, false);
    }

    public static String getString(int resId) {
        Context context = app();
        return context == null ? "" : context.getString(resId);
    }

    private static void runOnMain(Runnable r) {
        // Already on the main thread, the runnable runs at once, so the toast is queued before
        // this call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
            return;
        }
        // The class lock keeps two background threads from each creating a Handler.
        synchronized (AppUtils.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(r);
    }

    // ========== Logging ==========

    public static void log(String msg) {
        // String.valueOf logs a null message as the text "null".
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void logInfo(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    // ========== Sizes ==========

    private static DisplayMetrics metrics() {
        Context context = app();
        // Without a context, a new DisplayMetrics has every field 0, so dp2px and the screen sizes
        // return 0.
        return context == null ? new DisplayMetrics() : context.getResources().getDisplayMetrics();
    }

    /** dp to pixels, rounded. */
    public static int dp2px(float dp) {
        // Adding 0.5 rounds before the int cast truncates: 10 dp at density 2.625 is 26.25, and
        // 26.75 becomes 26.
        return (int) (dp * metrics().density + 0.5f);
    }

    public static float getDensity() {
        return metrics().density;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    // ========== App and device ==========

    public static String getPackageName() {
        Context context = app();
        return context == null ? "" : context.getPackageName();
    }

    private static PackageInfo packageInfo() {
        try {
            Context context = app();
            // Looks up the app's own package with no extra flags; a missing context or a lookup
            // failure yields null.
            return context == null ? null : context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    @SuppressWarnings("deprecation")
    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getBuildVersion() {
        // The version code as a decimal string, "0" when it cannot be read.
        return String.valueOf(getVersionCode());
    }

    public static String getAppName() {
        try {
            Context context = app();
            // A null context throws a NullPointerException here, which is caught and gives "".
            return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
        } catch (Exception e) {
            return "";
        }
    }

    public static String getAndroidId() {
        try {
            // A missing context or a null setting both become "".
            String id = Settings.Secure.getString(app().getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** ANDROID_ID, or else a random id made once and kept in the preferences. */
    public static String getUniqueId() {
        String id = getAndroidId();
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        id = PrefUtils.getString(PREF_UNIQUE_ID, "");
        if (TextUtils.isEmpty(id)) {
            // 32 hex digits: the dashes are stripped from a random UUID. It is stored so later
            // calls return the same id until ANDROID_ID is readable.
            id = UUID.randomUUID().toString().replace("-", "");
            PrefUtils.putString(PREF_UNIQUE_ID, id);
        }
        return id;
    }

    /** The device key sent as the user key of a request: the same value as getUniqueId. */
    public static String getUserId() {
        return getUniqueId();
    }

    public static String getActivityKey(Activity activity) {
        // Keyed by class name, so two instances of the same Activity class share one key.
        return activity == null ? "" : activity.getClass().getName();
    }

    /** The OS version, e.g. "15". */
    public static String getSdkVersion() {
        // The same release string as getOsVersion and getDeviceVersion below.
        return Build.VERSION.RELEASE;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceVendor() {
        return Build.BRAND;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    private static TelephonyManager telephony() {
        Context context = app();
        // Null without a context; the callers below then hit a NullPointerException, which they
        // catch and return "".
        return context == null ? null : (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getCarrier() {
        try {
            String name = telephony().getNetworkOperatorName();
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /** The device id where the system still gives it to apps; "" otherwise. */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    @SuppressWarnings("deprecation")
    public static String getImei(Activity activity) {
        try {
            // Uses the passed activity's service; a missing permission or a system that withholds
            // the id throws or returns null, and both give "".
            TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The first five digits of the subscriber id (the operator), or "". */
    public static String getImsi() {
        String imsi = getImsiFull();
        // Example: "123456789012345" gives "12345"; ids of five characters or fewer, "" included,
        // come back whole.
        return imsi.length() > 5 ? imsi.substring(0, 5) : imsi;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImsiFull() {
        try {
            String id = telephony().getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** "wifi", "mobile", another type name in lower case, or "none". */
    @SuppressLint("MissingPermission")
    public static String getNetworkType() {
        try {
            // Any exception, a missing context included, is reported as "none".
            ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other connection types give their type name in lower case, so "ETHERNET" becomes
            // "ethernet".
            return info.getTypeName().toLowerCase(Locale.US);
        } catch (Exception e) {
            return "none";
        }
    }

    @SuppressLint("MissingPermission")
    @SuppressWarnings("deprecation")
    public static String getWifiSsid() {
        try {
            // Asks the application context, because the WifiManager is requested from
            // app().getApplicationContext().
            WifiManager wm = (WifiManager) app().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String ssid = info == null ? null : info.getSSID();
            // The SSID is given with surrounding quotes, so "\"home\"" comes back as home.
            return ssid == null ? "" : ssid.replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    // ========== Hashing and checks ==========

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String digest(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] bytes = md.digest(String.valueOf(text).getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                // Each byte gives two lower-case hex digits: 0xA3 gives a then 3, and the 16 MD5
                // bytes make a 32-character string.
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 and UTF-8 are always available on Android, so this wraps a failure that does not
            // occur in practice.
            throw new IllegalStateException(e);
        }
    }

    /** A mainland mobile number: 11 digits starting with 13 to 19. */
    public static boolean isPhoneNumber(String phone) {
        // Surrounding spaces are trimmed first; a null number is false.
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    /** A link into another app: any scheme other than http, https, file, javascript, about, data. */
    public static boolean isAppLink(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        // A relative string such as "page.html" has no scheme and is not an app link, while
        // "tel:123" is.
        String scheme = Uri.parse(url).getScheme();
        if (scheme == null) {
            return false;
        }
        scheme = scheme.toLowerCase(Locale.US);
        return !(scheme.equals("http") || scheme.equals("https") || scheme.equals("file")
                || scheme.equals("javascript") || scheme.equals("about") || scheme.equals("data"));
    }

    // ========== Time ==========

    private static String format(String pattern, long millis) {
        // A new formatter per call, because SimpleDateFormat cannot be shared between threads; it
        // uses the default locale and time zone.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getCurrentTime() {
        return format("yyyy-MM-dd HH:mm:ss", System.currentTimeMillis());
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return format("yyyy-MM-dd", System.currentTimeMillis());
    }

    public static long getCurrentMillis() {
        return System.currentTimeMillis();
    }

    /**
     * time relative to now (both in milliseconds): "刚刚" under a minute, "N分钟前", "N小时前",
     * "昨天", "N天前" up to a week, then "yyyy-MM-dd". A time in seconds is taken as such.
     */
    public static String formatTime(long time, long now) {
        // Values below this bound are treated as seconds and multiplied by 1000; zero and negative
        // times are left as they are.
        if (time > 0 && time < 100000000000L) {
            time *= 1000;
        }
        long diff = now - time;
        // A time in the future gives a negative diff and lands here as well.
        if (diff < 60000L) {
            return "刚刚";
        }
        if (diff < 3600000L) {
            return diff / 60000L + "分钟前";
        }
        if (diff < 86400000L) {
            // Example: a diff of 7,500,000 ms is 2 whole hours, so this gives "2小时前".
            return diff / 3600000L + "小时前";
        }
        long days = diff / 86400000L;
        // Days count whole 24-hour spans, not calendar days, so anything from 24 to 48 hours ago
        // is "昨天".
        if (days == 1) {
            return "昨天";
        }
        if (days < 7) {
            return days + "天前";
        }
        // Formats the time itself, already in milliseconds, not the difference.
        return format("yyyy-MM-dd", time);
    }

    // ========== Storage ==========

    /** The app's folder on external storage (no permission needed), or its internal files folder. */
    public static String getStoragePath() {
        Context context = app();
        if (context == null) {
            return "";
        }
        File dir = null;
        try {
            // Returns null when external storage is unavailable, and some devices throw here; both
            // fall back to internal storage.
            dir = context.getExternalFilesDir(null);
        } catch (Exception ignored) {
        }
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    /** The internal files folder, the fallback when a file is not under the primary path. */
    public static String getSecondaryStoragePath() {
        Context context = app();
        return context == null ? "" : context.getFilesDir().getAbsolutePath();
    }

    /** getStoragePath() with a trailing separator, to put a file name after. */
    public static String getFileNamePrefix() {
        // Without a context this is only the separator, because getStoragePath returns "".
        return getStoragePath() + File.separator;
    }

    /** Free bytes on the volume holding path (0 when it cannot be read). */
    public static long getAvailableSpace(String path) {
        try {
            // StatFs throws for a path that does not exist, which is reported as 0 free bytes.
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes();
        } catch (Exception e) {
            return 0;
        }
    }

    // ========== Screen: brightness, keep on, night mode ==========

    /** The system brightness, 0 to 255 (125 when it cannot be read). */
    public static int getDefaultBrightness() {
        try {
            // Throws when the setting is missing, which gives the fixed fallback of 125.
            return Settings.System.getInt(app().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            return 125;
        }
    }

    /** Sets this window's brightness, value 0 to 255. */
    public static void setBrightness(Activity activity, int value) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Clamped to 1..255 before scaling to 0..1: 300 gives 1.0, 0 gives 1/255, and 128 gives
        // about 0.5.
        lp.screenBrightness = Math.max(1, Math.min(255, value)) / 255f;
        window.setAttributes(lp);
    }

    /** Lets the window follow the system brightness again. */
    public static void resetBrightness(Activity activity) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Removes this window's override, so the system brightness applies again.
        lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        window.setAttributes(lp);
    }

    public static void setKeepScreenOn(Activity activity, boolean on) {
        if (activity == null) {
            return;
        }
        if (on) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Dims the whole window with a black layer of the given strength in percent (10 = 10% black)
     * that lets touches through. Calling it again only changes the strength.
     */
    public static void applyNightMode(Activity activity, int percent) {
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View overlay = decor.findViewWithTag(NIGHT_TAG);
        // Created only once per window and later found again by its tag, so repeated calls do not
        // stack layers.
        if (overlay == null) {
            overlay = new View(activity);
            overlay.setTag(NIGHT_TAG);
            overlay.setClickable(false);
            overlay.setFocusable(false);
            // Added to the decor view and sized to match it, so it covers the whole window.
            decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Integer math after clamping to 0..100: 30 percent gives 30*255/100 = 76 of 255 alpha.
        int alpha = Math.max(0, Math.min(100, percent)) * 255 / 100;
        overlay.setBackgroundColor(Color.argb(alpha, 0, 0, 0));
        // Moved back on top on every call, so views added after the first call stay dimmed.
        overlay.bringToFront();
    }

    /** Removes the layer of applyNightMode. */
    public static void applyDayMode(Activity activity) {
        if (activity == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View overlay = decor.findViewWithTag(NIGHT_TAG);
        // Does nothing when night mode was never applied.
        if (overlay != null) {
            decor.removeView(overlay);
        }
    }

    // ========== Other ==========

    /** Battery level from 0 to 1 (1 when unknown). */
    public static float getBatteryLevel(Context context) {
        try {
            // A null receiver returns the current sticky battery intent without registering
            // anything; a null result throws, is caught, and gives 1.
            Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
            if (level >= 0 && scale > 0) {
                // Example: level 45 on a scale of 100 gives 0.45.
                return level / (float) scale;
            }
        } catch (Exception ignored) {
        }
        return 1f;
    }

    /** The bitmap scaled to exactly width x height (the same bitmap when it already is). */
    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0
                || (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            // A null bitmap or a non-positive size is passed back untouched, not scaled.
            return bitmap;
        }
        // Filtering is on, so a downscaled image is smoothed rather than pixel-sampled.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    private static Uri fileUri(Context context, File file) {
        // From API 24 a file: URI given to another app throws, so a content URI is used. Its
        // authority is the package name plus ".fileprovider", which must be the authority the
        // provider is declared with.
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    /** Opens the package installer on the apk at path. */
    public static void installApk(Context context, String path) {
        // Uses a fixed MIME type, so the package installer is chosen even if the file name has no
        // .apk ending.
        openFile(context, path, "application/vnd.android.package-archive");
    }

    /** Opens the file at path with an app for its type. */
    public static void openFile(Activity activity, String path) {
        String ext = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase(Locale.US));
        openFile(activity, path, type == null ? "*/*" : type);
    }

    private static void openFile(Context context, String path, String type) {
        if (context == null || TextUtils.isEmpty(path)) {
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(fileUri(context, new File(path)), type);
            // NEW_TASK lets a plain Context, as in installApk, start an activity. The read grant
            // lets the receiving app open the content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, no app for the type included, is logged and shown as a toast instead of
            // thrown.
            log("cannot open " + path + ": " + e);
            showToast("无法打开文件", false);
        }
    }

    /** Opens the dialer with the number filled in. */
    public static void callPhone(Activity activity, String phone) {
        try {
            // ACTION_DIAL only fills in the number and needs no call permission; a null activity
            // lands in the catch.
            activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
        } catch (Exception e) {
            showToast("无法拨打电话", false);
        }
    }

    /** Opens a QQ chat with the given number. */
    public static void openQQ(Activity activity, String qq) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq)));
        } catch (ActivityNotFoundException e) {
            showToast("未安装QQ", false);
        } catch (Exception e) {
            showToast("无法打开QQ", false);
        }
    }

    public static void openWeChat(Context context) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
            // A null launch intent means no app with that package name is installed.
            if (intent == null) {
                showToast("未安装微信", false);
                return;
            }
            // The Context may not be an Activity, so the intent needs NEW_TASK to start.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            showToast("无法打开微信", false);
        }
    }
}
