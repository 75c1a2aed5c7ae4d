/*
 * Drives downloads end to end in Robolectric against a local file server. setUp serves 200 KiB of
 * seeded random bytes through Host.fileServer and starts MultiArrowService on a fresh
 * multidownload.db. The file for the top hot app lands as GameDownLoadDir/<id>.apk. Tests tap list
 * rows and detail buttons, then follow the task through states the assertions tie to labels: 2
 * 下载中, 3 继续, 4 完成 and 6 开始. tearDown cancels leftover transfers and waits for download threads, so
 * none reaches the next test.
 */
package com.bellerix.q13052203;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellerix.q13052203.activity.GameDetail_Tab1Activity;
import com.bellerix.q13052203.adapter.AppListAdapter;
import com.bellerix.q13052203.arrow.BufferedRandomAccessFile;
import com.bellerix.q13052203.arrow.DownloadDatabase;
import com.bellerix.q13052203.arrow.DownloadDatabase.DownloadInfo;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.PrefsHelper;
import com.sun.net.httpserver.HttpServer;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.service.EasyPlayService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    /**
     * Filled from Random(7) in setUp, so every run serves the same bytes and the landed file can
     * be compared byte for byte.
     */
    private final byte[] payload = new byte[200 * 1024];
    /**
     * Receives the Range header of each request the server gets; synchronized because the server
     * side appends while the test thread reads.
     */
    private final List<String> ranges = Collections.synchronizedList(new ArrayList<String>());
    /**
     * One-shot latch handed to the file server. Tests count it down once they have checked a
     * transfer mid-way; later countDown calls do nothing.
     */
    private final CountDownLatch halfway = new CountDownLatch(1);
    private HttpServer server;
    private ServiceController<MultiArrowService> service;
    private Context context;
    private Application app;
    private File apk;

    @Before
    public void setUp() throws Exception {
        new Random(7).nextBytes(payload);
        server = Host.fileServer(payload, 5, ranges, halfway);
        Host.downloadsFrom(server);
        Host.prepareDevice();
        context = RuntimeEnvironment.getApplication();
        // The task database is deleted before the service is created, so tasks saved by an earlier
        // test are not resumed.
        context.deleteDatabase("multidownload.db");
        service = Robolectric.buildService(MultiArrowService.class).create();
        // The top hot app is the one in the hot list's first row, which the tests tap.
        app = EasyPlayService.getEasyPlayService().getHotestApps(0, 1).get(0);
        apk = new File(Environment.getExternalStorageDirectory(), "GameDownLoadDir/" + app.getId() + ".apk");
    }

    @After
    public void tearDown() throws Exception {
        // Counted down again in case the test never did; an extra call does nothing.
        halfway.countDown();
        // transfers still running are paused, so none reaches the next test's tasks
        for (int state = 1; state <= 2; state++) {
            for (DownloadInfo running : MultiArrowService.getTasksByState(state)) {
                MultiArrowService.cancelDownload(running.name);
            }
        }
        // transfers and download reports still running end here, so none reaches the next test
        Host.until(DownloadsTest::downloadThreadsDone, 5000);
        // The service is destroyed only after download threads have ended; tests that destroy it
        // earlier build a new one for this call.
        service.destroy();
        server.stop(0);
        System.clearProperty("easyplay.catalog");
    }

    /**
     * Download threads are checked first, then the main looper is idled to run posted work. That
     * work can start a new download or report thread, so the check runs again afterwards.
     */
    private static boolean downloadThreadsDone() {
        if (downloadThreadRunning()) {
            return false;
        }
        shadowOf(Looper.getMainLooper()).idle();
        return !downloadThreadRunning();
    }

    /**
     * Finds those threads by scanning every live thread's stack for DownloadManager$DownloadTask
     * or ServiceDownloadListener$1 frames, since the test holds no references to them.
     */
    private static boolean downloadThreadRunning() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().endsWith("DownloadManager$DownloadTask")
                        || frame.getClassName().endsWith("ServiceDownloadListener$1")) {
                    return true;
                }
            }
        }
        return false;
    }

    private MainTab2Activity hotList() throws Exception {
        MainTab2Activity hot = Robolectric.buildActivity(MainTab2Activity.class).setup().get();
        // Waits up to 3000 ms for the list's first row to appear.
        Host.until(() -> hot.getListView().getChildCount() > 0, 3000);
        return hot;
    }

    private AppListAdapter.ViewHolder row(ListView list) {
        // Reads the first row's view holder from its tag on every call rather than keeping it.
        return (AppListAdapter.ViewHolder) list.getChildAt(0).getTag();
    }

    private DownloadInfo task() {
        return MultiArrowService.findTask(app.getId() + ".apk");
    }

    private void waitState(int state) throws Exception {
        // task() is null until the service registers the task, hence the null check. The assertion
        // afterwards reports the state actually reached if the wait runs out.
        Host.until(() -> task() != null && task().state == state, 8000);
        assertEquals(state, task().state);
    }

    private Intent lastActivity() {
        Intent intent, last = null;
        // Drains every started activity and returns the last one, or null if there is none.
        // Draining also means a later call sees only newer intents.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            last = intent;
        }
        return last;
    }

    private int resourceOf(ImageView image) {
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowDownloadLandsFileShowsProgressAndInstalls() throws Exception {
        // The download count before the tap, compared at the end to check that the completed
        // download is counted exactly once.
        long downloads = app.getDownloadNum();
        ListView list = hotList().getListView();
        row(list).downloadBtn.getDownloadButton().performClick();
        // Waits until the task is in state 2 and has made progress.
        Host.until(() -> task() != null && task().progress > 0 && task().state == 2, 5000);
        Host.settle(200);
        assertEquals("下载中", row(list).btnState.getText().toString());
        // While downloading, the state icon is easygame_download_state2 and a progress drawable is
        // set.
        assertEquals(R.drawable.easygame_download_state2, resourceOf((ImageView) list.getChildAt(0).findViewById(R.id.easygame_downloadstate)));
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.easygame_downloadpro)).getDrawable() != null);
        halfway.countDown();

        waitState(4);
        assertArrayEquals(payload, Files.readAllBytes(apk.toPath()));
        assertEquals("完成", row(list).btnState.getText().toString());
        assertEquals(R.drawable.easygame_download_state4, resourceOf((ImageView) list.getChildAt(0).findViewById(R.id.easygame_downloadstate)));
        // The finished download starts the installer by itself; its intent carries the APK MIME
        // type and the file's URI.
        Intent install = lastActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The download count rises by exactly one, possibly after a delay.
        Host.until(() -> app.getDownloadNum() > downloads, 2000);
        assertEquals(downloads + 1, app.getDownloadNum());
    }

    @Test
    public void hotPageOfTheGameCentreShowsItsDownloadsAlsoAfterADetailCloses() throws Exception {
        ActivityController<MainActivity> centre = Robolectric.buildActivity(MainActivity.class).setup();
        // MultiArrowService is running already: setUp created it
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // text2 opens the 热门 tab, whose activity the local activity manager keeps under id B.
        centre.get().findViewById(R.id.text2).performClick();
        ListView list = ((MainTab2Activity) centre.get().localActivityManager.getActivity("B")).getListView();
        Host.until(() -> list.getChildCount() > 0, 3000);
        row(list).downloadBtn.getDownloadButton().performClick();
        Host.until(() -> task() != null && task().progress > 0 && task().state == 2, 5000);
        Host.settle(200);
        assertEquals("下载中", row(list).btnState.getText().toString());
        halfway.countDown();
        waitState(4);
        Host.settle(100);
        assertEquals("完成", row(list).btnState.getText().toString());

        // Opens row 1's detail and later destroys it while the centre is stopped; the list must
        // still update afterwards.
        list.performItemClick(list.getChildAt(1), 1, 0);
        Intent open;
        do { // the installer that the finished download opened may come first
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (open.getComponent() == null);
        centre.pause().stop();
        ActivityController<GameDetail_Tab1Activity> detail = Robolectric.buildActivity(GameDetail_Tab1Activity.class, open).setup();
        detail.pause().stop().destroy();
        // After restart and resume, row 1's download must still reach 完成 on screen.
        centre.restart().resume();
        AppListAdapter.ViewHolder second = (AppListAdapter.ViewHolder) list.getChildAt(1).getTag();
        second.downloadBtn.getDownloadButton().performClick();
        Host.until(() -> "完成".equals(second.btnState.getText().toString()), 8000);
        assertEquals("完成", second.btnState.getText().toString());
    }

    @Test
    public void pauseKeepsPositionAndResumeAsksForTheRest() throws Exception {
        ListView list = hotList().getListView();
        row(list).downloadBtn.getDownloadButton().performClick();
        // Waits until more than 10 percent has arrived, so a nonzero position is saved.
        Host.until(() -> task() != null && task().progress > 10, 5000);
        // A second tap on the same button pauses the download.
        row(list).downloadBtn.getDownloadButton().performClick();
        halfway.countDown();
        Host.settle(300);
        // State 3 is paused and labelled 继续, with the position kept strictly between 0 and the
        // file size.
        assertEquals(3, task().state);
        long position = task().position;
        assertTrue(position > 0 && position < payload.length);
        assertEquals("继续", row(list).btnState.getText().toString());

        row(list).downloadBtn.getDownloadButton().performClick();
        waitState(4);
        // Resuming asks only for the rest. With a position of 81920, the last Range header reads
        // bytes=81920-204799, where 204799 is the last index of the 204800-byte payload.
        assertEquals("bytes=" + position + "-" + (payload.length - 1), ranges.get(ranges.size() - 1));
        assertArrayEquals(payload, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void serverThatSendsNoLengthAndIgnoresRangesStillLandsTheWholeFile() throws Exception {
        // The default server is replaced by one built without a ranges list.
        server.stop(0);
        server = Host.fileServer(payload, 5, null, halfway);
        Host.downloadsFrom(server);
        ListView list = hotList().getListView();
        row(list).downloadBtn.getDownloadButton().performClick();
        // Waits on the file's size rather than on task progress.
        Host.until(() -> apk.length() > 0, 5000);
        row(list).downloadBtn.getDownloadButton().performClick();
        halfway.countDown();
        Host.settle(300);
        assertEquals(3, task().state);
        assertTrue(task().position > 0 && task().position < payload.length);

        row(list).downloadBtn.getDownloadButton().performClick();
        waitState(4);
        // After a pause and a resume, the file must still match the payload exactly.
        assertArrayEquals(payload, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void bufferedFileWritesPastItsDataAndReadsBackAsAFileWould() throws Exception {
        File file = File.createTempFile("buffered", ".bin");
        file.deleteOnExit();
        byte[] a = new byte[70000];
        java.util.Arrays.fill(a, (byte) 'A');
        BufferedRandomAccessFile out = new BufferedRandomAccessFile(file, "rw");
        out.write(a); // the second window's buffer still holds the first window's bytes
        out.seek(70100);
        out.write(new byte[] {'B'});
        // Reading 20 bytes from 69990 covers 69990 to 70009. Index 9 is byte 69999, the last A,
        // and index 10 is byte 70000, in the unwritten gap, which reads as 0.
        out.seek(69990);
        byte[] back = new byte[20];
        assertEquals(20, out.read(back));
        assertEquals('A', back[9]);
        assertEquals(0, back[10]);
        // The file ends at 70101, one past the B, so a read there returns -1.
        out.seek(70101);
        assertEquals(-1, out.read());
        out.seek(200000); // past the end of the file
        out.write(new byte[] {'C', 'C'});
        out.close();

        byte[] written = Files.readAllBytes(file.toPath());
        // Writing two bytes at 200000 makes the file 200002 bytes long, and the gaps from 70000 to
        // 70099 and from 70101 to 199999 read back as zeros.
        assertEquals(200002, written.length);
        assertEquals(0, written[70050]);
        assertEquals('B', written[70100]);
        assertEquals(0, written[199999]);
        assertEquals('C', written[200001]);
    }

    @Test
    public void unfinishedTasksRestartWhenServiceIsCreatedAgain() throws Exception {
        // Released first, so the resumed transfer runs straight through.
        halfway.countDown();
        // The service is destroyed before records are written, so only its next create sees them.
        service.destroy();
        DownloadDatabase database = new DownloadDatabase(context);
        // a record with the default id 0 is stored, and said to be
        assertTrue(database.saveInfo(new DownloadInfo()));
        // A record for the app's apk is written straight to the database.
        database.saveInfo(new DownloadInfo(app.getId(), app.getId() + ".apk", app.getDownloadUrl(), 0, 2, 0,
                app.getAppName(), "", app.getSize(), app.getPackageName()));
        database.close();
        // Creating the service again must pick up that record and finish the file from the server.
        service = Robolectric.buildService(MultiArrowService.class).create();
        waitState(4);
        assertArrayEquals(payload, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void mobileNetworkPausesDownloadsAndAddedPackageDeletesItsFile() throws Exception {
        ListView list = hotList().getListView();
        row(list).downloadBtn.getDownloadButton().performClick();
        Host.until(() -> task() != null && task().state == 2, 5000);
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected mobile network becomes the active one, with mTypeName also set to MOBILE.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
        shadowOf(connectivity).setActiveNetworkInfo(mobile);
        // The connectivity broadcast makes the app toast and pause the running download, which
        // ends in state 3.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle(100);
        assertEquals("已切换到移动网络，下载已暂停", ShadowToast.getTextOfLatestToast());
        halfway.countDown();
        Host.settle(300);
        assertEquals(3, task().state);

        // finish it, then the package is added while this app is on top
        row(list).downloadBtn.getDownloadButton().performClick();
        waitState(4);
        // With removeafterinstall on and MainActivity as the top task, a package-added broadcast
        // for the app deletes its downloaded file.
        PrefsHelper.putBoolean(context, "removeafterinstall", true);
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(context, MainActivity.class);
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + app.getPackageName())));
        Host.settle(100);
        assertFalse(apk.exists());
    }

    @Test
    public void refusesWhenManagerIsFullOrStorageMissing() throws Exception {
        // Five tasks are added with settling in between; the fifth is refused with a toast and
        // never registered.
        List<Application> apps = EasyPlayService.getEasyPlayService().getHotestApps(0, 5);
        for (Application a : apps) {
            MultiArrowService.addDownload(a.getId(), a.getId() + ".apk", a.getDownloadUrl(), a.getAppName(), "", a.getSize(),
                    a.getPackageName(), true);
            Host.settle(0);
        }
        assertEquals("下载任务已满，请稍后再试", ShadowToast.getTextOfLatestToast());
        assertNull(MultiArrowService.findTask(apps.get(4).getId() + ".apk"));

        ListView list = hotList().getListView();
        // With storage unmounted, a row tap shows a toast saying no storage card was found.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        row(list).downloadBtn.getDownloadButton().performClick();
        assertEquals("没有找到存储卡", ShadowToast.getTextOfLatestToast());

        // With the service destroyed, addDownload returns false. The service is then rebuilt so
        // tearDown has one to destroy.
        service.destroy();
        assertFalse(MultiArrowService.addDownload(app.getId(), app.getId() + ".apk", app.getDownloadUrl(), app.getAppName(), "",
                app.getSize(), app.getPackageName(), true));
        service = Robolectric.buildService(MultiArrowService.class).create();
    }

    private GameDetail_Tab1Activity detail() throws Exception {
        ListView list = hotList().getListView();
        // The first started intent is taken to be the detail activity.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(GameDetail_Tab1Activity.class, open).setup().get();
    }

    private String text(GameDetail_Tab1Activity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailDownloadShowsBarThenInstallsOrClearsAMissingFile() throws Exception {
        GameDetail_Tab1Activity detail = detail();
        // Before any task exists, the left button reads 下载.
        assertEquals("下载", text(detail, R.id.easygame_detail_lbtnll));
        detail.findViewById(R.id.easygame_detail_lbtnll).performClick();
        Host.until(() -> task() != null && task().progress > 0 && task().state == 2, 5000);
        Host.settle(200);
        // While downloading, the bar is visible, and both its percent text and its progress equal
        // the task's progress.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.easygame_detial_downloadrl).getVisibility());
        assertEquals("正在下载", text(detail, R.id.easygame_downloadbar_text));
        assertEquals(task().progress + "%", text(detail, R.id.easygame_downloadbar_percent));
        assertEquals(task().progress, ((ProgressBar) detail.findViewById(R.id.easygame_downloadbar)).getProgress());
        halfway.countDown();

        waitState(4);
        // Drains the installer intent that the finished download started, so the next lastActivity
        // call returns the button's own intent.
        lastActivity();
        assertEquals("安装", text(detail, R.id.easygame_detail_lbtnll));
        detail.findViewById(R.id.easygame_detail_lbtnll).performClick();
        assertEquals(Uri.fromFile(apk), lastActivity().getData());

        // With the file gone, the install button shows a toast and removes the task.
        apk.delete();
        detail.findViewById(R.id.easygame_detail_lbtnll).performClick();
        assertEquals("安装文件不存在，请重新下载", ShadowToast.getTextOfLatestToast());
        assertNull(task());
    }

    @Test
    public void laterQueuesPendingTaskThatStartStartsAndCancelDeletes() throws Exception {
        GameDetail_Tab1Activity detail = detail();
        // The right button queues the task in state 6 without starting it, and the left button
        // then reads 开始.
        detail.findViewById(R.id.easygame_detail_rbtnll).performClick();
        assertEquals(6, task().state);
        assertEquals("开始", text(detail, R.id.easygame_detail_lbtnll));

        detail.findViewById(R.id.easygame_detail_lbtnll).performClick();
        Host.until(() -> task() != null && task().state == 2, 5000);
        // While downloading, the right button reads 取消; tapping it removes the task and the left
        // button returns to 下载.
        assertEquals("取消", text(detail, R.id.easygame_detail_rbtnrl));
        detail.findViewById(R.id.easygame_detail_rbtnrl).performClick();
        assertNull(task());
        assertEquals("下载", text(detail, R.id.easygame_detail_lbtnll));
    }

    @Test
    public void finishedTaskLaunchesOrUninstallsInstalledAppAndDeletesFile() throws Exception {
        // Released at once, so every download here runs to completion without a pause.
        halfway.countDown();
        GameDetail_Tab1Activity detail = detail();
        detail.findViewById(R.id.easygame_detail_lbtnll).performClick();
        waitState(4);
        // For a finished app that is not installed, the right button deletes both the file and the
        // task.
        detail.findViewById(R.id.easygame_detail_rbtnll).performClick();
        assertFalse(apk.exists());
        assertNull(task());

        detail.findViewById(R.id.easygame_detail_lbtnll).performClick();
        waitState(4);
        // Once the package counts as installed, refreshButtons makes the left button read 启动, and
        // tapping it launches the package's .Main activity.
        Host.install(app.getPackageName());
        detail.refreshButtons();
        lastActivity();
        assertEquals("启动", text(detail, R.id.easygame_detail_lbtnll));
        detail.findViewById(R.id.easygame_detail_lbtnll).performClick();
        assertEquals(app.getPackageName() + ".Main", lastActivity().getComponent().getClassName());
        // The right button then starts an ACTION_DELETE uninstall for the package and drops the
        // task.
        detail.findViewById(R.id.easygame_detail_rbtnll).performClick();
        Intent uninstall = lastActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:" + app.getPackageName(), uninstall.getDataString());
        assertNull(task());
    }
}
