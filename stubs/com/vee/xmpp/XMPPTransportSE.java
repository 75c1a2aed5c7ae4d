/*
 * Stand-in for the push SDK's XMPP transport: no push server can be had, so it keeps the callback
 * it is handed, and a push is delivered by calling that callback.
 */
package com.vee.xmpp;

import android.content.Context;

public class XMPPTransportSE {
    private static MessageCallback callback;

    public static void setMsgCallBack(MessageCallback messageCallback, Context context) {
        callback = messageCallback;
    }

    public static MessageCallback getMsgCallBack() {
        return callback;
    }
}
