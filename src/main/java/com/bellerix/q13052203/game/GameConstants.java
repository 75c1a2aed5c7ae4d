/*
 * Shared, mutable static settings: the update server base URL and version file that UpdateChecker
 * joins, the application id RecordReceiver reports, and a showEasy flag that the update check
 * resets to 0.
 */
package com.bellerix.q13052203.game;

public class GameConstants
{
  public static String baseUrl = "http://cdn.gamecenter.example/lmstation/easyplay/654003/";
  public static String versionFile = "version.json";
  public static String gamePackage = "com.vee.game12041603";
  public static String apkFileName = "easyPlay.apk";
  public static String sessionId = "";
  public static String deviceId = "";
  public static String advImage = "adv.png";
  public static int showEasy = 0;
  public static String applicationId = "";
  public static String updateType = "2";
  public static String installCountLimit = "10";
  public static String defaultMode = "1";
}
