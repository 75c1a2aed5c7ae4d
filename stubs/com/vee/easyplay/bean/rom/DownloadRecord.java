/*
 * Stand-in for the app-store SDK bean of the same name (the SDK and its server cannot be had):
 * only the members that the app and the EasyPlayService stand-in use.
 */
package com.vee.easyplay.bean.rom;

import java.util.Date;

public class DownloadRecord {
    private int appId;
    private Date downloadTime;
    private String channelId;
    private String userName;

    public int getAppId() { return appId; }
    public void setAppId(int appId) { this.appId = appId; }
    public void setDownloadTime(Date downloadTime) { this.downloadTime = downloadTime; }
    public void setChannelId(String channelId) { this.channelId = channelId; }
    public void setUserName(String userName) { this.userName = userName; }
}
