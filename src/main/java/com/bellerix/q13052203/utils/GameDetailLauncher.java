/*
 * Opens GameDetail_Activity for an Application by copying its fields into a Bundle under fixed
 * keys and starting the activity from the Context given to the constructor. launchDetail takes the
 * paid path only when the price is non-null and above zero. Both paths build the same extras, and
 * the paid path adds an isPay flag and two prices. A null app makes every method return without
 * doing anything.
 */
package com.bellerix.q13052203.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;

import com.bellerix.q13052203.activity.GameDetail_Activity;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.bean.rom.OnlinePicture;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动游戏详细页面
 */
public class GameDetailLauncher {
    /**
     * Used both as the source of the explicit intent and to call startActivity, so it must be able
     * to start activities.
     */
    Context context;

    public GameDetailLauncher(Context context) {
        this.context = context;
    }

    /**
     * 启动详情
     */
    public void launchDetail(Application app) {
        if (app != null) {
            // Null is tested first because the comparison below unboxes the price, which would
            // throw on null. A price of 0 falls to the free branch, while 2.5 goes to the paid
            // one.
            if (app.getPrice() == null) {
                launchFreeDetail(app);
            } else if (app.getPrice() > 0) {
                launchPaidDetail(app);
            } else {
                launchFreeDetail(app);
            }
        }
    }

    /**
     * 启动免费详情
     */
    public void launchFreeDetail(Application app) {
        if (app != null) {
            Intent i = new Intent();
            i.setClass(context, GameDetail_Activity.class);
            Bundle bundle = new Bundle();
            // The id and the ding count are read with intValue, so both must be non-null or this
            // method throws.
            bundle.putInt("commentnum", app.getCommentNum());
            // The id is narrowed to int before it is stored as a long extra.
            bundle.putLong("appID", app.getId().intValue());
            bundle.putString("appName", app.getAppName());
            bundle.putString("packageName", app.getPackageName());
            bundle.putString("downloadUrl", app.getDownloadUrl());
            bundle.putString("imageName",
                    app.getIcon());
            bundle.putString("packagesize", app.getSize());
            bundle.putString("version", app.getVersion());
            // A missing version code is sent as 0 rather than left out.
            bundle.putLong("versionCode", app.getVersionCode() == null ? 0L :
                    app.getVersionCode().longValue());
            bundle.putString("type", app.getAppTypeName());
            bundle.putLong("ding", app.getDingNum().intValue());
            // DateFormat renders the upload time as year, month and day joined by hyphens.
            bundle.putString("date",
                    DateFormat.format("yyyy-MM-dd",
                            app.getUploadTime()).toString());
            // The APK file name is the id followed by ".apk", so id 42 gives "42.apk".
            bundle.putString("packageAPKname",
                    new StringBuffer().append(app.getId() + "")
                            .append(".apk").toString());
            bundle.putString("gameintroduce", app.getDescription());
            List<OnlinePicture> pics = app.getPics();
            // A null list and an empty list both store a null "pics" extra. Otherwise each
            // picture's address is added in list order.
            if (pics != null && pics.size() > 0) {
                ArrayList<String> paths = new ArrayList<String>();
                for (int i1 = 0; i1 < pics.size(); i1++) {
                    paths.add(pics.get(i1).getAddress());
                }
                bundle.putStringArrayList("pics", paths);
            } else {
                bundle.putStringArrayList("pics", null);
            }
            // The icon name is appended to a fixed base address to form the full icon URI.
            bundle.putString("imageIcoUri", "http://cdn.example/EasyPlay/pic1.5/" + app.getIcon());
            i.putExtras(bundle);
            // tabpage is put on the intent after putExtras, so it is not part of the bundle.
            i.putExtra("tabpage", 0);
            context.startActivity(i);
        }
    }

    /**
     * 启动付费详情
     */
    public void launchPaidDetail(Application app) {
        if (app != null) {
            Intent i = new Intent();
            i.setClass(context, GameDetail_Activity.class);
            Bundle bundle = new Bundle();
            // Only this path sets isPay, so the free path leaves the key absent.
            bundle.putBoolean("isPay", true);
            // putFloat unboxes the price, so calling this method directly with a null price
            // throws. launchDetail never does this.
            bundle.putFloat("appOldPrice", app.getPrice());
            bundle.putFloat("appNewPrice", app.getPriceAfterDiscount());
            bundle.putInt("commentnum", app.getCommentNum());
            // From here on, the extras match launchFreeDetail key for key, so any key change must
            // be made in both methods.
            bundle.putLong("appID", app.getId().intValue());
            bundle.putString("appName", app.getAppName());
            bundle.putString("packageName", app.getPackageName());
            bundle.putString("downloadUrl", app.getDownloadUrl());
            bundle.putString("imageName",
                    app.getIcon());
            bundle.putString("packagesize", app.getSize());
            bundle.putString("version", app.getVersion());
            bundle.putLong("versionCode", app.getVersionCode() == null ? 0L :
                    app.getVersionCode().longValue());
            bundle.putString("type", app.getAppTypeName());
            bundle.putLong("ding", app.getDingNum().intValue());
            bundle.putString("date",
                    DateFormat.format("yyyy-MM-dd",
                            app.getUploadTime()).toString());
            bundle.putString("packageAPKname",
                    new StringBuffer().append(app.getId() + "")
                            .append(".apk").toString());
            bundle.putString("gameintroduce", app.getDescription());
            List<OnlinePicture> pics = app.getPics();
            if (pics != null && pics.size() > 0) {
                ArrayList<String> paths = new ArrayList<String>();
                for (int i1 = 0; i1 < pics.size(); i1++) {
                    paths.add(pics.get(i1).getAddress());
                }
                bundle.putStringArrayList("pics", paths);
            } else {
                bundle.putStringArrayList("pics", null);
            }
            bundle.putString("imageIcoUri", "http://cdn.example/EasyPlay/pic1.5/" + app.getIcon());
            i.putExtras(bundle);
            i.putExtra("tabpage", 0);
            context.startActivity(i);
        }
    }
}
