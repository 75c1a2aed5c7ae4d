/*
 * Runs the app's download queue as a started Android service whose manager, database and in-memory
 * task list sit in static fields, so static methods can add, pend, cancel, delete and query
 * downloads while it runs. onCreate builds them, loads the stored tasks, restarts those left
 * unfinished and registers package-added and connectivity receivers; onDestroy saves the list and
 * clears the fields. Starts and stops reach the manager through a static handler. The manager's
 * events come back to ServiceDownloadListener, which updates the list, writes it to the database
 * and forwards the event to one optional UI listener. Task states used are 1 queued to start, 2
 * downloading, 3 paused or failed, 4 finished and 6 pending without a start.
 */
package com.bellerix.q13052203.arrow;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.bellerix.q13052203.arrow.DownloadDatabase.DownloadInfo;
import com.bellerix.q13052203.arrow.DownloadManager.Listener;
import com.bellerix.q13052203.utils.ChannelReporter;
import com.bellerix.q13052203.utils.ImageLoader;
import com.bellerix.q13052203.utils.MessageNotifier;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.PrefsHelper;
import com.vee.easyplay.bean.rom.DownloadRecord;
import com.vee.easyplay.service.EasyPlayService;
import com.vee.xmpp.XMPPTransportSE;

import java.util.ArrayList;
import java.util.Date;

public class MultiArrowService extends Service {
    /**
     * These are static so the static methods below can reach them. onCreate sets the manager,
     * database, service listener and task list, and onDestroy clears them, so null means the
     * service is not running; the UI listener, helper and stopWhenDone keep their values across a
     * restart.
     */
    private static DownloadManager downloadManager = null;
    private static DownloadDatabase downloadDatabase = null;
    private static ServiceDownloadListener serviceListener = null;
    private static Listener downloadListener = null;
    private PackageAddedReceiver packageReceiver = null;
    private NetworkChangeReceiver networkReceiver = null;
    /**
     * onAllDone stops the service only when this is true; launch sets it back to false.
     */
    private static boolean stopWhenDone = false;
    private static ArrayList<DownloadInfo> tasks = null;
    private static ImageLoader helper = null;
    private static Context appContext = null;
    /**
     * successHandler shows its toast only when this count is above zero.
     */
    private int successCount;

