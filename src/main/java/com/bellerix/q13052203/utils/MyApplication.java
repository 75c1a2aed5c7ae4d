/*
 * App-wide helpers around one MyApplication singleton: resource ids looked up by name, an update
 * dialog, APK install, delete, launch and uninstall helpers for a download folder on external
 * storage, a stats sync into shared preferences, and installing an APK bundled in assets. Static
 * state links them: loadChannelId sets channelId and rClassPrefix, and getResourceId builds class
 * names from rClassPrefix, so loadChannelId has to run before any lookup by name. messageHandler
 * picks the update dialog's form from msg.what, and that dialog reads the static descriptions
 * array and the context field.
 */
package com.bellerix.q13052203.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.google.gson.Gson;
import com.bellerix.q13052203.R;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.widget.CustomDialog.DialogBuilder;
import com.vee.easyplay.service.EasyPlayService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;

public class MyApplication extends Application
{
  private static MyApplication instance;
  /**
   * Empty until loadChannelId sets it to the package name plus ".R".
   */
  public static String rClassPrefix = "";
  public static int screenWidth = 480;
  public static int screenHeight = 800;
  /**
   * Lines for the update dialog's message; while null the dialog shows no message.
   */
  public static JSONArray descriptions = null;
  /**
   * Replaced by channel_id from assets config.xml when loadChannelId reads it.
   */
  public static String channelId = "659003";
  private List<Activity> activities;
  private Context context;
  private JSONArray serverDescriptions = null;
  /**
   * If set, its loading dialog is dismissed before any update dialog is shown.
   */
  private LoadingDialogHelper updateListener;
  private boolean checkRunning = false;
  private String pendingPath = "";
  /**
   * Prefix of the APK link opened by the update dialog's yes button.
   */
  private String cdnBaseUrl = "https://cdn.gamecenter.example/lmstation/easyplay/659003/";

  private MyApplication()
  {
    this.activities = new LinkedList<Activity>();
  }

  public static MyApplication getInstance()
  {
    if (instance == null)
      instance = new MyApplication();
    return instance;
  }

  public void addActivity(Activity activity)
  {
    this.activities.add(activity);
  }

