/*
 * Robolectric tests of the RunOtherApk launcher against a local stat server that is rebuilt for
 * each test. Each test opens the launcher through open(), which lets started services and
 * background work finish. It then checks the layout, clicks buttons or grid items, and reads the
 * activities, dialogs, alarms and counts that result. GameConstants fields and shared preferences
 * are static app state, so a test that changes GameConstants.baseUrl restores it in finally.
 */
package com.bellerix.q13052203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.bellerix.q13052203.activity.GameDetail_Activity;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.game.GameConstants;
import com.bellerix.q13052203.game.RunOtherApk;
import com.bellerix.q13052203.game.utils.RecordReceiver;
import com.bellerix.q13052203.receiver.AlermReceiver;
import com.bellerix.q13052203.utils.ChannelReporter;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import statserver.StatServer;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    private StatServer stat;
    private Context context;

    @Before
    public void setUp() throws Exception {
        // The port comes from the stat.port system property. Each test gets a new server, and
        // tearDown stops it.
        stat = new StatServer(Integer.getInteger("stat.port"));
        stat.start();
        context = RuntimeEnvironment.getApplication();
        // This must run before any activity is built, so that storage reads and list layout at
        // setup see a mounted card and touch mode.
        Host.prepareDevice();
    }

    @After
    public void tearDown() {
        stat.stop();
    }

    /**
     * Runs the full activity lifecycle, then settles for 1500 ms. That is 31 rounds (waited 0, 50
     * … 1500) of a 50 ms looper advance plus a real 50 ms sleep, enough for network replies posted
     * back to the main thread.
     */
    private RunOtherApk open() throws Exception {
        RunOtherApk launcher = Robolectric.buildActivity(RunOtherApk.class).setup().get();
        Host.settle(1500);
        return launcher;
    }

    /**
     * The page index is used as the pager's child index, so this expects the pager to hold its
     * pages as GridView children in page order. Any other child type throws ClassCastException.
     */
    private GridView grid(Activity launcher, int page) {
        return (GridView) ((ViewPager) launcher.findViewById(R.id.vPager)).getChildAt(page);
    }

    /**
     * Each call consumes one started activity from the application's queue and gives null once it
     * is empty. Tests therefore call it once per expected start.
     */
    private Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openingReadsGameConfigAndPicksLayoutByMode() throws Exception {
        // The first open must read these values, so the stat server is filled before open().
        stat.add("q13052203", 10);
        RunOtherApk launcher = open();
        assertEquals("q13052203", GameConstants.applicationId);
        assertEquals("10", GameConstants.installCountLimit);
        assertEquals("1", GameConstants.defaultMode);
        // main_flash: the grid above the buttons, four columns
        View content = ((android.view.ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0);
        // The first child of the inflated root tells which layout was chosen. Here it must be
        // top_ll, the grid row.
        assertEquals(R.id.top_ll, ((android.view.ViewGroup) content).getChildAt(0).getId());
        assertEquals(4, grid(launcher, 0).getNumColumns());
    }

    @Test
    public void startGameInstallsBundledApkOrLaunchesInstalledGame() throws Exception {
        RunOtherApk launcher = open();
        launcher.findViewById(R.id.startGame).performClick();
        Intent install = nextActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a file URI, and it must point at temp.apk in the cache
        // directory.
        File copied = new File(Uri.parse(install.getDataString()).getPath());
        assertEquals(new File(context.getCacheDir(), "temp.apk"), copied);
        // The copy must match the bundled APK byte for byte, decoded as UTF-8.
        assertEquals("stand-in installer: the game\n", new String(java.nio.file.Files.readAllBytes(copied.toPath()), "UTF-8"));

        // The package is installed only after the first click. With it present from the start, the
        // first click would launch the game instead of offering the install.
        Host.install("gts.td2.am.full");
        launcher.findViewById(R.id.startGame).performClick();
        assertEquals("gts.td2.am.full.Main", nextActivity().getComponent().getClassName());
    }

    @Test
    public void moreGamesOpensGameCentreOrLaunchesInstalledOne() throws Exception {
        RunOtherApk launcher = open();
        launcher.findViewById(R.id.top_btnmore).performClick();
        assertEquals(MainActivity.class.getName(), nextActivity().getComponent().getClassName());

        // Host.install registers com.vee.easyGame.Main as the launcher activity. After that the
        // same button must start it rather than this app's MainActivity.
        Host.install("com.vee.easyGame");
        launcher.findViewById(R.id.top_btnmore).performClick();
        assertEquals("com.vee.easyGame.Main", nextActivity().getComponent().getClassName());
    }

    @Test
    public void gridShowsOnceInstallCountReachesLimitAndStaysShown() throws Exception {
        // With 9 the grid row stays GONE. The test then relies on the two adds summing to 10, the
        // limit the first test asserts.
        stat.add("q13052203", 9);
        assertEquals(View.GONE, open().findViewById(R.id.top_ll).getVisibility());

        stat.add("q13052203", 1);
        assertEquals(View.VISIBLE, open().findViewById(R.id.top_ll).getVisibility());
        assertEquals(1, context.getSharedPreferences("easyplay_flash", 0).getInt("showEasy", 0));

        // No settle follows this build. The row can only be visible from the showEasy flag stored
        // by the previous open, not from a fresh count.
        RunOtherApk again = Robolectric.buildActivity(RunOtherApk.class).setup().get();
        assertEquals(View.VISIBLE, again.findViewById(R.id.top_ll).getVisibility());
    }

    @Test
    public void recommendedGridShowsAppsOverTwoPagesAndOpensDetail() throws Exception {
        // Setting showEasy before open() shows the grid without any install count on the stat
        // server.
        context.getSharedPreferences("easyplay_flash", 0).edit().putInt("showEasy", 1).commit();
        RunOtherApk launcher = open();
        GridView top = grid(launcher, 0);
        GridView bottom = grid(launcher, 1);
        // Four items per page, two pages, so eight apps are shown in all.
        assertEquals(4, top.getAdapter().getCount());
        assertEquals(4, bottom.getAdapter().getCount());
        // the service's list, most downloaded first, replaced the bundled one and is cached
        View first = top.getAdapter().getView(0, null, top);
        assertEquals("赛车狂飙", ((TextView) first.findViewById(R.id.easygame_mygame_item_tv)).getText().toString());
        assertTrue(PrefsHelper.getString(context, "insideapp", "").contains("赛车狂飙"));

        top.performItemClick(first, 0, 0);
        Intent detail = nextActivity();
        // Other activities may have been started before the detail screen. The loop skips them,
        // and detail becomes null if GameDetail_Activity never appears, which the assertNotNull
        // then reports.
        while (detail != null && !GameDetail_Activity.class.getName().equals(detail.getComponent().getClassName())) {
            detail = nextActivity();
        }
        assertNotNull(detail);
        assertEquals("赛车狂飙", detail.getStringExtra("appName"));
    }

    private HttpServer versionServer(final String json) throws Exception {
        // Only /version.json gets a body; every other path answers 404. baseUrl is a static field,
        // so callers must restore it.
        HttpServer server = Host.serve(0, path -> path.equals("/version.json") ? json.getBytes(java.nio.charset.StandardCharsets.UTF_8) : null);
        GameConstants.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        return server;
    }

    @Test
    public void updateCheckShowsDialogOnlyForNewerVersions() throws Exception {
        String oldBase = GameConstants.baseUrl;
        // The test expects the installed version code to be at least 1 and below 2. verCode 2 must
        // then show the dialog, and verCode 1 must not.
        HttpServer server = versionServer("[{\"verCode\":2,\"verName\":\"1.1\",\"descriptionArray\":[{\"description\":\"新关卡\"}]}]");
        try {
            open();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Host.texts lists only visible, non-empty text views. Any extra visible text in the
            // dialog would fail this.
            assertEquals(java.util.Arrays.asList("立即更新", "以后再说"), Host.texts(dialog.getWindow().getDecorView()));
            dialog.findViewById(R.id.update).performClick();
            Intent browser = nextActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            // the package itself comes over https, though the version file is read over http
            assertEquals("https://127.0.0.1:" + server.getAddress().getPort() + "/easyPlay.apk", browser.getDataString());
            dialog.findViewById(R.id.current).performClick();
            assertFalse(dialog.isShowing());
            // The first server is stopped here and the variable reassigned. The finally block then
            // stops whichever server is current, including the first if an assert fails earlier.
            server.stop(0);

            // Clearing the latest dialog makes the assertNull below see only dialogs from the
            // second open.
            ShadowDialog.reset();
            server = versionServer("[{\"verCode\":1,\"verName\":\"1.0\",\"descriptionArray\":[]}]");
            open();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.stop(0);
            GameConstants.baseUrl = oldBase;
        }
    }

    @Test
    public void reportsReachStatServerAndAlarmRepeatsThem() throws Exception {
        open();
        new ChannelReporter(context).report("abc");
        // The report is sent in the background, so the count is read only after 500 ms of
        // settling.
        Host.settle(500);
        assertEquals(1, stat.count("abc"));

        // a package added is reported under the game id, which the install count reads; Android
        // hands the broadcast to the receiver that the manifest declares for it
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game1"));
        // The receiver comes from the manifest's resolution of PACKAGE_ADDED. get(0) takes the
        // first match, which must be RecordReceiver.
        ResolveInfo receiver = context.getPackageManager().queryBroadcastReceivers(added, 0).get(0);
        assertEquals(RecordReceiver.class.getName(), receiver.activityInfo.name);
        ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).newInstance()).onReceive(context, added);
        Host.settle(500);
        // This count is kept under the game id, apart from the "abc" report above.
        assertEquals(1, stat.count("q13052203"));

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Creating the service must schedule a repeating alarm, so the alarm is looked up only
        // after create().
        ServiceController<MultiArrowService> service = Robolectric.buildService(MultiArrowService.class).create();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertTrue(alarm.getIntervalMs() > 0);
        assertEquals(AlermReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Firing the pending intent should reach AlermReceiver, which must report once under the
        // channel id.
        alarm.operation.send();
        Host.settle(500);
        assertEquals(1, stat.count(MyApplication.channelId));

        // Destroying the service must cancel its alarm, which leaves no scheduled alarm.
        service.destroy();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
