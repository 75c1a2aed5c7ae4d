/*
 * Reads and writes boolean and string values in the private shared preferences file
 * "easygame_rom", opening it again on each call. Writes use commit, which stores the change before
 * returning, so a read right after a put sees the new value; the boolean commit result is ignored.
 */
package com.bellerix.q13052203.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{
  public static boolean getBoolean(Context context, String key, boolean defaultValue)
  {
    SharedPreferences prefs = context.getSharedPreferences("easygame_rom", Context.MODE_PRIVATE);
    return prefs.getBoolean(key, defaultValue);
  }

  public static void putBoolean(Context context, String key, boolean value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("easygame_rom", Context.MODE_PRIVATE).edit();
    editor.putBoolean(key, value);
    editor.commit();
  }

  public static String getString(Context context, String key, String defaultValue)
  {
    SharedPreferences prefs = context.getSharedPreferences("easygame_rom", Context.MODE_PRIVATE);
    return prefs.getString(key, defaultValue);
  }

  public static void putString(Context context, String key, String value)
  {
    SharedPreferences.Editor editor = context.getSharedPreferences("easygame_rom", Context.MODE_PRIVATE).edit();
    editor.putString(key, value);
    editor.commit();
  }
}
