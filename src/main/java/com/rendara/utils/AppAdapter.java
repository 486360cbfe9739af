/*
 * Wraps the app's default SharedPreferences in a lazily created singleton. It reads and writes
 * booleans, ints, longs, strings, semicolon-joined host lists, newline-separated image URL lists
 * and Base64-encoded serialized objects. The preferences and one shared editor sit in static
 * fields set by the private constructor. Every save removes the key first and then calls apply(),
 * so the disk write is asynchronous. destroy() clears all three statics, and the next getInstance
 * call rebuilds them from the Context it is given.
 */
package com.rendara.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AppAdapter {

  private final String TAG = getClass().getSimpleName();

  private static AppAdapter appAdapter = null;
  private static SharedPreferences preferences = null;
  private static SharedPreferences.Editor editor = null;

  public static AppAdapter getInstance(Context c) {
    // Also rebuilds when preferences is null, which is the state destroy() leaves. The check
    // repeats under the class lock, so a thread that waited on the lock reuses the instance
    // another thread just built.
    if (appAdapter == null || preferences == null) {
      synchronized (AppAdapter.class) {
        if (appAdapter == null || preferences == null) {
          appAdapter = new AppAdapter(c);
        }
      }
    }
    return appAdapter;
  }

  private AppAdapter(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
    editor = preferences.edit();
  }

  /**
   * After this, any method called on an old reference meets a null preferences or editor, so
   * callers must get a fresh instance through getInstance.
   */
  public void destroy() {
    editor = null;
    preferences = null;
    appAdapter = null;
  }

  public boolean getB(String key) {
    if (!TextUtils.isEmpty(key)) {
      return preferences.getBoolean(key, false);
    }
    return false;
  }

  public List<String> getHost() {
    List<String> hosts = new ArrayList<>();
    // saveHost writes each host followed by ';', for example "a;b;". split drops the trailing
    // empty piece, giving [a, b].
    String str = preferences.getString(VAL.HOST_KEY, null);
    // An absent or empty value gives an empty list, while getImgUrls returns null in the same
    // case.
    if (TextUtils.isEmpty(str))
      return hosts;
    String[] strings = str.split(";");

    for (String string : strings) {
      hosts.add(string);
    }
    return hosts;
  }

  public List<String> getImgUrls() {
    String str = preferences.getString(VAL.KEY_IMG_URLS, null);
    if (TextUtils.isEmpty(str)) {
      return null;
    }
    List<String> list = new ArrayList<>();
    // Each line is trimmed and blank lines are skipped, so " x ", an empty line and " y" yield [x,
    // y].
    String[] ns = str.split("\n");
    for (String n : ns) {
      if (!TextUtils.isEmpty((n = n.trim()))) {
        list.add(n);
      }
    }
    return list;
  }

  /**
   * -1 is returned both for an empty key and for a missing entry, so a stored -1 cannot be told
   * apart from absence; getLong works the same way.
   */
  public int getInt(String key) {
    if (!TextUtils.isEmpty(key)) {
      return preferences.getInt(key, -1);
    }
    return -1;
  }

  public long getLong(String key) {
    if (!TextUtils.isEmpty(key)) {
      return preferences.getLong(key, -1);
    }
    return -1;
  }

  public Object getObj(String key) {
    try {
      // A missing key decodes to zero bytes, and the ObjectInputStream constructor then fails to
      // read its stream header. That exception, like any other decode or read failure, is caught
      // and gives null.
      byte[] base64Bytes = Base64.decode(preferences.getString(key, ""), Base64.DEFAULT);
      ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
      ObjectInputStream ois = new ObjectInputStream(bais);
      return ois.readObject();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }


  public String getStr(String key) {
    if (!TextUtils.isEmpty(key)) {
      return preferences.getString(key, null);
    }
    return null;
  }

  public boolean keyExists(String key) {
    if (!TextUtils.isEmpty(key)) {
      return preferences.contains(key);
    }
    return false;
  }

  public void remove(String key) {
    if (!TextUtils.isEmpty(key)) {
      editor.remove(key);
      editor.apply();
    }
  }


  public void saveB(String key, boolean value) {
    if (!TextUtils.isEmpty(key)) {
      editor.remove(key);
      editor.putBoolean(key, value);
      editor.apply();
    }
  }


  /**
   * Overwrites the whole stored list. An empty srcList stores an empty string, which getHost reads
   * back as an empty list; srcList must not be null.
   */
  public void saveHost(List<String> srcList) {
    editor.remove(VAL.HOST_KEY);
    StringBuilder string = new StringBuilder();
    int size = srcList.size();

    for (int i = 0; i < size; i++) {
      string.append(srcList.get(i)).append(";");
    }
    editor.putString(VAL.HOST_KEY, string.toString());
    editor.apply();
  }

  public void saveInt(String key, int value) {
    if (!TextUtils.isEmpty(key)) {
      editor.remove(key);
      editor.putInt(key, value);
      editor.apply();
    }
  }

  public void saveLong(String key, long value) {
    if (!TextUtils.isEmpty(key)) {
      editor.remove(key);
      editor.putLong(key, value);
      editor.apply();
    }
  }

  /**
   * 需要对象实现 Serializable 接口
   */
  public boolean saveObj(String key, Object obj) {
    boolean flag;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos;
    String objString;
    try {
      oos = new ObjectOutputStream(baos);
      oos.writeObject(obj);
      // the same flag getObj decodes with
      objString = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
      // The old value is removed only after serialization succeeds. An obj that cannot be written,
      // such as one not implementing Serializable, leaves the old value in place and returns
      // false.
      editor.remove(key);
      editor.putString(key, objString);
      editor.apply();
      flag = true;
    } catch (Exception e) {
      flag = false;
    }
    return flag;
  }

  public void saveStr(String key, String value) {
    if (!TextUtils.isEmpty(key)) {
      editor.remove(key);
      // A null or empty value leaves the key removed rather than storing an empty string.
      if (!TextUtils.isEmpty(value)) {
        editor.putString(key, value);
      }
      editor.apply();
    }
  }
}
