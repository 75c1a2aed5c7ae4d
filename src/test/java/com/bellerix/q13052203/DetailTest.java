/*
 * Exercises the game detail screen. Each test opens GameDetail_Activity for an app from the
 * EasyPlayService catalog the way the hot list does, with a chosen start tab. It then checks the
 * header, tab switching, the summary tab's lines, icon and picture gallery, the one-time ding, the
 * comment list and input cap, and the install prompts. Images come from a local HttpServer on the
 * stat.port port. Tests that change the catalog through Host.useCatalog or the easyplay.catalog
 * property rely on tearDown to clear it.
 */
package com.bellerix.q13052203;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.bellerix.q13052203.activity.GameDetail_Activity;
import com.bellerix.q13052203.activity.GameDetail_Tab1Activity;
import com.bellerix.q13052203.activity.GameDetail_Tab2Activity;
import com.bellerix.q13052203.activity.GameDetail_Tab3Activity;
import com.bellerix.q13052203.utils.GameDetailLauncher;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.widget.CornerListView;
import com.bellerix.q13052203.widget.IndicatorBarView;
import com.sun.net.httpserver.HttpServer;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.service.EasyPlayService;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {
    private Context context;
    /**
     * Started for each test and stopped in tearDown, since every test binds the same stat.port
     * port.
     */
    private HttpServer images;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MyApplication.getInstance().loadChannelId(context);
        // Real drawable files are served, so the icon that loads can be identified by its colour.
        final byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable/easygame_ding.png"));
        final byte[] other = Files.readAllBytes(Paths.get("src/main/res/drawable/easygame_defaultbg.png"));
        // app 102's icon is the pink one
        images = Host.serve(Integer.getInteger("stat.port"), path -> path.endsWith("/icon2.png") ? png : other);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server without waiting for exchanges still in progress.
        images.stop(0);
        // Clears a catalog path a test may have set, so the next test does not inherit it.
        System.clearProperty("easyplay.catalog");
    }

    /** Opens the detail of an app from the hot list screen, as a list row does. */
    private GameDetail_Activity detail(int appId, int tabpage) throws Exception {
        MainTab2Activity hot = Robolectric.buildActivity(MainTab2Activity.class).setup().get();
        Application app = EasyPlayService.getEasyPlayService().getApplication(appId);
        // The launcher may start other activities before the detail one; the loop below skips
        // them.
        new GameDetailLauncher(hot).launchDetail(app);
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Started intents are drained until one names GameDetail_Activity. If none does, open
        // becomes null and the loop throws.
        while (!GameDetail_Activity.class.getName().equals(open.getComponent().getClassName())) {
            open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // tabpage is added to the launcher's intent before the detail is built; 1 opens 评论, as the
        // radio-button test checks.
        open.putExtra("tabpage", tabpage);
        GameDetail_Activity detail = Robolectric.buildActivity(GameDetail_Activity.class, open).setup().get();
        // Settles 600 ms so tab content and its first loads are in place before assertions.
        Host.settle(600);
        return detail;
    }

    private String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Switches the detail to its 简介 tab through Host.tab and returns that tab's activity.
     */
    private GameDetail_Tab1Activity summary(GameDetail_Activity detail) throws Exception {
        return Host.tab(detail, "简介", GameDetail_Tab1Activity.class);
    }

    @Test
    public void headerShowsNameSharesAndCloses() throws Exception {
        GameDetail_Activity detail = detail(101, 0);
        assertEquals("连连看", text(detail.findViewById(R.id.header_text)));
        // The right header button shares: it starts a chooser whose wrapped intent carries an
        // invitation text containing the app name.
        detail.findViewById(R.id.header_rbtn_img).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("我正在玩连连看，快来一起玩吧！", share.getStringExtra(Intent.EXTRA_TEXT));

        // The left header button finishes the activity, so a fresh detail is opened below to test
        // the back key separately.
        detail.findViewById(R.id.header_lbtn_img).performClick();
        assertTrue(detail.isFinishing());
        GameDetail_Activity again = detail(101, 0);
        // Back takes effect on key up, not on key down.
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(again.isFinishing());
        again.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(again.isFinishing());
    }

    @Test
    public void radioButtonsSwitchTabsAndTabpagePicksFirst() throws Exception {
        // With the catalog changed through these commentNum strings, the label reads (0)评论 before
        // the comments tab loads and (2)评论 after.
        Host.useCatalog("\"commentNum\": 2", "\"commentNum\": 0");
        GameDetail_Activity detail = detail(101, 1);
        TabHost tabs = (TabHost) detail.findViewById(android.R.id.tabhost);
        assertEquals("评论", tabs.getCurrentTabTag());
        // tabpage 1 opens the 评论 tab and checks its matching radio button.
        assertTrue(((RadioButton) detail.findViewById(R.id.easygame_radio_button_update)).isChecked());
        assertEquals("(0)评论", text(detail.findViewById(R.id.easygame_radio_button_update)));
        Host.tab(detail, "评论", GameDetail_Tab2Activity.class);
        assertEquals("(2)评论", text(detail.findViewById(R.id.easygame_radio_button_update)));
        ((RadioButton) detail.findViewById(R.id.easygame_radio_button_commend)).setChecked(true);
        assertEquals("简介", tabs.getCurrentTabTag());
        ((RadioButton) detail.findViewById(R.id.easygame_radio_button_order)).setChecked(true);
        assertEquals("动态", tabs.getCurrentTabTag());
    }

    @Test
    public void summaryShowsLinesIconAndPicturesAndRecordsTheClick() throws Exception {
        // 101 is as often downloaded as 102, so only the click that opening 102 records puts 102 first
        Host.useCatalog("\"downloadNum\": 47", "\"downloadNum\": 84");
        GameDetail_Tab1Activity summary = summary(detail(102, 0));
        assertEquals("类型：棋牌天地", text(summary.findViewById(R.id.easygame_detail_typetv)));
        assertEquals("大小：2.9M", text(summary.findViewById(R.id.easygame_detail_sizetv)));
        assertEquals("版本：1.2", text(summary.findViewById(R.id.easygame_detail_versiontv)));
        // Only the date's prefix is fixed; the final day digit is not asserted.
        assertTrue(text(summary.findViewById(R.id.easygame_detail_datetv)).startsWith("日期：2026-11-0"));
        assertEquals("6", text(summary.findViewById(R.id.easygame_detail_ding_tv)));
        assertEquals("斗地主，好玩的棋牌天地游戏。", text(summary.findViewById(R.id.easygame_iv_advert_1)));
        // The icon served for 102 is the ding image, so its colour shows which file was loaded.
        assertEquals(Host.DING_PINK, Host.shownColour(summary.findViewById(R.id.easygame_item_img)));

        Gallery gallery = (Gallery) summary.findViewById(R.id.easygame_recommend_gallery);
        // Three pictures give three indicator dots.
        assertEquals(3, gallery.getAdapter().getCount());
        IndicatorBarView dots = (IndicatorBarView) summary.findViewById(R.id.easygame_indicator_bar_view);
        assertEquals(3, dots.getChildCount());
        // Selecting picture 2 moves the focused dot to index 2 and leaves dot 0 normal.
        gallery.setSelection(2);
        Host.settle(200);
        assertEquals(R.drawable.easygame_indicator_bar_focused, shadowOf(((ImageView) dots.getChildAt(2)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.easygame_indicator_bar_normal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());

        // getHotestApps(0, 12) returns the first twelve apps by hotness; index 6 is where 102 must
        // land.
        assertEquals(102, (int) EasyPlayService.getEasyPlayService().getHotestApps(0, 12).get(6).getId());
    }

    @Test
    public void dingCountsOnceThenRefuses() throws Exception {
        GameDetail_Tab1Activity summary = summary(detail(101, 0));
        ImageView ding = (ImageView) summary.findViewById(R.id.easygame_detail_ding_img);
        // The first tap raises the count to 4, both on screen and in the application the service
        // stores.
        ding.performClick();
        Host.settle(200);
        assertEquals("4", text(summary.findViewById(R.id.easygame_detail_ding_tv)));
        assertEquals(4, (int) EasyPlayService.getEasyPlayService().getApplication(101).getDingNum());
        // A second tap only toasts and disables the image; the count stays at 4.
        ding.performClick();
        assertEquals("您已经顶过了", ShadowToast.getTextOfLatestToast());
        assertFalse(ding.isEnabled());
        assertEquals("4", text(summary.findViewById(R.id.easygame_detail_ding_tv)));
    }

    @Test
    public void commentsShowRowsCapInputAndSendPromptsInstall() throws Exception {
        GameDetail_Activity detail = detail(101, 1);
        GameDetail_Tab2Activity comments = Host.tab(detail, "评论", GameDetail_Tab2Activity.class);
        ListView list = (ListView) comments.findViewById(R.id.easygame_gamedetail_tab2_listview);
        // App 101 has two comments; row 1 is the second and shows floor 2楼.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("玩家二", text(row.findViewById(R.id.usernick)));
        assertEquals("画面不错。", text(row.findViewById(R.id.usercomment_content)));
        assertEquals("MI 2", text(row.findViewById(R.id.devicetype)));
        assertEquals("2楼", text(row.findViewById(R.id.floor)));
        assertEquals("2026-11-21 19:05", text(row.findViewById(R.id.commenttime)));

        EditText input = (EditText) comments.findViewById(R.id.easygame_gamedetail_tab2_editext);
        // Builds 100 copies of 好 by replacing the NUL chars of a 100-char array. Appending one
        // more character is refused with a toast, leaving the length at 100.
        input.setText(new String(new char[100]).replace('\0', '好'));
        input.getText().append("多");
        assertEquals(100, input.getText().length());
        assertEquals("最多输入100个字", ShadowToast.getTextOfLatestToast());

        // Sending does not post; it prompts the user to install the game centre first.
        comments.findViewById(R.id.easygame_gamedetail_tab2_sendbtn).performClick();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("安装游戏中心后即可发表评论", text(prompt.findViewById(R.id.content)));

        // comments that cannot be fetched close the loading dialog too
        System.setProperty("easyplay.catalog", "/nonexistent/catalog.json");
        // The latest dialog is now the loading dialog of this reload, which must end up dismissed.
        Host.tab(detail, "评论", GameDetail_Tab2Activity.class);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void trendsTabPromptsInstall() throws Exception {
        // Opening the 动态 tab shows only a dialog prompting the user to install the game centre.
        Host.tab(detail(101, 2), "动态", GameDetail_Tab3Activity.class);
        assertEquals("安装游戏中心，查看更多资讯", text(ShadowDialog.getLatestDialog().findViewById(R.id.content)));
    }

    @Test
    public void commentListTakesCornerSelectorOfTouchedRow() throws Exception {
        GameDetail_Activity detail = detail(101, 1);
        CornerListView list = (CornerListView) Host.tab(detail, "评论", GameDetail_Tab2Activity.class).findViewById(R.id.easygame_gamedetail_tab2_listview);
        // With two rows, the first touched row gets the rounded-top selector and the last gets the
        // rounded-bottom one.
        int[] expected = {R.drawable.easygame_list_corner_round_top, R.drawable.easygame_list_corner_round_bottom};
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            // The touch lands on the row's vertical middle at x 10, so it falls inside that row.
            float y = row.getTop() + row.getHeight() / 2f;
            // onInterceptTouchEvent is called directly, so the selector is chosen without a full
            // touch dispatch.
            list.onInterceptTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, 10, y, 0));
            assertEquals(expected[i], shadowOf(list.getSelector()).getCreatedFromResId());
        }
    }
}
