/*
 * Shows one game's details, taken from the launching Intent's extras, and runs its vote, download,
 * install, launch and remove actions. onCreate copies the extras into an AppInfo, logs a click on
 * a background thread, and calls initViews to fill the text, icon and screenshot gallery.
 * refreshButtons looks up the game's download task in MultiArrowService by app tag. It sets the
 * button labels from that task's state number and rebinds the four buttons to listeners holding
 * that task, so labels and actions always come from the same lookup. While the activity is
 * resumed, a DownloadListener calls refreshButtons on each download event; onPause detaches it.
 */
package com.bellerix.q13052203.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.arrow.DownloadManager.Listener;
import com.bellerix.q13052203.arrow.DownloadDatabase.DownloadInfo;
import com.bellerix.q13052203.utils.AppInfo;
import com.bellerix.q13052203.utils.DrawableConverter;
import com.bellerix.q13052203.utils.ImageLoader;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.widget.IndicatorBarView;
import com.vee.easyplay.service.EasyPlayService;

/**
 * 用户查看信息界面
 * 
 */
public class GameDetail_Tab1Activity extends Activity {

    private static String TAG = "GameDetailActivity";

    private TextView typeText;
    private TextView sizeText;
    private TextView versionText;
    private TextView dateText;
    private TextView dingText;
    private TextView downloadText;
    private TextView percentText;
    private TextView advertText;
    private ImageView itemImage;
    private Gallery gallery;
    private LinearLayout downloadLayout;
    private RelativeLayout downloadRelativeLayout;
    /**
     * Set up in onCreate before initViews so the gallery's selection listener can move its marker.
     */
    private IndicatorBarView indicatorBar;

    /**
     * Filled once in onCreate from the extras; the click listeners and the gallery adapter read it
     * afterwards.
     */
    private AppInfo appInfo = null;
    /**
     * The activity itself, used for package checks, app launches and toasts inside the inner
     * listeners.
     */
    private Context context;
    /**
     * refreshButtons sets the top pair's labels only after showDownloadBar(true), and the bottom
     * pair's labels only after showDownloadBar(false).
     */
    private Button leftTopButton = null;
    private Button rightTopButton = null;
    private Button leftBottomButton = null;
    private Button rightBottomButton = null;
    private ImageView dingImage = null;
    private ProgressBar progressBar = null;
    
    /**
     * The vote count on screen; DingClickListener compares it with the ding value stored in
     * appInfo to decide whether a tap still counts.
     */
    private long dingCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Layouts, views, strings and drawables are all resolved by type and name through
        // MyApplication.getResourceId rather than by generated constants.
        setContentView(MyApplication.getResourceId("layout", "easygame_gamedetail_tab1"));
        context = this;

        this.getIntent();

        // attach移动事件
        advertText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_iv_advert_1"));
        // The scrolling method lets the introduction text scroll inside its own view; initViews
        // finds the same view again and sets its text.
        advertText.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 初始化appInfo
        appInfo = new AppInfo();

        // 指示器
        indicatorBar = (IndicatorBarView)findViewById(MyApplication.getResourceId("id", "easygame_indicator_bar_view"));
        // The indicator also receives the screen size in pixels, read just below from the default
        // display.
        indicatorBar.setActivity(this);