    private static Handler taskHandler = new Handler(){

        public void handleMessage(Message msg)
        {
            // obj is the task's DownloadInfo: a start reads its name, url and position, and a stop
            // reads its name.
            DownloadInfo info = (DownloadInfo)msg.obj;
            switch(msg.what) {
                // Message 1 starts a task. Like a stop, a start queued before onDestroy arrives
                // harmlessly.
                case 1:
                    if (downloadManager != null) {
                        downloadManager.startTask(info.name, info.url,null,info.position);
                        // The toast text is the resource string followed directly by the app name.
                        Toast.makeText(appContext,appContext.getResources().getString(MyApplication.getResourceId("string", "easygame_download_start"))+info.appName,Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 2:
                    if (downloadManager != null) {
                        downloadManager.stopTask(info.name);
                    }
                    break;
            }
        }
    };

    private Handler successHandler = new Handler(){

        public void handleMessage(Message msg)
        {
            switch(msg.what) {
                case 0:
                    if (successCount > 0) {
                        Toast.makeText(MultiArrowService.this.getApplicationContext(),MultiArrowService.this.getResources().getString(MyApplication.getResourceId("string", "easygame_successdownload"))+successCount,Toast.LENGTH_SHORT).show();
                    }
                    break;
            }
        }
    };

    /**
     * Receives the manager's events. Each one updates the in-memory task, most then write the
     * whole list to the database, and all but onStart pass the event on to the UI listener if one
     * is set.
     */
    class ServiceDownloadListener implements Listener {
        ServiceDownloadListener() {
        }

        public void onError(final String key) {
            // Marks the task failed as state 3; the zero arguments keep its last position and
            // progress.
            updateTask(key, 0L, 3, 0);
            saveTasks();
            if (downloadListener != null)
                downloadListener.onError(key);
        }

        public void onAllDone() {
            saveTasks();
            if (stopWhenDone) {
                stopSelf();
            }
            if (downloadListener != null)
                downloadListener.onAllDone();
        }

        public void onPause(final String key, long position) {
            updateTask(key, position, 3, 0);
            saveTasks();
            if (downloadListener != null)
                downloadListener.onPause(key, position);

        }

        public void onFinish(final String key) {
            // Marks state 4 at 100 percent; a key ending in .apk, in any letter case, is handed to
            // the installer.
            updateTask(key, 0L, 4, 100);
            saveTasks();

            if (key.toLowerCase().endsWith(".apk")) {
                MyApplication.installApk(key, appContext);
            }
            final DownloadInfo info = findTask(key);
            // The download record is sent on a background thread so the callback returns at once;
            // failures are only printed.
            new Thread(){
                public void run(){
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                    try{
                        EasyPlayService easyplayService = EasyPlayService.getEasyPlayService();
                        if(easyplayService!=null){
                            DownloadRecord downloadRecord = new DownloadRecord();
                            // The long app id is narrowed to int for the record.
                            downloadRecord.setAppId((int)info.id);
                            downloadRecord.setDownloadTime(new Date(System.currentTimeMillis()));
                            downloadRecord.setChannelId(MyApplication.channelId);
                            downloadRecord.setUserName(null);

                            easyplayService.addDownloadRecord(downloadRecord);
                        }
                    }catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }.start();

            if (MultiArrowService.downloadListener != null)
                MultiArrowService.downloadListener.onFinish(key);
        }

        public void onProgress(final String key, final int progress, long position) {
            // Not saved here, so progress reaches the database only at the next saveTasks: on
            // pause, error, finish, all done, a state query or destroy.
            updateTask(key, position, 2, progress);

            if (downloadListener != null)
                downloadListener.onProgress(key,progress, position);
        }

        /**
         * Left empty because addDownload itself tells the UI listener that a task started.
         */
        public void onStart(final String key) {

        }
    }

    public IBinder onBind(Intent intent) {
        // Returns null, so the service can be started but not bound.
        return null;
    }

    /**
     * Order matters. The database must exist before loadTasks, which returns null without it, and
     * the list must load before restoreUnfinished walks it. The manager must exist before that
     * too, since addDownload rejects every task while it is null.
     */
    public void onCreate()
    {
        super.onCreate();
        appContext = getApplicationContext();
        MyApplication.getInstance().loadChannelId(appContext);
        initEasyPlay();
        MyApplication.rClassPrefix = getPackageName() + ".R";
        serviceListener = new ServiceDownloadListener();
        downloadManager = new DownloadManager(getApplicationContext(), serviceListener);
        downloadDatabase = new DownloadDatabase(getApplicationContext());
        tasks = loadTasks();
        restoreUnfinished();             //restore the download task of unfinsied download from db.
        new ChannelReporter(appContext).start();
        registerReceivers();
    }

    // Connects the EasyPlay service and registers the XMPP message callback in the background.
    void initEasyPlay(){
        new Thread(){
            public void run(){
                try{
                    EasyPlayService.getEasyPlayService(MyApplication.channelId);
                    XMPPTransportSE.setMsgCallBack(new MessageNotifier( MultiArrowService.this), getApplicationContext());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void onDestroy() {
        super.onDestroy();
        try {
            // Unregistering a receiver that never registered throws, so both calls sit in a try; a
            // failure on the first skips the second.
            MultiArrowService.this.unregisterReceiver(packageReceiver);
            MultiArrowService.this.unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Saved while the database is still set, before the fields are cleared.
        saveTasks();
        serviceListener = null;
        downloadManager = null;
        downloadDatabase.close();
        downloadDatabase = null;
        tasks = null;

        new ChannelReporter(appContext).stop();

        appContext = null;
    }

    /**
     * Only one UI listener is kept; a new call replaces it and null removes it.
     */
    public static void setDownloadListener(Listener listener) {
        downloadListener = listener;
    }

    public static ImageLoader getHelper() {
        if (helper == null)
            helper = new ImageLoader();
        return helper;
    }
    public static void launch(Context context) {
        Intent intent = new Intent(context, MultiArrowService.class);
        context.startService(intent);
        // Reset after startService, so onAllDone does not stop a service that was launched this
        // way.
        stopWhenDone = false;
        return;
    }

    /**
     * create download task and put into download pool.
     * @param id   the id of app, reported in the download record when the download finishes.
     * @param name  the task's key, the local file name.
     * @param url  download address.
     * @return false if the download could not be started.
     */
    public static boolean addDownload(long id, String name, String url, String appName, String pictureUrl, String appSize, String pkName, boolean addLast) {
        boolean result = false;
        // Rejects when the service is not running or the manager is at capacity; the toast and the
        // close need the running service.
        if ((downloadManager == null) || (downloadDatabase == null) || (!downloadManager.hasCapacity())) {
            if (appContext != null)
                Toast.makeText(appContext, MyApplication.getResourceId("string", "easygame_download_limit"), Toast.LENGTH_SHORT).show();
            if (downloadDatabase != null)
                downloadDatabase.close();
            result = false;
        } else {
            // Either re-adding is forced or the name is new. Any old row and in-memory entry for
            // the name is dropped first, so each name has at most one task.
            if (addLast || (!downloadDatabase.exists(name))) {
                DownloadInfo info;
                int pos = indexOfTask(name);
                downloadDatabase.deleteByName(name);
                if (pos != -1)
                    removeTask(pos);
                info = new DownloadInfo(id,name,url, 0L, 1, 0, appName, pictureUrl, appSize, pkName);
                downloadDatabase.saveInfo(info);
                addTask(info);
                // removeMessages matches obj by identity, and nothing can be queued yet for this
                // fresh object.
                taskHandler.removeMessages(1, info);
                taskHandler.sendMessage(taskHandler.obtainMessage(1, info));
            } else {
                int pos = indexOfTask(name);
                DownloadInfo info = getTask(pos);
                // A finished task returns true at once, with no new start and no onStart callback.
                if (info.state == 4) {
                    return true;
                } else {
                    // The row is reset to position 0 and progress 0, but the in-memory entry keeps
                    // its position, which the start uses; the next saveTasks writes the in-memory
                    // values back over the row.
                    downloadDatabase.updateState(name, 0L, 1, 0);
                    info.state = 1;
                    // Removing any queued start for this same object first means repeated calls
                    // before the handler runs start the task only once.
                    taskHandler.removeMessages(1, info);
                    taskHandler.sendMessage(taskHandler.obtainMessage(1, info));
                }
            }

            if (downloadListener != null)
                downloadListener.onStart(name);

            downloadDatabase.close();
            result = true;
        }
        return result;
    }

    /**
     * To create a download task but do not start it
     */
    public static void addPendingDownload(long id, String name, String url, String appName, String pictureUrl, String appSize, String pkName, boolean addLast) {
        try {
            int pos = indexOfTask(name);
            downloadDatabase.deleteByName(name);
            if (pos != -1)
                removeTask(pos);
            DownloadInfo info = new DownloadInfo(id,name,url, 0L, 6, 0, appName, pictureUrl, appSize, pkName);
            downloadDatabase.saveInfo(info);
            addTask(info);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Marks the task paused in memory at once and queues a stop; unknown names do nothing. The
     * database row changes only when the manager reports the pause or the next save runs.
     */
    public static void cancelDownload(String name) {
        int pos = indexOfTask(name);
        if (pos != -1) {
            DownloadInfo info = getTask(pos);
            if (info != null) {
                info.state = 3;
                taskHandler.removeMessages(2, info);
                taskHandler.sendMessage(taskHandler.obtainMessage(2, info));
                if (downloadListener != null) {
                    downloadListener.onPause(name, info.progress);
                }
            }
        }
    }

    /**
     * Returns null for an unknown name or while the service is down.
     */
    public static DownloadInfo findTask(String name) {
        int pos = indexOfTask(name);
        DownloadInfo info = null;
        if (pos == -1)
            info = null;
        else
            info = getTask(pos);
        return info;
    }

    public static ArrayList<DownloadInfo> getTasksByState(int state) {
        // Saves the in-memory list first so the query sees the latest states; returns null while
        // the service is down.
        saveTasks();
        ArrayList<DownloadInfo> list = null;
        if (downloadDatabase != null) {
            list = downloadDatabase.loadByState(state);
        }
        return list;
    }

    private static ArrayList<DownloadInfo> loadTasks() {
        // On a fresh start tasks is still null, so this save does nothing.
        saveTasks();
        ArrayList<DownloadInfo> list = null;
        if (downloadDatabase != null) {
            list = downloadDatabase.loadAll();
        }
        return list;
    }

    private static int indexOfTask(String name)
    {
        int index = -1;
        // Returns the index of the first match by name, or -1 for a null name or when there is no
        // list.
        if ((tasks == null) || (name == null)) {
            index = -1;
        } else {
            for (int i = 0; i < tasks.size(); i++)
                if (name.equals(tasks.get(i).name)) {
                    index = i;
                    break;
                }
        }
        return index;
    }

    private static void addTask(DownloadInfo info) {
        if ((tasks != null) && (info != null))
            tasks.add(info);
        return;
    }

    private static void removeTask(int index) {
        if (tasks != null)
            tasks.remove(index);

        return;
    }

    private static DownloadInfo getTask(int index) {
        DownloadInfo info = null;
        if (tasks == null)
            info = null;
        else
            info = tasks.get(index);
        return info;
    }

    private static void updateTask(String key, long position, int state, int progress) {
        int index = indexOfTask(key);
        if (index == -1) {
            return;
        }
        DownloadInfo info = getTask(index);
        // Zero means keep: a position of 0 leaves the last position, and progress changes only
        // when a nonzero value arrives. Unknown keys are ignored.
        if (position != 0L)
            info.position = position;
        info.state = state;
        if (progress != 0)
            info.progress = progress;
    }

    private static void restoreUnfinished()
    {
        if (tasks != null) {
            try {
                for (int i = 0; i < tasks.size(); i++) {
                    // Tasks left in state 1 or 2 already have rows, so addDownload takes its
                    // restart branch and queues a start at the saved position. Once the manager is
                    // full, the rest are rejected with a toast.
                    if ((tasks.get(i).state == 1) || (tasks.get(i).state == 2)) {
                        DownloadInfo info = tasks.get(i);
                        addDownload(info.id, info.name, info.url, info.appName, info.appIcon, info.appSize, info.pkName, false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes each in-memory task's position, state and progress back to its database row by name.
     */
    private static void saveTasks() {
        if ((tasks == null) || (downloadDatabase == null))
            return;
        for (int i = 0; i < tasks.size(); i++) {
            DownloadInfo info = tasks.get(i);
            downloadDatabase.updateState(info.name, info.position, info.state, info.progress);
        }
        downloadDatabase.close();
        return;
    }

    public static void deleteTask(String name)
    {
        // The row is removed even when no in-memory task has the name.
        if (downloadDatabase != null)
            downloadDatabase.deleteByName(name);
        int pos = indexOfTask(name);
        if (pos != -1) {
            removeTask(pos);
            downloadDatabase.close();
        }
    }

    /** Drops the task of a download whose file is gone, so it can be downloaded again. */
    public static void clearDownload(String name) {
        deleteTask(name);
    }

    private void deleteApkFile(String pkName){
        // Finds the row by package and deletes the file named by that row's task name.
        if (downloadDatabase != null)
            MyApplication.deleteApk(downloadDatabase.findByPackage(pkName).name);
    }

    private void registerReceivers()
    {
        try {
            IntentFilter packageFilter = new IntentFilter("android.intent.action.PACKAGE_ADDED");
            // PACKAGE_ADDED broadcasts carry a package: URI, so the filter must accept that scheme
            // or it receives nothing.
            packageFilter.addDataScheme("package");
            packageReceiver = new PackageAddedReceiver();
            MultiArrowService.this.registerReceiver(packageReceiver, packageFilter);

            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            networkReceiver = new NetworkChangeReceiver();
            MultiArrowService.this.registerReceiver(networkReceiver, networkFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver
    {
        private NetworkChangeReceiver()
        {
        }
        public void onReceive(Context context, Intent intent) {
            // "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService("connectivity");
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if ((networkInfo != null) && (networkInfo.isAvailable())) {
                try {
                    // Called only for its effect; the result is discarded.
                    EasyPlayService.getEasyPlayService();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // On any available network whose type name lacks WIFI, all downloads are paused if
                // at least one task is in state 1 or 2.
                if (!networkInfo.getTypeName().contains("WIFI")) {
                    int activeCount = MultiArrowService.countActiveTasks();
                    if (MultiArrowService.downloadManager != null)
                    {
                        if (activeCount > 0)
                        {
                            Toast.makeText(context, context.getResources().getString(MyApplication.getResourceId("string", "easygame_download_break")), Toast.LENGTH_SHORT).show();
                            MultiArrowService.downloadManager.pauseAll();
                        }
                    }
                }
            }
            return;
        }
    }

    public static int countActiveTasks()
    {
        // Needs the running service, since getTasksByState returns null without the database.
        ArrayList<DownloadInfo> list = getTasksByState(1);
        ArrayList<DownloadInfo> list2 = getTasksByState(2);
        return list.size() + list2.size();
    }

    private class PackageAddedReceiver extends BroadcastReceiver {
        private PackageAddedReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            try {
                // Drops the scheme: package:com.example.game gives com.example.game.
                String packageName = intent.getDataString().substring("package:".length());
                String pkTop = MyApplication.getTopPackageName(context);
                // Acts only while this app's own package is on top.
                if ((pkTop.equals("com.bellerix.q13052203")) && (intent.getAction() == "android.intent.action.PACKAGE_ADDED")){
                    // With the removeafterinstall preference on (it is off by default), the
                    // installed package's downloaded file is deleted.
                    if (PrefsHelper.getBoolean(context, "removeafterinstall", false))
                        deleteApkFile(packageName);
                    else
                        downloadDatabase.findByPackage(packageName);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
