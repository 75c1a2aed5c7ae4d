/*
 * Runs the game-centre screens under Robolectric against a local HttpServer, which serves one PNG
 * for icon paths and a one-row ad layout, and checks tabs, ad rows, list paging, install prompts,
 * push notices and app statistics. setUp prepares the device through Host, loads the channel id
 * and starts the server. tearDown stops the server and clears the catalog property. Screens are
 * built through open, which runs the full lifecycle and then calls Host.settle. Started intents
 * are then read back one at a time with nextActivity, so each click is matched to the intent it
 * produced.
 */
package com.bellerix.q13052203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellerix.q13052203.activity.GameColumeActivity;
import com.bellerix.q13052203.activity.GameDetail_Activity;
import com.bellerix.q13052203.activity.TopReplaceActivity;
import com.bellerix.q13052203.activity.VendorReplaceActivity;
import com.bellerix.q13052203.adapter.AppListAdapter;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.game.RunOtherApk;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.PrefsHelper;
import com.sun.net.httpserver.HttpServer;
import com.vee.easyplay.bean.ActivityNotification;
import com.vee.xmpp.XMPPTransportSE;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GameCentreTest {
    /**
     * The application context, used for resources, preferences, system services and building
     * intents.
     */
    private Context context;
    /**
     * Started fresh in every setUp and stopped in tearDown, so each test has its own server on the
     * stat.port port.
     */
    private HttpServer web;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        Host.prepareDevice();
        // as MainActivity does before its pages start
        MyApplication.getInstance().loadChannelId(context);
        // the image and layout hosts that the app names, reached through the proxy setting
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/easygame_ding.png"));
        final byte[] layout = "[[{\"isDisplay\":true,\"id\":0,\"type\":7,\"imgUrl\":\"http://images.example/ad/new.png\"}]]".getBytes("GB2312");
        // The port comes from the stat.port system property. The handler answers by path:
        // "/pic1.5/icon5.png" and "/typebig1" both match the regex, because the .png suffix is
        // optional, and get the bundled PNG. A path ending "/ad.json" gets the GB2312 layout, and
        // anything else gets null.
        web = Host.serve(Integer.getInteger("stat.port"), path -> path.matches(".*/(icon5|typebig1|supplier1)(\\.png)?") ? png : path.endsWith("/ad.json") ? layout : null);
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges, so the next setUp can
        // bind the same port again.
        web.stop(0);
        // failedLoadShowsRetryTextAndIcon sets this property to a missing file, and clearing it
        // keeps that path out of later tests.
        System.clearProperty("easyplay.catalog");
    }

    /**
     * setup() takes the activity through create, start and resume before the settle step, so
     * assertions about loaded lists and images only run once that pause is over.
     */
    private <T extends Activity> T open(Class<T> screen, Intent intent) throws Exception {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Host.settle(600);
        return activity;
    }

    /**
     * Robolectric hands back started intents in order, removing each as it is read, and returns
     * null when none is left; bannerInstalls relies on that null after the negative button.
     */
    private Intent nextActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Gives the resource id the drawable was inflated from, so backgrounds and placeholders can be
     * compared with R.drawable constants.
     */
    private int resourceOf(Drawable drawable) {
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void tabsMoveCursorAndColourLabelsAndFourthPagePromptsInstall() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
        assertEquals(4, pager.getAdapter().getCount());
        // Tabs text1 to text4 map to pager pages 0 to 3, so clicking text3 should select index 2.
        main.findViewById(R.id.text3).performClick();
        Host.settle(600);
        assertEquals(2, pager.getCurrentItem());
        assertNotNull(main.findViewById(R.id.cursor).getAnimation());
        int blue = context.getResources().getColor(R.color.easygame_blue);
        int gray = context.getResources().getColor(R.color.easygame_gray_middle);
        int[] tabs = {R.id.text1, R.id.text2, R.id.text3, R.id.text4};
        for (int i = 0; i < 4; i++) {
            // Only the selected tab, index 2 here, should be blue; the other three stay gray.
            assertEquals(i == 2 ? blue : gray, ((TextView) main.findViewById(tabs[i])).getCurrentTextColor());
        }
        // No dialog exists yet, so the prompt found below can only come from moving to page index
        // 3.
        assertNull(ShadowDialog.getLatestDialog());
        pager.setCurrentItem(3);
        Host.settle(300);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("安装游戏中心，参加更多活动", text(prompt.findViewById(R.id.content)));
        assertEquals(blue, ((TextView) main.findViewById(R.id.text4)).getCurrentTextColor());
    }

    @Test
    public void bannerInstallsGameCentreLikeThePromptAndCloses() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.adv_rl).getVisibility());
        main.findViewById(R.id.adv_1).performClick();
        Intent install = nextActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent's data is a file path, and the check below reads the copied
        // installer's bytes from it.
        java.nio.file.Path copy = new File(install.getData().getPath()).toPath();
        assertEquals("stand-in installer: game centre\n", new String(Files.readAllBytes(copy), "UTF-8"));
        // a copy left from before is private; the next install lets the installer read it, and no one change it
        Files.setPosixFilePermissions(copy, PosixFilePermissions.fromString("rw-------"));

        MyApplication.getInstance().showInstallDialog(main, "x");
        Dialog prompt = ShadowDialog.getLatestDialog();
        // The negative button must dismiss the prompt without starting anything, which
        // nextActivity confirms by returning null.
        prompt.findViewById(R.id.negativeButton).performClick();
        assertFalse(prompt.isShowing());
        assertNull(nextActivity());
        MyApplication.getInstance().showInstallDialog(main, "x");
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The positive button must start an install for the same file Uri as the banner did.
        assertEquals(install.getData(), nextActivity().getData());
        // Host.until is given up to 3000 ms for the copy to become readable by others, then the
        // full mode must be exactly rw-r--r--.
        Host.until(() -> modeOf(copy).contains(PosixFilePermission.OTHERS_READ), 3000);
        assertEquals("rw-r--r--", PosixFilePermissions.toString(modeOf(copy)));

        main.findViewById(R.id.adv_exit).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.adv_rl).getVisibility());

        // Once com.vee.easyGame counts as installed, a newly opened MainActivity hides the banner
        // from the start.
        Host.install("com.vee.easyGame");
        assertEquals(View.GONE, open(MainActivity.class, null).findViewById(R.id.adv_rl).getVisibility());
    }

    /**
     * Turns a failure to read the mode into an AssertionError, so the condition passed to
     * Host.until needs no checked exception handling.
     */
    private static java.util.Set<PosixFilePermission> modeOf(java.nio.file.Path file) {
        try {
            return Files.getPosixFilePermissions(file);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    private View adRow(ListView list, int position) {
        // A null convertView makes the adapter build a new row each call, so a row can be checked
        // without being on screen and without recycled state.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void adRowsTakeDefaultBackgroundsByVisibleSlotsAndHideMostlyHiddenRows() throws Exception {
        // Row 0 shows one slot of four, and row 1 shows three of four with the last hidden.
        PrefsHelper.putString(context, "ad_main", "[[{\"isDisplay\":true,\"imgUrl\":\"a\"},{\"isDisplay\":false},{\"isDisplay\":false},{\"isDisplay\":false}],"
                + "[{\"isDisplay\":true,\"imgUrl\":\"a\"},{\"isDisplay\":true,\"imgUrl\":\"b\"},{\"isDisplay\":true,\"imgUrl\":\"c\"},{\"isDisplay\":false}]]");
        MainTab1Activity ads = open(MainTab1Activity.class, null);
        ListView list = (ListView) ads.findViewById(R.id.ad_listview);
        View hidden = adRow(list, 0);
        // Only one visible slot out of four hides the whole row.
        assertEquals(View.GONE, hidden.findViewById(R.id.ad_ll).getVisibility());
        View three = adRow(list, 1);
        assertEquals(View.VISIBLE, three.findViewById(R.id.ad_ll).getVisibility());
        // With three visible slots, the first two take defaultbg2, the third takes defaultbg1, and
        // the hidden fourth is GONE.
        assertEquals(R.drawable.easygame_defaultbg2, resourceOf(three.findViewById(R.id.ad_1).getBackground()));
        assertEquals(R.drawable.easygame_defaultbg2, resourceOf(three.findViewById(R.id.ad_2).getBackground()));
        assertEquals(R.drawable.easygame_defaultbg1, resourceOf(three.findViewById(R.id.ad_3).getBackground()));
        assertEquals(View.GONE, three.findViewById(R.id.ad_4).getVisibility());
        // The setmain flag is left unset here, and tappingAnAdActsByItsType sets it before
        // clicking tv_flash; without it the flash text stays GONE.
        assertEquals(View.GONE, ads.findViewById(R.id.tv_flash).getVisibility());
    }

    @Test
    public void remoteAdLayoutThatDiffersReplacesBundledOneAndIsStored() throws Exception {
        // Swaps the null layoutAddress in the catalog for the URL whose path ends in /ad.json, so
        // the remote one-row layout from setUp is fetched.
        Host.useCatalog("\"layoutAddress\": null", "\"layoutAddress\": \"http://layout.example/ad.json\"");
        MainTab1Activity ads = open(MainTab1Activity.class, null);
        ListView list = (ListView) ads.findViewById(R.id.ad_listview);
        // The remote layout has a single row, so the bundled rows have been replaced.
        assertEquals(1, list.getAdapter().getCount());
        // The fetched layout is also written to the ad_main preference.
        assertTrue(PrefsHelper.getString(context, "ad_main", "").contains("new.png"));
    }

    @Test
    public void tappingAnAdActsByItsType() throws Exception {
        PrefsHelper.putBoolean(context, "setmain", true);
        MainTab1Activity ads = open(MainTab1Activity.class, null);
        ListView list = (ListView) ads.findViewById(R.id.ad_listview);
        // bundled rows: [2 game, -, 4 column, -], [5 vendor, -, 8 hottest, 7 latest], [9 diy, 3, 6, 7]
        adRow(list, 0).findViewById(R.id.ad_1).performClick();
        // A type-2 game ad first shows a dialog, and the detail screen only starts after the
        // settle step.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        Host.settle(500);
        Intent detail = nextActivity();
        assertEquals(GameDetail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("连连看", detail.getStringExtra("appName"));

        adRow(list, 0).findViewById(R.id.ad_3).performClick();
        Intent column = nextActivity();
        assertEquals(GameColumeActivity.class.getName(), column.getComponent().getClassName());
        assertEquals("休闲益智", column.getStringExtra("GameType"));
        adRow(list, 1).findViewById(R.id.ad_1).performClick();
        Intent vendor = nextActivity();
        assertEquals(VendorReplaceActivity.class.getName(), vendor.getComponent().getClassName());
        assertEquals(1, vendor.getIntExtra("GameId", 0));
        adRow(list, 1).findViewById(R.id.ad_3).performClick();
        // A type-8 hottest ad opens a top list with GameType 1.
        assertEquals(1, nextActivity().getIntExtra("GameType", -9));
        adRow(list, 1).findViewById(R.id.ad_4).performClick();
        assertEquals("最新游戏", nextActivity().getStringExtra("GameTitle"));
        adRow(list, 2).findViewById(R.id.ad_1).performClick();
        Intent diy = nextActivity();
        // A type-9 diy ad passes GameType -4 together with its diyid.
        assertEquals(-4, diy.getIntExtra("GameType", 0));
        assertEquals(1, diy.getIntExtra("diyid", 0));
        adRow(list, 2).findViewById(R.id.ad_2).performClick();
        // Slot 2 of row 2 is type 3, which shows the install prompt rather than opening a screen.
        assertEquals("安装游戏中心，浏览更多分类", text(ShadowDialog.getLatestDialog().findViewById(R.id.content)));

        ads.findViewById(R.id.tv_flash).performClick();
        // With setmain set, tv_flash is visible, and clicking it starts RunOtherApk.
        assertEquals(RunOtherApk.class.getName(), nextActivity().getComponent().getClassName());
    }

    private void scrollToEnd(ListView list) throws Exception {
        // Selecting the last row puts the list's end in view before the scroll state is reported.
        list.setSelection(list.getCount() - 1);
        Host.settle(200);
        // Reads AbsListView's private mOnScrollListener by reflection and calls it with
        // SCROLL_STATE_IDLE directly, so the screen's end-of-list load runs. The field name must
        // match the framework's own field.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Host.settle(600);
    }

    @Test
    public void hotTabPagesTenAtATimeAndRowsShowTheApp() throws Exception {
        MainTab2Activity hot = open(MainTab2Activity.class, null);
        ListView list = hot.getListView();
        // Footers are subtracted so that only app rows are counted: one page of 10.
        assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
        AppListAdapter.ViewHolder row = (AppListAdapter.ViewHolder) list.getChildAt(0).getTag();
        assertEquals("赛车狂飙", text(row.title));
        assertEquals("5.0 M", text(row.size));
        assertEquals("类型：动作竞速", text(row.type));
        assertEquals("195次下载", text(row.downTimes));
        assertEquals("版本：1.1", text(row.version));
        assertEquals("免费", text(row.btnState));
        // the icon came over HTTP and is cached; the others keep the placeholder
        assertEquals(Host.DING_PINK, Host.shownColour(row.icon));
        assertNotNull(MultiArrowService.getHelper().loadDrawable(row.icon, "http://images.example/pic1.5/icon5.png", null));
        AppListAdapter.ViewHolder second = (AppListAdapter.ViewHolder) list.getChildAt(1).getTag();
        // Only the first row's icon is served by setUp, so the second row keeps the easygame_by_bd
        // placeholder.
        assertEquals(R.drawable.easygame_by_bd, resourceOf(second.icon.getDrawable()));

        scrollToEnd(list);
        // The second load adds just 2 rows, 10 + 2 = 12, which is fewer than a full page, so the
        // no-more-data toast follows.
        assertEquals(12, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadShowsRetryTextAndIcon() throws Exception {
        // Points the catalog at a file that does not exist, so the list load fails.
        System.setProperty("easyplay.catalog", "/nonexistent/catalog.json");
        MainTab2Activity hot = open(MainTab2Activity.class, null);
        assertEquals("网络不可用，请稍后重试", text(hot.findViewById(R.id.easygame_loading_tv)));
        assertEquals(R.drawable.pay_dialog_info, resourceOf(hot.findViewById(R.id.easygame_loading_iv).getBackground()));
    }

    @Test
    public void categoryTabListsTypesAndOpensColumnWithItsApps() throws Exception {
        MainTab3Activity types = open(MainTab3Activity.class, null);
        ListView list = types.getListView();
        // The bundled catalog has three game types.
        assertEquals(3, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("休闲益智", text(first.findViewById(R.id.easygame_item_title)));
        assertEquals("共5款游戏", text(first.findViewById(R.id.easygame_item_count)));
        // Clicking the first type must open GameColumeActivity, and that same intent is then used
        // to open the screen itself.
        list.performItemClick(first, 0, 0);
        Intent column = nextActivity();
        assertEquals(GameColumeActivity.class.getName(), column.getComponent().getClassName());

        GameColumeActivity screen = open(GameColumeActivity.class, column);
        assertEquals("休闲益智", text(screen.findViewById(R.id.easygame_recom_name)));
        assertEquals("休闲益智类游戏合集", text(screen.findViewById(R.id.easygame_mainnext_content)));
        assertEquals(Host.DING_PINK, Host.shownColour(screen.findViewById(R.id.easygame_mainnext_icon)));
        ListView apps = (ListView) screen.findViewById(R.id.easygame_list);
        // The column lists exactly the five games counted on the category row above.
        assertEquals(5, apps.getAdapter().getCount() - apps.getFooterViewsCount());
    }

    @Test
    public void headerIconsNamedWithoutExtensionShowToo() throws Exception {
        // Removes ".png" before each closing quote in the catalog, so header icon URLs end in
        // /typebig1 or /supplier1, which the optional suffix in setUp's regex still serves.
        Host.useCatalog(".png\"", "\"");
        GameColumeActivity column = open(GameColumeActivity.class, new Intent(context, GameColumeActivity.class).putExtra("GameId", 1).putExtra("GameType", "休闲益智"));
        assertEquals("休闲益智类游戏合集", text(column.findViewById(R.id.easygame_mainnext_content)));
        assertEquals(Host.DING_PINK, Host.shownColour(column.findViewById(R.id.easygame_mainnext_icon)));
        VendorReplaceActivity vendor = open(VendorReplaceActivity.class, new Intent(context, VendorReplaceActivity.class).putExtra("GameId", 1).putExtra("GameType", "星辰工作室"));
        assertEquals("星辰工作室出品的游戏", text(vendor.findViewById(R.id.easygame_mainnext_content)));
        assertEquals(Host.DING_PINK, Host.shownColour(vendor.findViewById(R.id.easygame_mainnext_icon)));
    }

    private ListView vendorList(Activity screen) {
        return (ListView) screen.findViewById(R.id.easygame_vendor_list);
    }

    private String firstTitle(ListView list) {
        // Reads the title from the ViewHolder stored as the row's tag, from a row built fresh at
        // position 0.
        return ((AppListAdapter.ViewHolder) list.getAdapter().getView(0, null, list).getTag()).title.getText().toString();
    }

    @Test
    public void topListsByGameTypeAndVendorScreenShowTheirGamesAndOpenDetail() throws Exception {
        Intent latest = new Intent(context, TopReplaceActivity.class).putExtra("GameType", 0).putExtra("GameTitle", "最新游戏");
        TopReplaceActivity top = open(TopReplaceActivity.class, latest);
        assertEquals("最新游戏", text(top.findViewById(R.id.easygame_recom_name)));
        assertEquals("水果忍者", firstTitle(vendorList(top)));
        // GameType 1 lists a different first game from GameType 0, and GameType -1 a different one
        // again.
        assertEquals("赛车狂飙", firstTitle(vendorList(open(TopReplaceActivity.class, new Intent(latest).putExtra("GameType", 1)))));
        assertEquals("连连看", firstTitle(vendorList(open(TopReplaceActivity.class, new Intent(latest).putExtra("GameType", -1)))));
        // GameType -4 needs a diyid; diy list 1 holds five games.
        ListView diy = vendorList(open(TopReplaceActivity.class, new Intent(latest).putExtra("GameType", -4).putExtra("diyid", 1)));
        assertEquals("水果忍者", firstTitle(diy));
        assertEquals(5, diy.getAdapter().getCount() - diy.getFooterViewsCount());

        Intent vendorIntent = new Intent(context, VendorReplaceActivity.class).putExtra("GameId", 1).putExtra("GameType", "星辰工作室");
        VendorReplaceActivity vendor = open(VendorReplaceActivity.class, vendorIntent);
        assertEquals("星辰工作室", text(vendor.findViewById(R.id.easygame_supplier_name)));
        assertEquals("星辰工作室出品的游戏", text(vendor.findViewById(R.id.easygame_mainnext_content)));
        assertEquals(Host.DING_PINK, Host.shownColour(vendor.findViewById(R.id.easygame_mainnext_icon)));
        ListView games = vendorList(vendor);
        assertEquals(6, games.getAdapter().getCount() - games.getFooterViewsCount());
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
        Intent detail = nextActivity();
        assertEquals(GameDetail_Activity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the same app name shown in the clicked row.
        assertEquals(firstTitle(games), detail.getStringExtra("appName"));
    }

    @Test
    public void withoutNetworkListsShowRetryToastAndStayEmpty() throws Exception {
        // Clearing the active network makes every list screen below fail its load check.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainTab2Activity hot = open(MainTab2Activity.class, null);
        assertEquals("网络不可用，请稍后重试", ShadowToast.getTextOfLatestToast());
        assertEquals(0, hot.getListView().getAdapter().getCount() - hot.getListView().getFooterViewsCount());
        // Resetting between screens makes each toast assertion see only the toast from the screen
        // just opened.
        ShadowToast.reset();
        MainTab3Activity types = open(MainTab3Activity.class, null);
        assertEquals("网络不可用，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The category list never gets an adapter when offline.
        assertNull(types.getListView().getAdapter());
        ShadowToast.reset();
        open(TopReplaceActivity.class, new Intent(context, TopReplaceActivity.class).putExtra("GameType", 0).putExtra("GameTitle", "最新游戏"));
        assertEquals("网络不可用，请稍后重试", ShadowToast.getTextOfLatestToast());
        // The latest dialog exists but has been dismissed by the time the screen settles.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushMakesMainTitleVisible() throws Exception {
        MainActivity main = open(MainActivity.class, null);
        View title = main.findViewById(R.id.maintitle).findViewById(R.id.title);
        // The title starts INVISIBLE and is only revealed by a push notice.
        assertEquals(View.INVISIBLE, title.getVisibility());
        // A notice with code "100", delivered through the XMPP message callback, makes the title
        // visible.
        XMPPTransportSE.getMsgCallBack().handleMsg(new ActivityNotification("100"));
        Host.settle(100);
        assertEquals(View.VISIBLE, title.getVisibility());
        // no status handler is set: a 201 notice is passed on to the title alone
        XMPPTransportSE.getMsgCallBack().handleMsg(new ActivityNotification("201"));
    }

    @Test
    public void appStatsStoreAppsAfterStatIdAndAppend() throws Exception {
        MyApplication.getInstance().reportAppStats(context, new Handler(Looper.getMainLooper()));
        Host.settle(300);
        android.content.SharedPreferences stats = context.getSharedPreferences("gamestat", 0);
        // The first report records 12 apps and stores 112 as the last stat id.
        assertEquals(112, stats.getInt("statid", 0));
        assertEquals(12, new JSONArray(stats.getString("statcontent", "")).length());

        // Moving statid back to 110 means the next report should append only the entries after it.
        stats.edit().putInt("statid", 110).commit();
        // A null handler is accepted here, and the report still completes.
        MyApplication.getInstance().reportAppStats(context, null);
        Host.settle(300);
        JSONArray all = new JSONArray(stats.getString("statcontent", ""));
        // Two entries are appended, 12 + 2 = 14, the last with id 112, and statid returns to 112.
        assertEquals(14, all.length());
        assertEquals(112, all.getJSONObject(13).getInt("id"));
        assertEquals(112, stats.getInt("statid", 0));
    }
}
