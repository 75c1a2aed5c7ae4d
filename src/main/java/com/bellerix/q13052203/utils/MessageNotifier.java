/*
 * Turns push callbacks into empty messages on static Handlers that are shared by every instance.
 * Plain-text pushes are ignored. Each activity notification sends message 0 to the notify handler
 * and a status code to the status handler. The constructor also sets MyApplication's rClassPrefix
 * and opens the "sysinfo" preferences along with an editor.
 */
package com.bellerix.q13052203.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.vee.easyplay.bean.ActivityNotification;
import com.vee.xmpp.MessageCallback;

public class MessageNotifier implements MessageCallback {
    private Context context = null;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private static Handler statusHandler = null;
    private static Handler notifyHandler = null;

    /**
     * The field is static, so setting it changes where every instance sends message 0.
     */
    public static void setNotifyHandler(Handler h) {
        notifyHandler = h;
    }

    public MessageNotifier(Context context) {
        this.context = context;
        // For a package named "a.b", the prefix becomes "a.b.R", and it is reset each time an
        // instance is built.
        MyApplication.rClassPrefix = this.context.getPackageName() + ".R";
        prefs = this.context.getSharedPreferences("sysinfo",
                Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();

    }

    @Override
    public void handleMsg(String pushMessage) {
    }

    @Override
    public void handleMsg(ActivityNotification pushMessage) {
        // This is sent before the content is read, so it goes out even when a null content throws
        // below.
        if (notifyHandler != null) {
            notifyHandler.sendEmptyMessage(0);
        }
        // "201" sends message 3 and anything else sends 4, to a status handler when one is set.
        // A null content throws here.
        if (pushMessage.getNoticeContent().equals("201")) {
            if (statusHandler != null)
                statusHandler.sendEmptyMessage(3);
        } else {
            try {
                // No null check is made here, so when no status handler is set, the exception is
                // caught and printed instead of propagating.
                statusHandler.sendEmptyMessage(4);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
