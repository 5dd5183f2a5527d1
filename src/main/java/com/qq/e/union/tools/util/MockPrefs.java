package com.qq.e.union.tools.util;

import android.content.SharedPreferences;

/**
 * Static access to the tools' SharedPreferences. ToolsActivity sets prefs and initialized before
 * any screen reads or writes through here.
 */
public class MockPrefs {
  public static SharedPreferences prefs;
  public static boolean initialized;

  public static void put(String key, String value) {
    // apply saves in the background, but a get right after already sees the value.
    prefs.edit().putString(key, value).apply();
  }

  public static void put(String key, int value) {
    prefs.edit().putInt(key, value).apply();
  }

  public static String get(String key) {
    // null when the key was never stored.
    return prefs.getString(key, null);
  }
}