  // looks the id up by reflection in the app's R class, e.g. R$string
  public static Integer getResourceId(String type, String name)
  {
    // Example: prefix "com.example.R" and type "string" give class com.example.R$string, whose
    // named static field is read and parsed to an Integer. If any step throws, value stays null
    // and the parse line throws NullPointerException.
    String className = rClassPrefix + "$" + type;
    Object value = null;
    try
    {
      Class<?> rClass = Class.forName(className);
      value = rClass.getField(name).get(rClass.newInstance());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return Integer.parseInt(value.toString());
  }

  
  Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      try
      {
        if (MyApplication.this.updateListener != null)
          MyApplication.this.updateListener.dismissDialog();
        // What 1 means an update exists; every other value shows the up-to-date dialog. Exceptions
        // are printed instead of escaping the handler.
        if (msg.what == 1)
          MyApplication.this.showUpdateDialog(true);
        else
          MyApplication.this.showUpdateDialog(false);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  };

  private void showUpdateDialog(boolean hasUpdate)
  {
    DialogBuilder builder = new DialogBuilder(this.context);
    if (hasUpdate)
    {
      builder.setTitle(getResourceId("string", "easygame_note").intValue());
      if (descriptions != null)
      {
        try
        {
          StringBuffer text = new StringBuffer();
          // With descriptions [{description:"a"},{description:"b"}] the message is "a\nb"; an
          // empty array throws JSONException at index 0, which is caught, so the dialog gets no
          // message.
          text.append(descriptions.getJSONObject(0).getString("description"));
          for (int i = 1; i < descriptions.length(); i++)
          {
            text.append("\n");
            text.append(descriptions.getJSONObject(i).getString("description"));
          }
          builder.setMessage(text.toString());
        }
        catch (JSONException e)
        {
          e.printStackTrace();
        }
      }
      DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
          // "mounted" is the MEDIA_MOUNTED state; only then is the APK link opened, otherwise a
          // toast says there is no storage card.
          if (Environment.getExternalStorageState().equals("mounted"))
          {
            String apkUrl = MyApplication.this.cdnBaseUrl + "gamecenter.apk";
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(apkUrl));
            MyApplication.this.context.startActivity(intent);
            return;
          }
          Toast.makeText(MyApplication.this.getApplicationContext(), MyApplication.getResourceId("string", "easygame_no_sdcard").intValue(), Toast.LENGTH_LONG).show();
        }
      };
      DialogInterface.OnClickListener noListener = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
        }
      };
      builder.setPositiveButton(getResourceId("string", "easygame_yes").intValue(), yesListener)
          .setNegativeButton(getResourceId("string", "easygame_no").intValue(), noListener);
    }
    else
    {
      DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
          dialog.dismiss();
        }
      };
      builder.setTitle(getResourceId("string", "easygame_update_latest").intValue())
          .setPositiveButton(getResourceId("string", "easygame_ok").intValue(), okListener);
    }
    builder.create().show();
  }

  public static String formatLong(long value)
  {
    return String.valueOf(value);
  }

  public static String getTopPackageName(Context context)
  {
    String packageName = null;
    try
    {
      ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
      // Takes the top activity of the first running task; a SecurityException gives null, while an
      // empty task list throws IndexOutOfBoundsException, which is not caught.
      packageName = activityManager.getRunningTasks(1).get(0).topActivity.getPackageName();
    }
    catch (SecurityException e)
    {
      e.printStackTrace();
      packageName = null;
    }
    return packageName;
  }

  public static void emptyHook(Context context)
  {
  }

  public static String stripAppsPrefix(String name)
  {
    String stripped = name;
    // Drops five characters, "apps" plus the one after it, e.g. "apps_x.apk" becomes "x.apk"; the
    // bare name "apps" throws, since index 5 exceeds its length of 4.
    if (name.startsWith("apps"))
      stripped = stripped.substring(5, stripped.length());
    return stripped;
  }

  public static void installApk(String name, Context context)
  {
    // Looks in GameDownLoadDir on external storage under the stripped name; a missing or empty
    // file clears the download record and shows an error toast instead of installing.
    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GameDownLoadDir";
    String fileName = stripAppsPrefix(name);
    File file = new File(dir, fileName);
    if ((file == null) || (!file.exists()) || (file.length() <= 0L))
    {
      MultiArrowService.clearDownload(fileName);
      String message = context.getResources().getString(getResourceId("string", "easygame_installwrong").intValue());
      Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
    else
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      // NEW_TASK lets the installer start from a context that is not an activity.
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
      context.startActivity(intent);
    }
  }

  public static void deleteApk(String name)
  {
    String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "GameDownLoadDir";
    // Same path rule as installApk; whether delete succeeds is not checked.
    File file = new File(dir, stripAppsPrefix(name));
    if ((file != null) && (file.exists()))
      file.delete();
  }

  public static boolean isPackageInstalled(String packageName, Context context)
  {
    boolean installed = false;
    try
    {
      // A successful lookup means installed; NameNotFoundException gives false.
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      if (packageInfo != null)
        installed = true;
      return installed;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return installed;
  }

  public static void launchApp(String packageName, Context context)
  {
    try
    {
      PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
      // Matches activities by action MAIN and package only, with no category, and starts the first
      // one returned; a missing package or no match does nothing.
      Intent resolveIntent = new Intent("android.intent.action.MAIN", null);
      resolveIntent.setPackage(packageInfo.packageName);
      List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(resolveIntent, 0);
      ResolveInfo resolveInfo = resolveInfos.isEmpty() ? null : resolveInfos.iterator().next();
      if (resolveInfo != null)
      {
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name));
        context.startActivity(intent);
      }
      return;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
  }

  public static void uninstallApp(String packageName, Context context)
  {
    try
    {
      // Asks the system uninstaller through a package: URI; a failure to start it is printed.
      Intent intent = new Intent("android.intent.action.DELETE", Uri.parse("package:" + packageName));
      context.startActivity(intent);
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  public String loadChannelId(Context context)
  {
    try
    {
      // A missing channel_id key sets channelId to "", while any exception keeps the previous
      // value.
      InputStream in = context.getResources().getAssets().open("config.xml");
      String[] keys = new String[] { "channel_id" };
      Properties properties = new Properties();
      properties.loadFromXML(in);
      for (int i = 0; i < keys.length; i++)
      {
        keys[i] = properties.getProperty(keys[i], "");
      }
      in.close();
      channelId = keys[0];
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    // Set even when reading config.xml fails, so resource lookups by name still work.
    rClassPrefix = context.getPackageName() + ".R";
    return channelId;
  }

  /**
   * Syncs app stats in the background: statid is the last id seen (0 on first run), getAppPkgs
   * fetches the entries after it, and they are appended to the JSON kept under statcontent.
   */
  public void reportAppStats(final Context context, final Handler handler)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          Gson gson = new Gson();
          SharedPreferences prefs = context.getSharedPreferences("gamestat", Context.MODE_PRIVATE);
          int statId = prefs.getInt("statid", 0);
          List<com.vee.easyplay.bean.rom.Application> apps = EasyPlayService.getEasyPlayService().getAppPkgs(statId);
          if ((apps != null) && (apps.size() > 0))
          {
            String stored = prefs.getString("statcontent", "");
            String json = gson.toJson(apps);
            // append the new entries to the JSON array stored so far
            if (!stored.equals(""))
            {
              // Example: stored "[{a}]" and new "[{b}]" give "[{a}" + "," + "{b}]" = "[{a},{b}]".
              json = stored.substring(0, stored.lastIndexOf("]")) + "," + json.substring(1);
            }
            // The last returned entry's id becomes the starting point of the next sync.
            int lastId = apps.get(apps.size() - 1).getId();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("statcontent", json);
            editor.putInt("statid", lastId);
            editor.commit();
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
          return;
        }
        finally
        {
          // Runs after success, an empty result or a caught exception alike, so the handler always
          // gets message 0.
          if (handler != null)
            handler.sendEmptyMessage(0);
        }
      }
    }
    .start();
  }

  public boolean isEasyGameInstalled(Context context)
  {
    boolean installed = false;
    PackageManager packageManager = context.getPackageManager();
    try
    {
      // The fixed package name is the only check; any version counts.
      packageManager.getPackageInfo("com.vee.easyGame", 0);
      installed = true;
      return installed;
    }
    catch (PackageManager.NameNotFoundException e)
    {
    }
    return installed;
  }

  public static void shareText(Context context, String text)
  {
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    Resources resources = context.getResources();
    String subject = resources.getString(getResourceId("string", "easygame_app_name").intValue());
    intent.putExtra("android.intent.extra.SUBJECT", subject);
    intent.putExtra("android.intent.extra.TEXT", text);
    // NEW_TASK allows a non-activity context to start the share chooser.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    String chooserTitle = resources.getString(getResourceId("string", "easygame_share").intValue());
    context.startActivity(Intent.createChooser(intent, chooserTitle));
  }

  public void installTempApk(Context context)
  {
    String apkPath = context.getCacheDir().getAbsolutePath() + "/temp.apk";
    // The asset game.apk is copied to temp.apk in the cache directory; the installer only starts
    // if the copy succeeded.
    if (copyAssetToFile(context, "game.apk", apkPath))
    {
      // the installer runs as another user: it may read the copy, and no one else may change it
      runChmod("644", apkPath);
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
      context.startActivity(intent);
    }
  }

  public void showInstallDialog(final Context context, String message)
  {
    DialogBuilder builder = new DialogBuilder(context);
    DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        // Choosing OK copies and installs the bundled APK; cancel does nothing more.
        MyApplication.this.installTempApk(context);
      }
    };
    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
      }
    };
    builder.setTitle(R.string.easygame_install_title).setMessage(message)
        .setIcon(R.drawable.easygame_dialog_quit)
        .setPositiveButton(R.string.easygame_ok, okListener)
        .setNegativeButton(R.string.easygame_cancle, cancelListener);
    builder.create().show();
  }

  public boolean copyAssetToFile(Context context, String assetName, String path)
  {
    InputStream in = null;
    FileOutputStream out = null;
    try
    {
      in = context.getAssets().open(assetName);
      File file = new File(path);
      // An existing file is kept here but truncated by FileOutputStream, so stale bytes never
      // remain.
      file.createNewFile();
      out = new FileOutputStream(file);
      byte[] buffer = new byte[1024];
      while (true)
      {
        int read = in.read(buffer);
        // read returns -1 at the end of the asset, ending the copy; data moves in 1024-byte
        // chunks.
        if (read <= 0)
          break;
        out.write(buffer, 0, read);
      }
      out.close();
      in.close();
      // true only after every chunk was written; any IOException returns false, and the finally
      // block closes whatever streams were opened.
      return true;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
    finally
    {
      try
      {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      }
      catch (IOException e)
      {
      }
    }
    return false;
  }

  public void runChmod(String mode, String path)
  {
    try
    {
      // Starts chmod as a separate process and returns without waiting for it or reading its exit
      // status; only an IOException from starting it is caught.
      Runtime.getRuntime().exec("chmod " + mode + " " + path);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }
}
