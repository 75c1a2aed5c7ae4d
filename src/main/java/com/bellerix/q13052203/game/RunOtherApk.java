/*
 * Runs a launch screen that reads game_config.xml into GameConstants, which picks the orientation,
 * layout and grid column count, then starts an update check. The start button opens a package if
 * it is installed, or else copies a bundled APK to the cache and opens the system installer. A
 * two-page ViewPager holds two GridViews. Background threads load app lists from the preference
 * cache, an asset JSON file or the remote service and post message codes to the handler, which
 * splits the list between the two grids on the main thread. The recommendation panel stays hidden
 * until the persisted showEasy flag is 1, which the install-count check or the update check can
 * set.
 */
package com.bellerix.q13052203.game;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellerix.q13052203.MainActivity;
import com.bellerix.q13052203.R;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.http.HttpRequester;
import com.bellerix.q13052203.http.RequestException;
import com.bellerix.q13052203.game.utils.AppGridAdapter;
import com.bellerix.q13052203.game.utils.CheckUpdateTask;
import com.bellerix.q13052203.game.utils.PropertiesReader;
import com.bellerix.q13052203.game.utils.UpdateChecker;
import com.bellerix.q13052203.utils.GameDetailLauncher;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.PrefsHelper;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.service.EasyPlayService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RunOtherApk
  extends Activity {
  private UpdateChecker updateChecker;
  private Context context;
  private Button startButton;
  private Button moreButton;
  private LinearLayout topLayout;
  private ImageView currentImage;
  private ImageView updateImage;
  private GridView topGrid;
  private GridView bottomGrid;
  /**
   * Written by the background threads in loadApps and fetchRecommendApps, then read by the handler
   * after they post a message; the handler splits this list into topApps and bottomApps.
   */
  private List<Application> apps;
  private AppGridAdapter topAdapter;
  private AppGridAdapter bottomAdapter;
  private ViewPager pager;
  private List<View> pageViews;
  private Gson gson;
  /**
   * Both point at the "easyplay_flash" preference file, whose "showEasy" key keeps the panel
   * visible across launches.
   */
  private SharedPreferences prefs = null;
  private SharedPreferences.Editor prefsEditor = null;

  /**
   * 1 means the recommendation panel is shown. It is read from preferences once in onCreate and
   * set to 1 by message 1 or by the update check result.
   */
  private int showEasy = 0;
  private String jsonText = "";
  /**
   * These lists back the two grid adapters, and GridItemClickListener indexes them by click
   * position, so they must hold exactly what each grid shows.
   */
  List<Application> topApps = new ArrayList<Application>();
  List<Application> bottomApps = new ArrayList<Application>();

  // 默认横向4个
  private int columnCount = 4;

  /**
   * Message codes: 1 means the install limit is reached, 10 means a remote list is ready, 20 means
   * a cached or asset list is ready, and 21 means local loading failed. The handler is built on
   * the main thread with the activity, so handleMessage can touch the grids.
   */
  public Handler handler = new Handler() {
    public void handleMessage(Message msg) {

      if (msg.what == 10 || msg.what == 20) // 只有新列表替换显示的列表
      {
        // Clearing before refilling lets a later message, such as code 10 arriving after code 20,
        // replace the grid contents instead of appending to them.
        topApps.clear();
        bottomApps.clear();
      }
      if (msg.what == 1) // 远程安装数达到限制
      {
        // Persisting the flag lets the next onCreate show the panel at once, without asking the
        // server again.
        SharedPreferences _prefs = getSharedPreferences("easyplay_flash", Context.MODE_PRIVATE);
        SharedPreferences.Editor _editor = _prefs.edit();
        _editor.putInt("showEasy", 1);
        _editor.commit();
        showEasy = 1;

        topLayout.setVisibility(View.VISIBLE);
        loadApps();
      } else if (msg.what == 10) // 远程获取
      {
        MultiArrowService.launch(context);

        // Integer division sends the odd item to the bottom. For 8 apps, indices 0-3 go to the top
        // and 4-7 to the bottom. For 7 apps, 7/2 = 3, so indices 0-2 go to the top and 3-6 to the
        // bottom.
        for (int i = 0; i < apps.size(); i++) {
          if (i < apps.size() / 2) {
            topApps.add(apps.get(i));
          } else if (i >= apps.size() / 2) {
            bottomApps.add(apps.get(i));
          }
        }

        // New adapters are built over the refilled lists on each list message.
        topAdapter = new AppGridAdapter(context, topApps, topGrid);
        topGrid.setAdapter(topAdapter);
        bottomAdapter = new AppGridAdapter(context, bottomApps, bottomGrid);
        bottomGrid.setAdapter(bottomAdapter);
      } else if (msg.what == 20) // 本地缓存 或本地json加载
      {
        MultiArrowService.launch(context);

        for (int i = 0; i < apps.size(); i++) {
          if (i < apps.size() / 2) {
            topApps.add(apps.get(i));
          } else if (i >= apps.size() / 2) {
            bottomApps.add(apps.get(i));
          }
        }

        topAdapter = new AppGridAdapter(context, topApps, topGrid);
        topGrid.setAdapter(topAdapter);
        bottomAdapter = new AppGridAdapter(context, bottomApps, bottomGrid);
        bottomGrid.setAdapter(bottomAdapter);

        // 不阻塞 再去远程拉取 直接替换即可
        fetchRecommendApps();

      } else if (msg.what == 21) // 本地加载失败 远程拉取
      {
        // When the local cache and the asset both fail, the list comes only from the remote
        // service.
        fetchRecommendApps();
      }
    }
  };;

  /**
   * Order matters here: loadGameConfig sets defaultMode, which chooses the layout and columnCount.
   * setContentView must run before any findViewById, and columnCount must be final before
   * initViewPager reads it.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    loadGameConfig(); // 读已经配置信息

    // Mode "1" and mode "2" differ only in layout resource. Mode "3" switches to landscape with 5
    // columns.
    if (GameConstants.defaultMode.equals("1")) // 竖屏 4列
    {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏

      setContentView(R.layout.main_flash);
      columnCount = 4;
    } else if (GameConstants.defaultMode.equals("2")) // 竖屏 4列
    {

      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏

      setContentView(R.layout.main_flash_1);
      columnCount = 4;
    } else if (GameConstants.defaultMode.equals("3")) // 横屏 5列
    {

      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // 强制为横屏

      setContentView(R.layout.main_flash_2);
      columnCount = 5;
    }

    // Set before the listeners and background threads that use it are created.
    context = this;

    MyApplication.getInstance().loadChannelId(context);
    gson = new Gson();

    this.prefs = getSharedPreferences("easyplay_flash", Context.MODE_PRIVATE);
    this.prefsEditor = prefs.edit();

    // Defaults to 0 when the key is absent, so a first run hides the panel and asks the server for
    // the install count.
    showEasy = prefs.getInt("showEasy", 0); // 判断是否需要显示

    // Runs asynchronously. Its result only updates the flag and the preference, so a panel hidden
    // at this point stays hidden in this run unless message 1 arrives.
    startUpdateCheck(); // 升级处理

    startButton = (Button) findViewById(R.id.startGame);
    startButton.setOnClickListener(new Button.OnClickListener() { // 点击游戏 启动游戏
          public void onClick(View v) {

            // When the package is installed, it is opened through its first ACTION_MAIN activity.
            // Otherwise the bundled out.apk is handed to the installer.
            boolean isInstalled = isPackageInstalled("gts.td2.am.full");
            if (isInstalled) // 如果已经安装 开始运行
            {
              launchApp("gts.td2.am.full");
            } else {
              File file = context.getCacheDir();

              String outApk = file.getAbsolutePath() + "/temp.apk";
              String chmodCmd = "644";

              // The installer is only started when the copy reports success.
              if (copyAsset(context, "out.apk", outApk)) {
                chmodFile(chmodCmd, outApk); // 授权文件权限

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + outApk),
                    "application/vnd.android.package-archive");
                context.startActivity(intent);
              }
            }

          }
        });

    moreButton = (Button) findViewById(R.id.top_btnmore);
    moreButton.setOnClickListener(new Button.OnClickListener() { // 更多游戏
          public void onClick(View v) {
            // Opens the separate package when it is installed, and the in-app MainActivity
            // otherwise.
            boolean installed = MyApplication.getInstance()
                .isEasyGameInstalled(context);

            if (installed) {
              MyApplication.launchApp("com.vee.easyGame", context);
            } else {
              Intent intent1 = new Intent(RunOtherApk.this, MainActivity.class);
              startActivity(intent1);
            }

          }
        });

    topLayout = (LinearLayout) findViewById(R.id.top_ll);
    updateChecker = UpdateChecker.getInstance();

    initViewPager();

    // With the flag already set, the panel shows and the list loads at once. Otherwise the panel
    // waits on the server's install count.
    if (showEasy == 1) // 已开启显示
    {
      topLayout.setVisibility(View.VISIBLE);
      loadApps();
    } else // 没有在显示
    {
      topLayout.setVisibility(View.GONE);

      checkInstallCount();
    }

  }

  /**
   * Builds both grids in code as the two pager pages. Page 0 is the top grid and page 1 the bottom
   * grid, matching the gridType values 1 and 2 given to their click listeners.
   */
  private void initViewPager() {
    pager = (ViewPager) findViewById(R.id.vPager);
    pageViews = new ArrayList<View>();

    topGrid = new GridView(this); // 根据横竖屏改变 显示多少列

    topGrid.setNumColumns(columnCount);
    topGrid.setHorizontalSpacing(5);
    topGrid.setVerticalSpacing(5);
    topGrid.setGravity(Gravity.CENTER);

    bottomGrid = new GridView(this);

    bottomGrid.setNumColumns(columnCount);
    bottomGrid.setHorizontalSpacing(5);
    bottomGrid.setVerticalSpacing(5);
    bottomGrid.setGravity(Gravity.CENTER);

    // The same LayoutParams instance is shared by both grids.
    LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT,
        LinearLayout.LayoutParams.WRAP_CONTENT);

    topGrid.setLayoutParams(layoutParam);
    bottomGrid.setLayoutParams(layoutParam);

    topGrid.setOnItemClickListener(new GridItemClickListener(1));
    bottomGrid.setOnItemClickListener(new GridItemClickListener(2));

    pageViews.add(topGrid);
    pageViews.add(bottomGrid);

    pager.setAdapter(new GridPagerAdapter(pageViews));
    pager.setCurrentItem(0);
  }

  protected void onPause() {
    super.onPause();
    // Detaches the MultiArrowService download listener whenever the activity leaves the
    // foreground.
    MultiArrowService.setDownloadListener(null);
  };

  protected void onResume() {
    super.onResume();
  };

  /**
   * On a worker thread, it tries the "insideapp" preference first, then the inside.json asset,
   * which it also caches. Either source posts code 20, which shows the list and then starts a
   * remote refresh. Any exception posts 21.
   */
  private void loadApps() {
    new Thread() {
      public void run() {
        try {

          String insideApps = PrefsHelper.getString(context, "insideapp",
              null);

          if (insideApps != null) // 本地缓存不空 直接用
          {
            apps = gson.fromJson(insideApps,
                new TypeToken<List<Application>>() {
                }.getType());

            Message msg = new Message();
            msg.what = 20;
            handler.sendMessage(msg);

          } else // 本地文件加载
          {
            jsonText = "";
            try { // 加载json文件
              InputStream in = getAssets().open("inside.json");
              InputStreamReader isr = new InputStreamReader(in, "UTF-8");
              BufferedReader br = new BufferedReader(isr);
              String line;
              // readLine drops line breaks, so the JSON lines are joined without separators.
              while ((line = br.readLine()) != null) {
                jsonText += line;
              }

              isr.close();

              // An empty asset posts no message, so neither the grids nor a remote fetch follow.
              if (jsonText != null && jsonText.length() > 0) {
                // 本地缓存下
                PrefsHelper.putString(context, "insideapp", jsonText);

                apps = gson.fromJson(jsonText,
                    new TypeToken<List<Application>>() {
                    }.getType());

                Message msg = new Message();
                msg.what = 20;
                handler.sendMessage(msg);
              }

            } catch (Exception e) {
              e.printStackTrace();
              handler.sendEmptyMessage(21); // 加载失败
            }
          }

        } catch (Exception e) {
          e.printStackTrace();
          handler.sendEmptyMessage(21); // 加载失败
        }

      }
    }.start();

  }

  /**
   * Asks the service for 8 apps in portrait modes and 10 in landscape. On success it posts 10 and
   * stores the list as JSON under "insideapp", so the next loadApps starts from it. If the call
   * throws, apps keeps its earlier value, so a list loaded from the cache is posted again as code
   * 10.
   */
  private void fetchRecommendApps() {
    new Thread() {
      public void run() {

        try {
          EasyPlayService easyplayservice = EasyPlayService
              .getEasyPlayService(MyApplication.channelId);

          if (GameConstants.defaultMode.equals("1")
              || GameConstants.defaultMode.equals("2")) // 竖屏 默认8个
          {
            apps = easyplayservice.getDanBaoTuijianList(8);
          } else if (GameConstants.defaultMode.equals("3")) {
            apps = easyplayservice.getDanBaoTuijianList(10);
          }

        } catch (Exception e) {
          e.printStackTrace();
        }

        // An empty or null list posts 11, which handleMessage has no branch for, so the grids keep
        // their current contents.
        if (apps != null && apps.size() > 0)
        {
          handler.sendEmptyMessage(10);

          // Serialized on this worker thread after posting, while the handler reads the same list.
          String itemText = gson.toJson(apps);

          // 本地缓存下
          PrefsHelper.putString(context, "insideapp", itemText);
        } else {
          handler.sendEmptyMessage(11);
        }
      }
    }.start();

  }

  /*
   * 读取安装次数，如果达到配置值 显示应用列表
   */
  private void checkInstallCount() {
    // Sends gameid to the server on a worker thread and posts message 1 when the returned count
    // reaches installCountLimit. Any failure is only logged, so the panel stays hidden.
    new Thread() {
      public void run() {
        HttpRequester requester = new HttpRequester();
        ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
        params.add(new BasicNameValuePair("gameid",
            GameConstants.applicationId));
        // 读取安装的个数
        try {
          String retString = requester.request(
              "http://203.0.113.10/userstatnew/getinstallcount.php", params)
              .getResponse();

          int installCount = 0;

          // The count is cut from 15 characters past the start of "ReturnResult" up to the last
          // quote. For a body ending in "ReturnResult":"42"}, the 12 letters plus the three
          // characters ":" are skipped, leaving "42".
          if (retString.contains("200")) {

            retString = retString.substring(
                retString.indexOf("ReturnResult") + 15,
                retString.lastIndexOf("\""));

            installCount = Integer.parseInt(retString);
          }

          // A response without "200" keeps the count at 0, which passes only when the limit is 0
          // or less. A limit that is not a number throws and is caught below.
          if (installCount >= Integer.parseInt(GameConstants.installCountLimit)) {
            handler.sendEmptyMessage(1);
          }

        } catch (RequestException e) {
          e.printStackTrace();
        } catch (Exception ex) {
          ex.printStackTrace();
        }

      }
    }.start();
  }

  /**
   * PropertiesReader returns values in the order of keyPair, so the three assignments must keep
   * that order. Any exception is only logged, leaving GameConstants unchanged.
   */
  private void loadGameConfig() {
    try {
      InputStream is = this.getResources().getAssets()
          .open("game_config.xml");

      String keyPair[] = new String[] { "applicationid", "installcount",
          "modeltype" };

      PropertiesReader pReader = new PropertiesReader();
      String resStrings[] = pReader.readValues(is, keyPair);

      GameConstants.applicationId = resStrings[0];
      GameConstants.installCountLimit = resStrings[1];
      GameConstants.defaultMode = resStrings[2];

      is.close();

    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /* 检查升级包 */
  public void startUpdateCheck() {
    /* 第一步，传入一个Context给检查任务 */
    UpdateCheckTask task = new UpdateCheckTask();
    // The activity itself is passed to the task as its Context.
    task.execute(this);
  };

  /**
   * Each AsyncTask callback is routed through showResult or updateProgress to the CheckUpdateTask
   * versions, then adds the dialog. The casts need the task to deliver a Boolean result and String
   * progress values.
   */
  private class UpdateCheckTask extends CheckUpdateTask {
    private Dialog dialog;

    protected void onPostExecute(Object result) {
      showResult((Boolean) result);
    }

    protected void onProgressUpdate(Object... values) {
      updateProgress((String[]) values);
    }

    protected void onPreExecute() {
      super.onPreExecute();
    }

    protected void updateProgress(String... values) {
      super.onProgressUpdate(values);
    }

    protected void showResult(Boolean result) {
      super.onPostExecute(result);

      // Copies the update task's showEasy decision into the preference and the field.
      if (GameConstants.showEasy == 1) {
        prefsEditor.putInt("showEasy", 1);
        prefsEditor.commit();
        showEasy = 1;
      }

      // The update dialog is shown only when the check reports true.
      if (result) {
        dialog = new Dialog(RunOtherApk.this, R.style.dialog);
        dialog.getWindow().setContentView(R.layout.dialog);
        currentImage = (ImageView) dialog.findViewById(R.id.current);
        updateImage = (ImageView) dialog.findViewById(R.id.update);
        updateImage.setOnClickListener(new ImageView.OnClickListener() {
          // Never started as a thread. Handler.postDelayed runs its run() on the main thread 200
          // ms after the press, restoring the normal image.
          private Thread resetThread = new Thread() {
            public void run() {
              updateImage.setBackgroundResource(R.drawable.windows_update_update);
            }
          };

          public void onClick(View v) {
            updateImage.setBackgroundResource(R.drawable.windows_update_update_pressed);
            new Handler().postDelayed(resetThread, 200);

            // Without mounted external storage, it shows a toast instead. Otherwise it opens
            // baseUrl, with a leading "http:" replaced by "https:", plus apkFileName, through
            // ACTION_VIEW.
            String sdState = Environment.getExternalStorageState();
            if (sdState.equals(Environment.MEDIA_MOUNTED)) {
              Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(GameConstants.baseUrl.replaceFirst("^http:", "https:") + GameConstants.apkFileName));
              context.startActivity(intent);
            } else {
              Toast.makeText(RunOtherApk.this.getApplicationContext(),
                  MyApplication.getResourceId("string", "easygame_no_sdcard"),
                  Toast.LENGTH_LONG).show();
            }

          }

        });
        currentImage.setOnClickListener(new ImageView.OnClickListener() {
          private Thread resetThread = new Thread() {
            public void run() {
              currentImage.setBackgroundResource(R.drawable.windows_update_current);
            }
          };

          public void onClick(View v) {
            currentImage.setBackgroundResource(R.drawable.windows_update_current_pressed);
            new Handler().postDelayed(resetThread, 200);
            // The current-version button only closes the dialog.
            dialog.dismiss();
          }

        });
        dialog.show();
      }
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent arg0) {
    return super.onTouchEvent(arg0);
  }

  /**
   * Copies in 1 KB chunks and returns true only after the whole copy and both closes succeed. An
   * existing file is truncated by FileOutputStream even when createNewFile returns false. The
   * finally block closes any stream left open after an IOException.
   */
  public boolean copyAsset(Context context, String apkFileName,
      String outApkPath) {
    boolean retVal = false;
    InputStream in = null;
    FileOutputStream out = null;
    try {
      in = context.getAssets().open(apkFileName);
      File outFile = new File(outApkPath);
      outFile.createNewFile();
      out = new FileOutputStream(outFile);
      byte[] buffer = new byte[1024];
      int read;
      while ((read = in.read(buffer)) > 0) {
        out.write(buffer, 0, read);
      }

      out.close();
      in.close();
      
      retVal = true;

    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (in != null)
          in.close();
        if (out != null)
          out.close();
      } catch (IOException e) {
      }
    }
    
    return retVal;
  }

  /**
   * Starts the shell command without waiting for it or reading its exit status. IOException is
   * only logged.
   */
  public void chmodFile(String chmodCmd, String filePath) {
    try {
      String command = "chmod " + chmodCmd + " " + filePath;
      Runtime runtime = Runtime.getRuntime();
      runtime.exec(command);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * NameNotFoundException from PackageManager means the package is absent.
   */
  public boolean isPackageInstalled(String packagename) {
    PackageInfo packageInfo;
    try {
      packageInfo = getPackageManager().getPackageInfo(packagename, 0);
    } catch (PackageManager.NameNotFoundException e) {
      packageInfo = null;
    }
    if (packageInfo == null) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Queries ACTION_MAIN activities limited to the package, with no category filter, and starts the
   * first result by explicit component. A missing package is ignored silently.
   */
  public void launchApp(String packageName) {
    PackageInfo pi;
    try {
      pi = getPackageManager().getPackageInfo(packageName, 0);

      Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
      resolveIntent.setPackage(pi.packageName);
      List<ResolveInfo> apps = getPackageManager().queryIntentActivities(
          resolveIntent, 0);
      ResolveInfo ri = apps.iterator().next();
      if (ri != null) {
        String packageName1 = ri.activityInfo.packageName;
        String className = ri.activityInfo.name;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        ComponentName cn = new ComponentName(packageName1, className);
        intent.setComponent(cn);
        startActivity(intent);
      }
    } catch (PackageManager.NameNotFoundException e) {
    }
  }

  /**
   * gridType 2 reads bottomApps and any other value reads topApps, using the clicked position as
   * the list index.
   */
  class GridItemClickListener implements AdapterView.OnItemClickListener {

    private int gridType = 1;

    public GridItemClickListener(int gridType) {
      this.gridType = gridType;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
        long id) {

      Application app = null;
      if (gridType == 2) {
        app = bottomApps.get(position);
      } else {
        app = topApps.get(position);
      }

      GameDetailLauncher launcher = new GameDetailLauncher(context);
      launcher.launchDetail(app);
    }
  }

  /**
   * The pages are the prebuilt views themselves. instantiateItem adds the view and returns it as
   * the key, and isViewFromObject compares by identity.
   */
  public class GridPagerAdapter extends PagerAdapter {
    public List<View> views;

    public GridPagerAdapter(List<View> views) {
      this.views = views;
    }

    /**
     * Removes the page from the pager but leaves it in views, so it can be added again later.
     */
    @Override
    public void destroyItem(View arg0, int arg1, Object arg2) {
      ((ViewPager) arg0).removeView(views.get(arg1));
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
      return views.size();
    }

    @Override
    public Object instantiateItem(View arg0, int arg1) {
      ((ViewPager) arg0).addView(views.get(arg1));
      return views.get(arg1);
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
      return arg0 == (arg1);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
      // No pager state is saved, so restoreState has nothing to read.
      return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }
  }
}
