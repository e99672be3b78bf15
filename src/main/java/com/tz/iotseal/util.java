/*
 * Static helpers with no state of their own. Anything persistent goes through the
 * SharedPreferences the caller passes in, and "" stands for a missing value throughout.
 */
package com.tz.iotseal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Window;
import android.widget.Toast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

// 工具类：偏好设置读写、设备号、版本号、提示、状态栏、图片压缩、时间
public class util {

    public static String getValue(SharedPreferences preferences, String key) {
        // Because of the "" default, callers can use equals or isEmpty without a null check.
        return preferences.getString(key, "");
    }

    /**
     * The argument order is value first, then key.
     */
    public static void setValue(SharedPreferences preferences, String value, String key) {
        // apply updates the in-memory preferences at once, so getValue in the same process sees
        // the new value immediately.
        preferences.edit().putString(key, value).apply();
    }

    // 本机设备号：首次生成后保存在偏好设置中
    public static String getDevice(SharedPreferences preferences) {
        String device = getValue(preferences, "device");
        if (device.isEmpty()) {
            device = UUID.randomUUID().toString();
            setValue(preferences, device, "device");
        }
        return device;
    }

    public static Double getAppVersion(Context context) {
        try {
            // versionName must parse as a number. "1.2" gives 1.2, but a name like "1.2.3" throws
            // NumberFormatException.
            return Double.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // 可在网络回调线程中调用：提示交给主线程显示
    public static void toast(int resId, Context context) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, resId, Toast.LENGTH_SHORT).show());
    }

    public static void transparentStatusBar(Window window) {
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    public static void transparentNavBar(Window window) {
        window.setNavigationBarColor(Color.TRANSPARENT);
    }

    // 压缩照片：按比例缩小到长边不超过1280像素，另存为JPEG，返回新文件路径
    public static String compress(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Integer division. For a 4000x3000 photo, 4000/1 and 4000/2 are over 1280, and 4000/4 =
        // 1000 is not, so the sample size is 4 and the result is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 1280) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // An unreadable file leaves outWidth at -1, so the loop ends at once and decoding returns
        // null. The original path is then used.
        if (bitmap == null) {
            return path;
        }
        // "a/b.jpg" becomes "a/b_small.jpg". A path not ending in .jpg just gets "_small.jpg"
        // appended.
        String out = path.replaceAll("\\.jpg$", "") + "_small.jpg";
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
        } catch (IOException e) {
            return path;
        }
        return out;
    }

    public static String date() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }
}
