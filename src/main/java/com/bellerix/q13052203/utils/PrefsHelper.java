package com.bellerix.q13052203.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper
{
  public static boolean getBoolean2(Context paramContext, String paramString, boolean paramBoolean)
  {
    boolean bool = paramBoolean;
    String str = paramString;
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("easygame_rom", 0);
    return localSharedPreferences.getBoolean(str, bool);
  }

  public static void putBoolean(Context paramContext, String paramString, boolean paramBoolean)
  {
    SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("easygame_rom", 0).edit();
    localEditor.putBoolean(paramString, paramBoolean);
    localEditor.commit();
  }

  public static String getString2(Context paramContext, String paramString1, String paramString2)
  {
    String str1 = paramString2;
    String str2 = paramString1;
    SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("easygame_rom", 0);
    return localSharedPreferences.getString(str2, str1);
  }

  public static void putString(Context paramContext, String paramString1, String paramString2)
  {
    SharedPreferences.Editor localEditor = paramContext.getSharedPreferences("easygame_rom", 0).edit();
    localEditor.putString(paramString1, paramString2);
    localEditor.commit();
  }
}
