/*
 * Runs each data request against the shared EasyPlayService on a new background thread and returns
 * the outcome through the caller's Handler, so the service call stays off the calling thread.
 * Every loader follows the same path: fetch, then wrap a non-null result in a pooled Message whose
 * what code marks the request kind, or send an empty message with what 1000 when the service
 * returns null. Each call starts its own thread with no way to cancel it, so concurrent requests
 * may reply in any order and the handler has to dispatch on msg.what. An exception only prints its
 * stack trace, and no message is sent for it.
 */
package com.bellerix.q13052203.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.bean.rom.Recommend;
import com.vee.easyplay.bean.rom.Supplier;
import com.vee.easyplay.service.EasyPlayService;

import java.util.List;

/**
 * 在后台线程加载数据，并通过Handler返回结果
 */
public class AppDataLoader {

    private Context context = null;

    /**
     * @param context 上下文
     */
    public AppDataLoader(Context context) {
        this.context = context;
    }

    /**
     * 获得App详情
     *
     * @param appid   APPID
     * @param handler 消息处理器
     */
    public void loadApplication(final int appid, final Handler handler) {

        // A fresh Thread is started for every call. Handler.sendMessage queues onto the handler's
        // own Looper, so handleMessage runs on that thread and not on this worker thread.
        new Thread() {
            @Override
            public void run() {
                try {

                    Application app = EasyPlayService.getEasyPlayService().getApplication(appid);//params ---APPID
                    if (app != null) {
                        // Message.obtain reuses a pooled Message. obj carries the Application as a
                        // plain Object, so the handler must cast it back to Application when what
                        // is 1008.
                        Message msg = Message.obtain();
                        msg.what = 1008;
                        msg.obj = app;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(1000);
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 加载Recommend
     *
     * @param typeId
     * @param handler
     * @param pageIndex --第几页
     * @param pageSize  --每页多少
     */
    public void loadRecommend(final int typeId, final Handler handler, final int pageIndex,
                              final int pageSize) {

        new Thread() {

            @Override
            public void run() {


                try {
                    // pageIndex and pageSize go to the service unchanged, so their meaning,
                    // including whether page numbers start at 0 or 1, is defined by the service
                    // and not here.
                    Recommend recommend = EasyPlayService.getEasyPlayService()
                            .getRecommend(typeId, pageIndex, pageSize);

                    if (recommend != null) {
                        Message msg = Message.obtain();
                        msg.what = 1009;
                        msg.obj = recommend;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }

    /**
     * 加载供应商信息
     *
     * @param supplierId
     * @param handler    --消息处理器
     * @param pageIndex  --第几页
     * @param pageSize   --每页多少
     */
    public void loadSupplierInfo(final int supplierId, final Handler handler, final int pageIndex,
                                 final int pageSize) {

        new Thread() {

            public void run() {


                try {
                    Supplier supplier = EasyPlayService.getEasyPlayService()
                            .getSupplierInfo(supplierId, pageIndex, pageSize);

                    if (supplier != null) {
                        Message msg = Message.obtain();
                        // A Supplier result is tagged with what 1010, and a null result falls back
                        // to the shared 1000 code like the other loaders.
                        msg.what = 1010;
                        msg.obj = supplier;
                        handler.sendMessage(msg);

                    } else {
                        handler.sendEmptyMessage(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }


        }.start();


    }

    /**
     * 根据相应的ID加载应用
     *
     * @param idcode
     * @param handler
     * @param pageIndex --第几页
     * @param pageSize  --每页多少
     */
    public void loadFamousGameApps(final int idcode, final Handler handler, final int pageIndex, final int pageSize) {

        new Thread() {
            public void run() {

                try {
                    List<Application> famousGameApps = EasyPlayService.getEasyPlayService()
                            .getFamousGameAppsById(idcode, pageIndex, pageSize);

                    if (famousGameApps != null) {
                        Message msg = Message.obtain();
                        // The what code is derived from idcode, which lets one handler tell
                        // several famous-game lists apart. For example, idcode 3 gives 1010 + 3 =
                        // 1013, so the handler must know which idcode values are in use to map
                        // codes back to lists.
                        msg.what = 1010 + idcode;
                        msg.obj = famousGameApps;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(1000);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();

    }

    /**
     * 加载DIY列表
     *
     * @param diyListId
     * @param handler
     * @param pageIndex --第几页
     * @param totalNum  --数量
     */
    public void loadDiyList(final int diyListId, final Handler handler, final int pageIndex, final int totalNum) {

        new Thread() {
            @Override
            public void run() {

                try {
                    // totalNum fills the slot where the other loaders pass pageSize. The resulting
                    // list reaches the handler as msg.obj with what 1014.
                    List<Application> gameapps = EasyPlayService.getEasyPlayService()
                            .getDIYListById(diyListId, pageIndex, totalNum);

                    if (gameapps != null) {
                        Message msg = Message.obtain();
                        msg.what = 1014;
                        msg.obj = gameapps;
                        handler.sendMessage(msg);

                    } else {
                        handler.sendEmptyMessage(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();


    }
}
