package com.rendara.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;

import androidx.core.content.FileProvider;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Files under the app's files dir, device ids, hardware parts, APK checks and install.
 */
public class Utils {

  public static String getRootPath(Context ctx) {
    return ctx.getFilesDir().getAbsolutePath();
  }

  /**
   * Null when the file is missing or does not parse as an APK.
   */
  public static PackageInfo getDiskApkPackageInfo(Context ctx, String path) {
    try {
      // Flags 0: only the basic package fields are filled.
      return ctx.getPackageManager().getPackageArchiveInfo(path, 0);
    } catch (Exception e) {
      return null;
    }
  }

  public static boolean checkApkFOK(Context ctx, String path) {
    return getDiskApkPackageInfo(ctx, path) != null;
  }

  public static String genNonceStr() {
    // 32 hex characters: a random UUID without its four dashes.
    return UUID.randomUUID().toString().replace("-", "");
  }

  /**
   * MD5 hex of the text; "" on failure.
   */
  public static String md5(String text) {
    try {
      byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
      StringBuilder sb = new StringBuilder();
      for (byte b : d) {
        // A byte of -1 formats as "ff", so the result is always 32 characters.
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Marker name for a file: the MD5 hex of its path; "" on failure.
   */
  public static String enF(String path) {
    return path == null ? "" : md5(path);
  }

  /**
   * The whole file as UTF-8 text; "" when it cannot be read.
   */
  public static String getFileContentForPath(String path) {
    try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
      // The buffer is sized from the file's length. If the file shrank meanwhile, readFully throws
      // and "" is returned.
      byte[] buf = new byte[(int) new File(path).length()];
      in.readFully(buf);
      return new String(buf, StandardCharsets.UTF_8);
    } catch (Exception e) {
      return "";
    }
  }

  public static boolean saveFileContentForPath(String path, String content) {
    // FileOutputStream truncates, so the old content is replaced.
    try (FileOutputStream out = new FileOutputStream(path)) {
      out.write(content.getBytes(StandardCharsets.UTF_8));
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Six colon-separated hex pairs, e.g. "aa:bb:cc:dd:ee:ff".
   */
  public static boolean jyMac(String mac) {
    // "AA:bb:0c:1D:ee:ff" passes; dashes or missing pairs fail.
    return mac != null && mac.matches("[0-9A-Fa-f]{2}(:[0-9A-Fa-f]{2}){5}");
  }

  /**
   * Twelve hex digits, e.g. "aabbccddeeff".
   */
  public static boolean jyMacLong(String mac) {
    return mac != null && mac.matches("[0-9A-Fa-f]{12}");
  }

  /**
   * The first network interface's 6-byte hardware address, lower-case colon form. When none is
   * readable (newer Android, Robolectric) a stable locally administered address is made from the
   * first bytes of the MD5 of Settings.Secure.ANDROID_ID (the package name if that is empty).
   */
  public static String getDevID(Context ctx) {
    byte[] mac = null;
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        byte[] a = ni.getHardwareAddress();
        // Skips loopback, missing, non-6-byte and all-zero addresses. The OR of the bytes is 0
        // only when all six are 0.
        if (a != null && a.length == 6 && !ni.isLoopback() && (a[0] | a[1] | a[2] | a[3] | a[4] | a[5]) != 0) {
          mac = a;
          break;
        }
      }
    } catch (Exception e) {
    }
    // Any enumeration failure also ends here, with the generated address.
    if (mac == null) {
      String seed = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
      if (seed == null || seed.isEmpty()) seed = ctx.getPackageName();
      String h = md5(seed);
      mac = new byte[6];
      for (int i = 0; i < 6; i++) {
        // The first 12 hex digits of the MD5 become the 6 bytes.
        mac[i] = (byte) Integer.parseInt(h.substring(i * 2, i * 2 + 2), 16);
      }
      // Clears the multicast bit and sets the locally administered bit. For example, 0x3d becomes
      // 0x3e.
      mac[0] = (byte) ((mac[0] & 0xfe) | 0x02);
    }
    return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
  }

  /**
   * getDevID without the colons: twelve hex digits.
   */
  public static String getOemID(Context ctx) {
    return getDevID(ctx).replace(":", "");
  }

  public static String getCpuName() {
    // "abc-1" becomes "abc_1".
    return Build.HARDWARE.replace("-", "_");
  }

  /**
   * Total memory in MB, e.g. "2048M".
   */
  public static String getTotalMemory(Context ctx) {
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
    // >> 20 turns bytes into MB; 2147483648 becomes 2048.
    return (mi.totalMem >> 20) + "M";
  }

  /**
   * Size of the data partition in MB, e.g. "8192M".
   */
  public static String getTotalDiskSpace(Context ctx) {
    StatFs sf = new StatFs(Environment.getDataDirectory().getPath());
    return (sf.getTotalBytes() >> 20) + "M";
  }

  /**
   * "E" then "W", each 1 or 0: whether the device has ethernet and wifi.
   */
  public static String getNetHardwareFlag(Context ctx) {
    PackageManager pm = ctx.getPackageManager();
    return String.format("E%dW%d", pm.hasSystemFeature("android.hardware.ethernet") ? 1 : 0,
        pm.hasSystemFeature(PackageManager.FEATURE_WIFI) ? 1 : 0);
  }

  /**
   * The installed package's versionCode; 0 when it is not installed.
   */
  public static int getVerCode(Context ctx, String pkg) {
    try {
      return ctx.getPackageManager().getPackageInfo(pkg, 0).versionCode;
    } catch (Exception e) {
      return 0;
    }
  }

  /**
   * True only when key equals one of keys.
   */
  public static boolean isNeedKey(String key, String... keys) {
    for (String k : keys) {
      // A null key returns false, but a null entry in keys throws.
      if (k.equals(key)) return true;
    }
    return false;
  }

  public static void releaseList(List<?> list) {
    // Clears in place, so every holder of the list sees it empty.
    if (list != null) list.clear();
  }

  /**
   * Opens the system installer on the APK through the FileProvider named by authority.
   */
  public static void installAPKF(Context ctx, String authority, File file) {
    // authority must name a declared FileProvider and the file must lie under its paths, or this
    // throws.
    Uri uri = FileProvider.getUriForFile(ctx, authority, file);
    Intent intent = new Intent(Intent.ACTION_VIEW);
    intent.setDataAndType(uri, "application/vnd.android.package-archive");
    // The read grant lets the installer open the content Uri. NEW_TASK allows a non-Activity
    // context.
    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
    ctx.startActivity(intent);
  }
}
