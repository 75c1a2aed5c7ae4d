/*
 * Game detail screen that reads the game's data from the launching Intent and hands it to three
 * tab activities: summary, comments and trends. A row of bottom radio buttons mirrors the tabs,
 * and checking one switches the TabHost by tag. The comments button shows the comment count. Any
 * code holding getHandler can refresh that label by changing commentCount and sending a message
 * with what 0. The handler uses the static context and button that onCreate assigns, so messages
 * are only handled correctly after onCreate has run.
 */
package com.bellerix.q13052203.activity;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.bellerix.q13052203.R;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.widget.HeaderView;

import java.util.ArrayList;

public class GameDetail_Activity extends TabActivity implements CompoundButton.OnCheckedChangeListener, HeaderView.OnHeaderClickListener {
    private static Context activityContext;
    private TabHost tabHost;
    private String appName;

    /**
     * Starts from the "commentnum" extra. The handler and onCreate both render it into the
     * comments button label.
     */
    public static int commentCount;// 评论总数
    private float oldPrice = 0f;
    private float newPrice = 0f;

    private static RadioButton commentsRadio;

    /**
     * Only what 0 is handled; other message codes are ignored.
     */
    private static Handler commentHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // Builds the label as the count in parentheses followed by the comments string,
                // e.g. commentCount 12 gives "(12)" and then that text. It matches the format set
                // in onCreate.
                commentsRadio.setText("(" + commentCount + ")" + activityContext.getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_comments")));
                break;
            default:
                break;
            }
        }
    };

    public static Handler getHandler() {
        return commentHandler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setTheme(android.R.style.Theme_NoTitleBar);
        super.onCreate(savedInstanceState);
        setContentView(MyApplication.getResourceId("layout", "easygame_gamedetail"));
        activityContext = this;

        Intent tabIntent = this.getIntent();

        // A missing extra yields 0 for the id, and null for the string extras below.
        long appID = tabIntent.getLongExtra("appID", 0);
        appName = tabIntent.getStringExtra("appName");
        boolean isPay = false;
        isPay = tabIntent.getBooleanExtra("isPay", isPay);
        // Prices are read only for paid games; otherwise both stay 0f.
        if (isPay) {
            oldPrice = tabIntent.getFloatExtra("appOldPrice", 0);
            newPrice = tabIntent.getFloatExtra("appNewPrice", 0);

        }
        String packageName = tabIntent.getStringExtra("packageName");
        String downloadUrl = tabIntent.getStringExtra("downloadUrl");
        String imageName = tabIntent.getStringExtra("imageName");
        String packagesize = tabIntent.getStringExtra("packagesize");
        String packageAPKname = tabIntent.getStringExtra("packageAPKname");

        String gameintroduce = tabIntent.getStringExtra("gameintroduce");

        String version = tabIntent.getStringExtra("version");
        long versionCode = tabIntent.getLongExtra("versionCode", 0);
        long ding = tabIntent.getLongExtra("ding", 0);
        String type = tabIntent.getStringExtra("type");
        String date = tabIntent.getStringExtra("date");
        ArrayList<String> pics = tabIntent.getStringArrayListExtra("pics");
        String imageIcoUri = tabIntent.getStringExtra("imageIcoUri");
        commentCount = tabIntent.getIntExtra("commentnum", 0);
        tabHost = (TabHost) GameDetail_Activity.this.findViewById(android.R.id.tabhost);

        // activity的标题栏
        HeaderView header = (HeaderView) findViewById(R.id.easygame_gamedetail_header);
        header.setOnHeaderClickListener(this);
        header.setTitle(appName);

        Intent abstructActivity = new Intent();
        abstructActivity.setClass(activityContext, GameDetail_Tab1Activity.class);

        Bundle tab1Bundle = new Bundle();
        // The price keys are put into the bundle only when isPay is true, so the summary tab gets
        // them only for paid games.
        if (isPay) {
            tab1Bundle.putFloat("appOldPrice", oldPrice);
            tab1Bundle.putFloat("appNewPrice", newPrice);
        }
        tab1Bundle.putLong("appID", appID);
        tab1Bundle.putString("appName", appName);
        tab1Bundle.putString("packageName", packageName);
        tab1Bundle.putString("downloadUrl", downloadUrl);
        tab1Bundle.putString("imageName", imageName);

        tab1Bundle.putString("packagesize", packagesize);
        tab1Bundle.putString("packageAPKname", packageAPKname);
        tab1Bundle.putString("gameintroduce", gameintroduce);
        tab1Bundle.putString("imageIcoUri", imageIcoUri);

        tab1Bundle.putString("version", version);
        tab1Bundle.putLong("versionCode", versionCode);
        tab1Bundle.putString("type", type);
        tab1Bundle.putString("date", date);
        tab1Bundle.putLong("ding", ding);
        tab1Bundle.putStringArrayList("pics", pics);
        abstructActivity.putExtras(tab1Bundle);
        Intent commentActivity = new Intent();
        commentActivity.setClass(activityContext, GameDetail_Tab2Activity.class);

        // The comments and trends tabs receive just the id, under the lowercase key "appid" rather
        // than "appID".
        commentActivity.putExtra("appid", appID);

        Intent tendencyActivity = new Intent();
        tendencyActivity.setClass(activityContext, GameDetail_Tab3Activity.class);
        tendencyActivity.putExtra("appid", appID);

        // Each tab uses the same localized string as both tag and indicator. onCheckedChanged
        // looks tabs up by that tag, so these strings must stay identical to the ones used there.
        TabHost.TabSpec tabSpec = tabHost
                .newTabSpec(getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_abstruct")))
                .setIndicator(
                        getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_abstruct")))
                .setContent(abstructActivity);

        TabHost.TabSpec commentspec = tabHost
                .newTabSpec(getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_comments")))
                .setIndicator(
                        getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_comments")))
                .setContent(commentActivity);

        TabHost.TabSpec tendencySpec = tabHost
                .newTabSpec(getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_trends")))
                .setIndicator(
                        getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_trends")))
                .setContent(tendencyActivity);
        tabHost.addTab(tabSpec);
        tabHost.addTab(commentspec);
        tabHost.addTab(tendencySpec);
        // Selects the starting tab: 0 summary, 1 comments, 2 trends. It defaults to 0 when the
        // extra is absent.
        int tabpageid = getIntent().getIntExtra("tabpage", 0);
        tabHost.setCurrentTab(tabpageid);// 设置当前显示标签页

        // 初始化底部radiobutton
        RadioButton commend = (RadioButton) findViewById(MyApplication.getResourceId("id", "easygame_radio_button_commend"));
        commend.setOnCheckedChangeListener(this);

        commentsRadio = (RadioButton) findViewById(MyApplication.getResourceId("id", "easygame_radio_button_update"));
        commentsRadio.setOnCheckedChangeListener(this);
        commentsRadio
                .setText("(" + commentCount + ")" + activityContext.getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_comments")));

        RadioButton uploadHome = (RadioButton) findViewById(MyApplication.getResourceId("id", "easygame_radio_button_order"));
        uploadHome.setOnCheckedChangeListener(this);

        // 根据当前标签页选中对应的底部按钮
        switch (tabpageid){
            case 0:
                commend.setChecked(true);
                break;
            case 1:
                commentsRadio.setChecked(true);
                break;
            case 2:
                uploadHome.setChecked(true);
                break;
        }
    }

    @Override
    public void onHeaderClick(View view, int id) {
        switch (id) {
        // Share text is the header string, then the game name, then the ending string.
        case 5: { // 分享
            String shareText = activityContext.getResources().getString(
                    MyApplication.getResourceId("string", "easygame_share_game_header"));
            shareText += appName;
            shareText += activityContext.getResources().getString(MyApplication.getResourceId("string", "easygame_share_game_end"));

            MyApplication.shareText(activityContext, shareText);
            break;
        }
        // Header id 1 takes the same exit path as the hardware back key.
        case 1: // 返回
            closePage();
            break;
        default:
            break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking events are ignored, so the tab switches only once, on the newly checked
        // button.
        if (isChecked) {
            if (buttonView.getId() == MyApplication.getResourceId("id", "easygame_radio_button_commend")) {
                tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_abstruct")));
            } else if (buttonView.getId() == MyApplication.getResourceId("id", "easygame_radio_button_update")) {
                tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_comments")));
            } else if (buttonView.getId() == MyApplication.getResourceId("id", "easygame_radio_button_order")) {
                tabHost.setCurrentTabByTag(getResources().getString(MyApplication.getResourceId("string", "easygame_gamedetail_trends")));
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Consuming the back key's down event prevents the default back handling from finishing
        // the activity. Closing happens only on the matching up event, so each press closes the
        // page once through closePage.
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        } else if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            closePage();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Shared exit path for the header back button and the hardware back key. It calls
     * MyApplication.emptyHook with this activity before finish.
     */
    public void closePage() {
        MyApplication.emptyHook(this);
        finish();
    }
}
