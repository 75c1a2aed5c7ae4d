/*
 * Stand-in for the push SDK's notification bean (the push server cannot be had): only the
 * members that the app and a delivered push use.
 */
package com.vee.easyplay.bean;

public class ActivityNotification {
    private String noticeContent;

    public ActivityNotification(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getNoticeContent() { return noticeContent; }
}
