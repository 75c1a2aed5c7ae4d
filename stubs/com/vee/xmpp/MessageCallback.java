/*
 * Stand-in for the push SDK's callback interface (the push server cannot be had).
 */
package com.vee.xmpp;

import com.vee.easyplay.bean.ActivityNotification;

public interface MessageCallback {
    void handleMsg(String message);

    void handleMsg(ActivityNotification notification);
}