        // 得到屏幕的分辨率
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);

        indicatorBar.setDesignSize(dm.widthPixels, dm.heightPixels);

        // 取得带过来的数据
        Intent intent = getIntent();
        // Every read assumes the launching Intent carries extras; with none, getExtras() returns
        // null and the first getLong throws.
        Bundle bundle = intent.getExtras();
        // The id is read as a long here; the click record and the vote send it cast to int.
        appInfo.setAppId(bundle.getLong("appID"));
        appInfo.setAppName(bundle.getString("appName"));
        appInfo.setPackageName(bundle.getString("packageName"));
        appInfo.setDownloadUrl(bundle.getString("downloadUrl"));
        // The image name is only appended to the icon path when a download is queued.
        appInfo.setImageName(bundle.getString("imageName"));
        // The size line shows the package size with an "M" suffix, and it is passed as the size
        // to the download calls.
        appInfo.setPackageSize(bundle.getString("packagesize"));
        // The app tag is the key passed to MultiArrowService.findTask and the task name given to
        // addDownload when no task exists yet.
        appInfo.setAppTag(bundle.getString("packageAPKname"));
        // The introduction fills the scrolling text.
        appInfo.setIntroduction(bundle.getString("gameintroduce"));
        appInfo.setVersion(bundle.getString("version"));
        appInfo.setVersionCode(bundle.getLong("versionCode"));
        // initViews() shows the game type, falling back to the "other" string when it is null.
        appInfo.setType(bundle.getString("type"));
        appInfo.setDate(bundle.getString("date"));
        appInfo.setDing(bundle.getLong("ding"));
        appInfo.setPics(bundle.getStringArrayList("pics"));
        // The URL of the main icon.
        appInfo.setIconUrl(bundle.getString("imageIcoUri"));

        // The indicator gets one item per screenshot with the first selected, for example three
        // URLs give a count of 3 and index 0; with no list it is left untouched.
        if (appInfo.getPics() != null) {
            this.setIndicator(appInfo.getPics().size(), 0);
        }
        
        // Starts equal to the stored ding count, so the first tap passes the "already voted"
        // check and later taps fail it.
        dingCount = bundle.getLong("ding");
        
        // The (int) cast keeps only the low 32 bits of the id.
        addClickRecord((int)bundle.getLong("appID"));
                
        LinearLayout detailLayout = (LinearLayout)findViewById(MyApplication.getResourceId("id", "easygame_gamedetail_activity"));

        TextView textView = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_activity"));

        // initViews must run after appInfo and dingCount are set, since it reads both; onResume,
        // which runs later, relies on the buttons it finds.
        initViews();
    }
    
    /**
     * 增加点击率记录
     * @param appId
     */
    void addClickRecord(final int appId) {
        // The service call runs on its own thread so onCreate does not wait on it; any exception
        // is printed and dropped, and nothing is reported back to the screen.
        new Thread() {
            @Override
            public void run() {
                try {
                    EasyPlayService.getEasyPlayService().addAppClickRecord(appId, 0, MyApplication.channelId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Total is the item count and Index the selected item, both handed straight to the indicator.
     */
    private void setIndicator(int total, int Index) {
        indicatorBar.setItemCount(total);
        indicatorBar.setSelectedIndex(Index);
    }

    /**
     * Called by the gallery's selection listener so the indicator follows the picture in view.
     */
    public void selectIndicator(int pos) {
        indicatorBar.setSelectedIndex(pos);
    };

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onPause()
     */
    @Override
    public void onPause() {
        // Passing null detaches this screen before it leaves the foreground, so download callbacks
        // stop refreshing its views.
        MultiArrowService.setDownloadListener(null);
        super.onPause();
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onResume()
     */
    @Override
    public void onResume() {
        // A fresh listener is registered on every resume, and refreshButtons catches up with any
        // state change that happened while the screen was paused.
        MultiArrowService.setDownloadListener(new DownloadListener());
        refreshButtons();
        super.onResume();
    }

    /**
     * Looks up every view once and fills it from appInfo and dingCount; the download labels and
     * percent stay empty until refreshButtons runs.
     */
    private void initViews() {
        typeText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_detail_typetv"));
        String type = appInfo.getType();
        if (type == null) {
            type = getResources().getString(MyApplication.getResourceId("string", "easygame_detail_type_other"));
        }
        // The label string and the type are joined directly, so a null type shows the label
        // followed by the "other" string.
        typeText.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_type")) + type);
        typeText.setSelected(true);

        sizeText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_detail_sizetv"));
        // For example a size of "12.5" shows as the size label followed by "12.5M".
        sizeText
                .setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_size")) + String.valueOf(appInfo.getPackageSize()) + "M");

        versionText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_detail_versiontv"));
        String version = appInfo.getVersion();
        // A missing version shows as "1.0".
        if (version == null) {
            version = "1.0";
        }
        versionText.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_version")) + version);

        dateText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_detail_datetv"));
        // The date is appended exactly as it arrived in the extras.
        dateText.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_date")) + appInfo.getDate());

        dingText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_detail_ding_tv"));
        // Shows the starting count, which equals the ding extra at this point.
        dingText.setText(MyApplication.formatLong(dingCount));

        downloadText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_downloadbar_text"));
        // Cleared here; refreshButtons fills it only for the states that show the progress panel.
        downloadText.setText("");

        percentText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_downloadbar_percent"));
        percentText.setText("");

        advertText = (TextView)findViewById(MyApplication.getResourceId("id", "easygame_iv_advert_1"));
        advertText.setText(appInfo.getIntroduction());

        progressBar = (ProgressBar)findViewById(MyApplication.getResourceId("id", "easygame_downloadbar"));

        leftTopButton = (Button)findViewById(MyApplication.getResourceId("id", "easygame_detail_lbtnll"));
        rightTopButton = (Button)findViewById(MyApplication.getResourceId("id", "easygame_detail_rbtnll"));
        leftBottomButton = (Button)findViewById(MyApplication.getResourceId("id", "easygame_detail_lbtnrl"));
        rightBottomButton = (Button)findViewById(MyApplication.getResourceId("id", "easygame_detail_rbtnrl"));

        dingImage = (ImageView)findViewById(MyApplication.getResourceId("id", "easygame_detail_ding_img"));
        // Enabled on setup; DingClickListener disables it after a refused vote.
        dingImage.setEnabled(true);
        dingImage.setOnClickListener(new DingClickListener());

        downloadLayout = (LinearLayout)findViewById(MyApplication.getResourceId("id", "easygame_detial_downloadll"));
        downloadRelativeLayout = (RelativeLayout)findViewById(MyApplication.getResourceId("id", "easygame_detial_downloadrl"));

        gallery = (Gallery)findViewById(MyApplication.getResourceId("id", "easygame_recommend_gallery"));

        itemImage = (ImageView)findViewById(MyApplication.getResourceId("id", "easygame_item_img"));

        // The code handles both outcomes of loadDrawable: a non-null return is shown at once, and
        // the callback sets the drawable later when it arrives.
        ImageLoader imgLoader = MultiArrowService.getHelper();
        Drawable bookmap = imgLoader.loadDrawable(itemImage, appInfo.getIconUrl(), new ImageLoader.ImageLoadCallback() {
            @Override
            public void onImageLoaded(ImageView imageView, Drawable drawable,
                    String imageUrl) {
                if (imageView != null && drawable != null) {
                    imageView.setImageDrawable(drawable);
                }
            }
        });
        if (bookmap != null) {
            itemImage.setImageDrawable(bookmap);
        }

        // 绑定监听器
        bindListeners(MultiArrowService.findTask(appInfo.getAppTag()));

        // The adapter reads the screenshot list from appInfo, so the gallery is empty when the
        // extras carried no pictures.
        gallery.setAdapter(new GalleryAdapter(this));
        gallery.setSelection(0);
        gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the indicator in step with the picture the gallery has selected.
                GameDetail_Tab1Activity.this.selectIndicator(position);
            }
        });
    }

    /**
     * 切换上下按钮显示状态
     */
    public void refreshButtons() {
        // The catch covers only Resources.NotFoundException from the string lookups; labels set
        // before a failure keep their new text.
        try {
            // A null result means no download task exists for this app tag, which the else branch
            // below handles.
            DownloadInfo appTask = MultiArrowService.findTask(appInfo.getAppTag());

            // Each listener keeps the task it was built with, so rebinding here is what makes
            // clicks act on the state just read.
            bindListeners(appTask);

            if (appTask != null) {
                // 1 and 2 show the progress panel with pause and cancel, 3 shows it with resume
                // and cancel, 4 shows launch and remove or install and delete, 6 shows start and
                // cancel, and any other value shows download and "later".
                switch (appTask.state) {

                case 1:
                case 2:
                    showDownloadBar(false);
                    // The same progress number drives the bar and the text, for example 42 sets
                    // the bar to 42 and shows "42%".
                    progressBar.setProgress(appTask.progress);

                    leftBottomButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_pause")));
                    rightBottomButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_cancel")));

                    downloadText.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_downloading")));
                    percentText.setText(String.valueOf(appTask.progress) + "%");

                    break;

                case 3: {
                    showDownloadBar(false);
                    progressBar.setProgress(appTask.progress);

                    leftBottomButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_resume")));
                    rightBottomButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_cancel")));

                    downloadText.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_paused")));
                    percentText.setText(String.valueOf(appTask.progress) + "%");
                    break;
                }

                case 4: {
                    showDownloadBar(true);
                    // Uses the package name stored in the task, not the one from appInfo.
                    if (MyApplication.isPackageInstalled(appTask.pkName, context)) {
                        leftTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_lunch")));
                        rightTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_remove")));
                    } else {
                        leftTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_install")));

                        rightTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_delete")));
                    }

                    break;
                }

                case 6: {
                    showDownloadBar(true);
                    leftTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_start")));
                    rightTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_cancel")));

                    break;
                }
                // Any state not listed above, including 5, falls here.
                default: {
                    showDownloadBar(true);

                    leftTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_download")));

                    rightTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_delay")));
                }
                }

            } else {
                // With no task, the package decides between launch/uninstall and
                // download/"later".
                if (MyApplication.isPackageInstalled(appInfo.getPackageName(), context)) {
                    leftTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_lunch")));
                    showDownloadBar(true);
                    rightTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_remove")));
                } else {
                    showDownloadBar(true);

                    leftTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_download")));
                    
                    rightTopButton.setText(getResources().getString(MyApplication.getResourceId("string", "easygame_detail_delay")));
                }
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Exactly one of the two panels is visible after each call: true shows downloadLayout, false
     * shows downloadRelativeLayout.
     */
    public void showDownloadBar(boolean onOff) {
        if (onOff) {
            downloadLayout.setVisibility(View.VISIBLE);
            downloadRelativeLayout.setVisibility(View.GONE);
        } else {
            downloadLayout.setVisibility(View.GONE);
            downloadRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both left buttons get an InstallClickListener and both right buttons a RemoveClickListener,
     * all four holding the same task, which may be null.
     */
    public void bindListeners(DownloadInfo appTask) {
        leftTopButton.setOnClickListener(new InstallClickListener(appTask));
        rightTopButton.setOnClickListener(new RemoveClickListener(appTask));

        leftBottomButton.setOnClickListener(new InstallClickListener(appTask));
        rightBottomButton.setOnClickListener(new RemoveClickListener(appTask));
    }

    /**
     * Every callback ignores the task name and refreshes the whole button state, so an event from
     * any download triggers a refresh here.
     */
    class DownloadListener implements Listener {
        @Override
        public void onStart(String name) {
            refreshButtons();
        }

        @Override
        public void onFinish(String name) {
            // Hides the bar once the download is done; starting a download shows it again.
            progressBar.setVisibility(View.GONE);
            refreshButtons();
        }

        @Override
        public void onProgress(String name, int progress, long totalSize) {
            // Each progress event repeats the task lookup and builds four new click listeners.
            refreshButtons();
        }

        @Override
        public void onPause(String name, long totalSize) {
            refreshButtons();
        }

        @Override
        public void onAllDone() {
        }

        @Override
        public void onError(String name) {
            // Uses the makeText overload that takes a string resource id.
            Toast.makeText(getApplication(), MyApplication.getResourceId("string", "easygame_download_again"), Toast.LENGTH_LONG).show();
            refreshButtons();
        }
    }

    /**
     * Lets the user vote once per screen. For example, with a ding extra of 10 the count starts at
     * 10; the first tap fails 10 > 10, sends the vote and shows 11; the second tap passes 11 > 10,
     * shows the "already voted" toast, disables the image and returns without counting.
     */
    class DingClickListener implements android.view.View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (dingCount > appInfo.getDing()) {
               Toast.makeText(context, MyApplication.getResourceId("string", "easygame_detail_dinged"), Toast.LENGTH_SHORT).show(); 
               dingImage.setEnabled(false);
               return;
            } else {
                new Thread(){
                    public void run() {
                        try {
                            // Runs on its own thread and only prints failures, so the count below
                            // goes up whether or not the service call succeeds.
                            EasyPlayService.getEasyPlayService().addAppDingRecord(Integer.parseInt("0"), (int)appInfo.getAppId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    };
                }.start();
            }
            
            // The count goes up as soon as the thread starts, without waiting for the call to
            // finish.
            dingCount++;
            dingText.setText(MyApplication.formatLong(dingCount));
        }
    }

    /**
     * Handles the left buttons; what a click does depends on the state of the task captured at
     * bind time.
     */
    class InstallClickListener implements android.view.View.OnClickListener {
        private DownloadInfo appTask;

        public InstallClickListener(DownloadInfo appTask) {
            this.appTask = appTask;
        }

        @Override
        public void onClick(View v) {
            try {
                // Every action needs mounted external storage; otherwise only a toast is shown and
                // no state changes.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    
                    if (appTask != null) {

                        // 1 and 2 cancel the download, 3 adds it again with a false flag, 4
                        // launches or installs, 5 and 6 add it again with a true flag, and any
                        // other state does nothing.
                        switch (appTask.state) {

                        case 1:
                        case 2:
                            MultiArrowService.cancelDownload(appTask.name);
                            break;

                        case 3: {
                            MultiArrowService.addDownload(appTask.id, appTask.name, appTask.url, appTask.appName, appTask.appIcon, appTask.appSize, appTask.pkName,
                                    false);
                            // Shows the bar again, since onFinish hides it when a download
                            // completes.
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        }

                        case 4: {
                            if (MyApplication.isPackageInstalled(appTask.pkName, context)) {
                                MyApplication.launchApp(appTask.pkName, context);
                            } else {
                                MyApplication.installApk(appTask.name, context);
                            }

                            break;
                        }
                        case 5:
                        case 6: {

                            MultiArrowService.addDownload(appTask.id, appTask.name, appTask.url, appTask.appName, appTask.appIcon, appTask.appSize, appTask.pkName,
                                    true);
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        }
                        default: {
                            break;
                        }
                        }
                        
                    } else {
                        // With no task, an installed package is launched and the method returns
                        // before refreshButtons; otherwise a new download is queued from appInfo.
                        if (MyApplication.isPackageInstalled(appInfo.getPackageName(), context)) {
                            MyApplication.launchApp(appInfo.getPackageName(), context);
                            return;
                        } else {
                            // The icon URL is the fixed prefix plus the image name.
                            String iconUrl = "http://images.example/pic1.5/" + appInfo.getImageName();
                            // The size string from the extras becomes the task's size, and the
                            // package name becomes the name later used for the installed check.
                            MultiArrowService.addDownload(appInfo.getAppId(), appInfo.getAppTag(), appInfo.getDownloadUrl(), appInfo.getAppName(), iconUrl,
                                    appInfo.getPackageSize(), appInfo.getPackageName(), true);
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }

                    // Refreshing right after the action makes labels and listeners follow the new
                    // task state without waiting for a download event.
                    refreshButtons();
                    
                } else {
                    Toast.makeText(getApplicationContext(), MyApplication.getResourceId("string", "easygame_no_sdcard"), Toast.LENGTH_LONG).show();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the right buttons: it cancels, deletes, uninstalls or queues a pending download,
     * depending on the captured task.
     */
    class RemoveClickListener implements android.view.View.OnClickListener {
        private DownloadInfo appTask;

        public RemoveClickListener(DownloadInfo appTask) {
            this.appTask = appTask;
        }

        @Override
        public void onClick(View v) {
            try {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    if (appTask != null) {

                        // 1, 2, 3 and 6 cancel and then delete the task; 4 deletes the task and
                        // then uninstalls or deletes the file; any other state queues a pending
                        // download built from appInfo.
                        switch (appTask.state) {
                        case 1:
                        case 2:
                        case 3:
                        case 6: {
                            MultiArrowService.cancelDownload(appTask.name);
                            MultiArrowService.deleteTask(appTask.name);
                            break;
                        }

                        case 4: {
                            // The task is deleted before the package check, which still works
                            // because appTask.pkName is held by this listener.
                            MultiArrowService.deleteTask(appTask.name);

                            if (MyApplication.isPackageInstalled(appTask.pkName, context)) {
                                MyApplication.uninstallApp(appTask.pkName, context);
                            } else {
                                MyApplication.deleteApk(appTask.name);
                            }
                            break;
                        }
                        default: {

                            // This branch builds the pending download from appInfo, not from the
                            // captured task.
                            String iconUrl = "http://images.example/pic1.5/" + appInfo.getImageName();
                            MultiArrowService.addPendingDownload(appInfo.getAppId(), appInfo.getAppTag(), appInfo.getDownloadUrl(), appInfo.getAppName(), iconUrl,
                                    appInfo.getPackageSize(), appInfo.getPackageName(), true);

                            break;
                        }
                        }

                    } else {
                        // With no task, an installed package is uninstalled; otherwise the app is
                        // queued as a pending download.
                        if (MyApplication.isPackageInstalled(appInfo.getPackageName(), context)) {
                            MyApplication.uninstallApp(appInfo.getPackageName(), context);
                        } else {
                            String iconUrl = "http://images.example/pic1.5/" + appInfo.getImageName();
                            MultiArrowService.addPendingDownload(appInfo.getAppId(), appInfo.getAppTag(), appInfo.getDownloadUrl(), appInfo.getAppName(), iconUrl,
                                    appInfo.getPackageSize(), appInfo.getPackageName(), true);
                        }
                    }

                    refreshButtons();
                } else {
                    Toast.makeText(getApplicationContext(), MyApplication.getResourceId("string", "easygame_no_sdcard"), Toast.LENGTH_LONG).show();
                }
            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    // /////////////gallery///////////////
    public final class ViewHolder {
        /**
         * Caches the item's image view so a recycled gallery view skips the findViewById lookup.
         */
        public ImageView icon;
    }

    /**
     * 广告的Gallery 控件的适配器
     */
    public class GalleryAdapter extends BaseAdapter {
        // 上下文对象
        private Context context;
        // 视图容器
        private LayoutInflater inflater;
        // url
        private String currentUrl;

        /**
         * The inflater is created once from the context and reused for every new gallery item.
         */
        public GalleryAdapter(Context ctx) {
            this.context = ctx;
            inflater = LayoutInflater.from(context);
        }

        // 返回ITEM条目总数
        @Override
        public int getCount() {
            // Reads the list on every call, so it tracks appInfo; a null list gives an empty
            // gallery.
            return appInfo.getPics() != null ? appInfo.getPics().size() : 0;
        }

        // 返回ITEM
        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the screenshot URL.
            return position;
        }

        // 返回ITEM位置
        @Override
        public long getItemId(int position) {
            return position;
        }

        // 返回每个ITEM
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // 判断convertView的状态，来优化显示
            if (convertView == null) {
                // A new holder and view are made only when the gallery has no view to recycle.
                holder = new ViewHolder();
                // 视图容器导入Layout xml布局
                convertView = inflater.inflate(MyApplication.getResourceId("layout","easygame_detail_item"), null);
                // 通过findViewById()找到控件
                holder.icon = (ImageView)convertView.findViewById(MyApplication.getResourceId("id", "easygame_back_ground_bk"));
                // The holder is stored as the view's tag so a recycled view can get its image view
                // back.
                convertView.setTag(holder);
            } else {
                // 通过tag找到缓存的布局
                holder = (ViewHolder)convertView.getTag();
            }

            // 取得广告的URL地址
            currentUrl = appInfo.getPics().get(position);
            // Tagging the image view with its URL lets the callback find whichever view still
            // shows that URL; a recycled view gets the new URL as its tag, so a late result for
            // the old URL does not reach it.
            holder.icon.setTag(currentUrl);
            
            ImageLoader ml = MultiArrowService.getHelper();
            
            Drawable   drawable = ml.loadDrawable(holder.icon, currentUrl , new ImageLoader.ImageLoadCallback() {
                @Override
                public void onImageLoaded(ImageView imageView, Drawable drawable, String imageUrl) {
                    // Returns null once no gallery item holds this URL, and the image is then
                    // skipped.
                    ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(imageUrl);
                    if (imageViewByTag!= null && drawable!= null) {
                        DrawableConverter dc = new DrawableConverter();
                        // The drawable is turned into a bitmap before it is set on the view.
                        Bitmap updateBitmap = dc.toBitmap(drawable);                   
                        imageViewByTag.setImageBitmap(updateBitmap);
                    }
                }
            });
            if (drawable != null) {
                ImageLoader imgLoader = MultiArrowService.getHelper();
                // The drawable returned at once goes through getBitmap, keyed by the URL followed
                // by "B", before it is shown.
                Bitmap bitmap = imgLoader.getBitmap(currentUrl + "B", drawable);
                holder.icon.setImageBitmap(bitmap);
            } else {
                // The default picture stays until the callback delivers the loaded image.
                holder.icon.setImageResource(MyApplication.getResourceId("drawable", "easygame_ad_def_1"));                
            }

            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Only defers to Activity; the download listener was already detached in onPause.
        super.onDestroy();
    }
}
