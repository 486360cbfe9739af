package com.rendara.utils;

import android.util.Log;

/**
 * Written for the activation library from its callers: debug and error lines on android.util.Log.
 */
public class MLog {

  public static void d(String tag, String msg) {
    Log.d(tag, msg);
  }

  public static void e(String tag, String msg) {
    Log.e(tag, msg);
  }
}
