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
import android.content.res.AssetManager;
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
  public static String rClassPrefix = "";
  public static int screenWidth = 480;
  public static int screenHeight = 800;
  public static JSONArray descriptions = null;
  public static String channelId = "659003";
  private List<Activity> activities;
  private Context context;
  private JSONArray serverDescriptions = null;
  private LoadingDialogHelper updateListener;
  private boolean checkRunning = false;
  private String pendingPath = "";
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

  public void addActivity(Activity paramActivity)
  {
    this.activities.add(paramActivity);
  }

  // looks the id up by reflection in the app's R class, e.g. R$string
  public static Integer getResourceId(String paramString1, String paramString2)
  {
    StringBuilder localStringBuilder1 = new StringBuilder(String.valueOf(rClassPrefix));
    localStringBuilder1.append("$").append(paramString1);
    String str1 = localStringBuilder1.toString();
    Object localObject = null;
    try
    {
      Class<?> localClass = Class.forName(str1);
      localObject = localClass.getField(paramString2).get(localClass.newInstance());
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    return Integer.parseInt(localObject.toString());
  }

  
  Handler messageHandler = new Handler()
  {
    @Override
    public void handleMessage(Message paramAnonymousMessage)
    {
      try
      {
        if (MyApplication.this.updateListener != null)
          MyApplication.this.updateListener.dismissDialog();
        if (paramAnonymousMessage.what == 1)
          MyApplication.this.showUpdateDialog(true);
        else
          MyApplication.this.showUpdateDialog(false);
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  };

  private void showUpdateDialog(boolean paramBoolean)
  {
    DialogBuilder localDialogBuilder = new DialogBuilder(this.context);
    if (paramBoolean)
    {
      localDialogBuilder.setTitle(getResourceId("string", "easygame_note").intValue());
      if (descriptions != null)
      {
        try
        {
          StringBuffer localStringBuffer = new StringBuffer();
          String str1 = descriptions.getJSONObject(0).getString("description");
          localStringBuffer.append(str1);
          for (int i = 1; i < descriptions.length(); i++)
          {
            localStringBuffer.append("\n");
            localStringBuffer.append(descriptions.getJSONObject(i).getString("description"));
          }
          localDialogBuilder.setMessage(localStringBuffer.toString());
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
        }
      }
      DialogInterface.OnClickListener localOnClickListener1 = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          paramAnonymousDialogInterface.dismiss();
          if (Environment.getExternalStorageState().equals("mounted"))
          {
            StringBuilder localStringBuilder = new StringBuilder(String.valueOf(MyApplication.this.cdnBaseUrl));
            String str = localStringBuilder.append("gamecenter.apk").toString();
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(str));
            Context ctx = MyApplication.this.context;
            ctx.startActivity(intent);
            return;
          }
          Context localContext = MyApplication.this.getApplicationContext();
          Integer localInteger = MyApplication.getResourceId("string", "easygame_no_sdcard");
          Toast.makeText(localContext, localInteger.intValue(), 1).show();
        }
      };
      DialogInterface.OnClickListener localOnClickListener2 = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          paramAnonymousDialogInterface.dismiss();
        }
      };
      localDialogBuilder.setPositiveButton(getResourceId("string", "easygame_yes").intValue(), localOnClickListener1)
          .setNegativeButton(getResourceId("string", "easygame_no").intValue(), localOnClickListener2);
    }
    else
    {
      DialogInterface.OnClickListener localOnClickListener3 = new DialogInterface.OnClickListener()
      {
        @Override
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          paramAnonymousDialogInterface.dismiss();
        }
      };
      localDialogBuilder.setTitle(getResourceId("string", "easygame_update_latest").intValue())
          .setPositiveButton(getResourceId("string", "easygame_ok").intValue(), localOnClickListener3);
    }
    localDialogBuilder.create().show();
  }

  public static String formatLong(long paramLong)
  {
    StringBuilder localStringBuilder = new StringBuilder(String.valueOf(paramLong));
    return localStringBuilder.toString();
  }

  public static String getTopPackageName(Context paramContext)
  {
    String localObject = null;
    try
    {
      ActivityManager localActivityManager = (ActivityManager)paramContext.getSystemService("activity");
      ActivityManager.RunningTaskInfo localRunningTaskInfo = (ActivityManager.RunningTaskInfo)localActivityManager.getRunningTasks(1).get(0);
      localObject = localRunningTaskInfo.topActivity.getPackageName();
    }
    catch (SecurityException localSecurityException)
    {
      localSecurityException.printStackTrace();
      localObject = null;
    }
    return localObject;
  }

  public static void emptyHook(Context paramContext)
  {
  }

  public static String stripAppsPrefix(String paramString)
  {
    String str = paramString;
    if (paramString.startsWith("apps"))
      str = str.substring(5, str.length());
    return str;
  }

  public static void installApk(String paramString, Context paramContext)
  {
    StringBuilder localStringBuilder1 = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()));
    String str3 = localStringBuilder1.append(File.separator).append("GameDownLoadDir").toString();
    String str4 = stripAppsPrefix(paramString);
    File localFile2 = new File(str3, str4);
    if ((localFile2 == null) || (!localFile2.exists()) || (localFile2.length() <= 0L))
    {
      MultiArrowService.clearDownload(str4);
      Resources localResources = paramContext.getResources();
      Integer localInteger = getResourceId("string", "easygame_installwrong");
      String message = localResources.getString(localInteger.intValue());
      Toast.makeText(paramContext, message, 0).show();
    }
    else
    {
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.setFlags(268435456);
      Uri localUri = Uri.fromFile(localFile2);
      intent.setDataAndType(localUri, "application/vnd.android.package-archive");
      paramContext.startActivity(intent);
    }
  }

  public static void deleteApk(String paramString)
  {
    StringBuilder localStringBuilder1 = new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()));
    String str3 = localStringBuilder1.append(File.separator).append("GameDownLoadDir").toString();
    String str4 = stripAppsPrefix(paramString);
    File localFile2 = new File(str3, str4);
    if ((localFile2 != null) && (localFile2.exists()))
      localFile2.delete();
  }

  public static boolean isPackageInstalled(String paramString, Context paramContext)
  {
    boolean bool = false;
    PackageInfo packageinfo = null;
    try
    {
      PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 0);
      packageinfo = localPackageInfo;
      if (packageinfo != null)
        bool = true;
      return bool;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return bool;
  }

  public static void launchApp(String paramString, Context paramContext)
  {
    try
    {
      PackageInfo localPackageInfo = paramContext.getPackageManager().getPackageInfo(paramString, 0);
      Intent localIntent2 = new Intent("android.intent.action.MAIN", null);
      localIntent2.setPackage(localPackageInfo.packageName);
      PackageManager localPackageManager1 = paramContext.getPackageManager();
      List<ResolveInfo> localList = localPackageManager1.queryIntentActivities(localIntent2, 0);
      ResolveInfo localResolveInfo2 = localList.isEmpty() ? null : localList.iterator().next();
      if (localResolveInfo2 != null)
      {
        String str1 = localResolveInfo2.activityInfo.packageName;
        String str2 = localResolveInfo2.activityInfo.name;
        Intent localIntent7 = new Intent("android.intent.action.MAIN");
        ComponentName localComponentName = new ComponentName(str1, str2);
        localIntent7.setComponent(localComponentName);
        paramContext.startActivity(localIntent7);
      }
      return;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
  }

  public static void uninstallApp(String paramString, Context paramContext)
  {
    try
    {
      Uri localUri = Uri.parse("package:" + paramString);
      Intent intent = new Intent("android.intent.action.DELETE", localUri);
      paramContext.startActivity(intent);
      return;
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
  }

  public String loadChannelId(Context paramContext)
  {
    try
    {
      AssetManager localAssetManager = paramContext.getResources().getAssets();
      InputStream localInputStream;
      String[] arrayOfString;
      Properties properties;
      localInputStream = localAssetManager.open("config.xml");
      arrayOfString = new String[] { "channel_id" };
      properties = new Properties();
      properties.loadFromXML(localInputStream);
      for (int i = 0; i < arrayOfString.length; i++)
      {
        arrayOfString[i] = properties.getProperty(arrayOfString[i], "");
      }
      localInputStream.close();
      channelId = arrayOfString[0];
    }
    catch (Exception localException)
    {
      localException.printStackTrace();
    }
    String packageName = paramContext.getPackageName();
	rClassPrefix = packageName + ".R";
    return channelId;
  }

  public void reportAppStats(final Context paramContext, final Handler paramHandler)
  {
    new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          Gson localGson = new Gson();
          SharedPreferences localSharedPreferences = paramContext.getSharedPreferences("gamestat", 0);
          EasyPlayService localEasyPlayService1 = EasyPlayService.getEasyPlayService();
          int i = localSharedPreferences.getInt("statid", 0);
          List<com.vee.easyplay.bean.rom.Application> localList2 = localEasyPlayService1.getAppPkgs(i);
          if ((localList2 != null) && (localList2.size() > 0))
          {
            String str3 = localSharedPreferences.getString("statcontent", "");
            String str4 = localGson.toJson(localList2);
            // append the new entries to the JSON array stored so far
            if (!str3.equals(""))
            {
              StringBuilder localStringBuilder = new StringBuilder(String.valueOf(str3.substring(0, str3.lastIndexOf("]"))));
              localStringBuilder.append(",").append(str4.substring(1));
              str4 = localStringBuilder.toString();
            }
            int j = localList2.get(localList2.size() - 1).getId();
            SharedPreferences.Editor localEditor = localSharedPreferences.edit();
            localEditor.putString("statcontent", str4);
            localEditor.putInt("statid", j);
            localEditor.commit();
          }
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          return;
        }
        finally
        {
          if (paramHandler != null)
            paramHandler.sendEmptyMessage(0);
        }
      }
    }
    .start();
  }

  public boolean isEasyGameInstalled(Context paramContext)
  {
    boolean bool = false;
    PackageManager localPackageManager = paramContext.getPackageManager();
    try
    {
      localPackageManager.getPackageInfo("com.vee.easyGame", 0);
      bool = true;
      return bool;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    return bool;
  }

  public static void shareText(Context paramContext, String paramString)
  {
    Intent localIntent2 = new Intent("android.intent.action.SEND");
    localIntent2.setType("text/plain");
    Resources localResources = paramContext.getResources();
    Integer localInteger = getResourceId("string", "easygame_app_name");
    String str2 = localResources.getString(localInteger.intValue());
    localIntent2.putExtra("android.intent.extra.SUBJECT", str2);
    localIntent2.putExtra("android.intent.extra.TEXT", paramString);
    localIntent2.setFlags(268435456);
    String str5 = localResources.getString(getResourceId("string", "easygame_share").intValue());
    paramContext.startActivity(Intent.createChooser(localIntent2, str5));
  }

  public void installTempApk(Context paramContext)
  {
    File localFile1 = paramContext.getCacheDir();
    StringBuilder localStringBuilder1 = new StringBuilder(String.valueOf(localFile1.getAbsolutePath()));
    String str2 = localStringBuilder1.append("/temp.apk").toString();
    boolean bool = copyAssetToFile(paramContext, "game.apk", str2);
    if (bool)
    {
      // the installer runs as another user: it may read the copy, and no one else may change it
      runChmod("644", str2);
      Intent intent = new Intent("android.intent.action.VIEW");
      intent.addFlags(268435456);
      Uri localUri = Uri.parse("file://" + str2);
      intent.setDataAndType(localUri, "application/vnd.android.package-archive");
      paramContext.startActivity(intent);
    }
  }

  public void showInstallDialog(final Context paramContext, String paramString)
  {
    DialogBuilder localDialogBuilder = new DialogBuilder(paramContext);
    DialogInterface.OnClickListener localOnClickListener1 = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
        MyApplication.this.installTempApk(paramContext);
      }
    };
    DialogInterface.OnClickListener localOnClickListener2 = new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
      {
      }
    };
    localDialogBuilder.setTitle(R.string.easygame_install_title).setMessage(paramString)
        .setIcon(R.drawable.easygame_dialog_quit)
        .setPositiveButton(R.string.easygame_ok, localOnClickListener1)
        .setNegativeButton(R.string.easygame_cancle, localOnClickListener2);
    localDialogBuilder.create().show();
  }

  public boolean copyAssetToFile(Context paramContext, String paramString1, String paramString2)
  {
    boolean flag;
    InputStream localInputStream = null;
    FileOutputStream localFileOutputStream = null;
    try
    {
      AssetManager localAssetManager = paramContext.getAssets();
      localInputStream = localAssetManager.open(paramString1);
      File localFile = new File(paramString2);
      localFile.createNewFile();
      localFileOutputStream = new FileOutputStream(localFile);
      byte[] arrayOfByte = new byte[1024];
      while (true)
      {
        int i = localInputStream.read(arrayOfByte);
        if (i <= 0)
          break;
        localFileOutputStream.write(arrayOfByte, 0, i);
      }
      localFileOutputStream.close();
      localInputStream.close();
      flag = true;
      return flag;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
    finally
    {
      try
      {
        if (localInputStream != null)
          localInputStream.close();
        if (localFileOutputStream != null)
          localFileOutputStream.close();
      }
      catch (IOException localIOException)
      {
      }
    }
    return false;
  }

  public void runChmod(String paramString1, String paramString2)
  {
    try
    {
      StringBuilder localStringBuilder = new StringBuilder("chmod ");
      localStringBuilder.append(paramString1).append(" ");
      String str = localStringBuilder.append(paramString2).toString();
      Runtime.getRuntime().exec(str);
      return;
    }
    catch (IOException localIOException)
    {
      localIOException.printStackTrace();
    }
  }
}
