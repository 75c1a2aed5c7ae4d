/*
 * Stand-in for the app-store SDK bean of the same name (the SDK and its server cannot be had):
 * only the members that the app and the EasyPlayService stand-in use.
 */
package com.vee.easyplay.bean.rom;

import java.util.Date;

public class Comment {
    private String userName;
    private String userHeadPic;
    private String content;
    private String phoneType;
    private int floorNum;
    private Date time;

    public String getUserName() { return userName; }
    public String getUserHeadPic() { return userHeadPic; }
    public String getContent() { return content; }
    public String getPhoneType() { return phoneType; }
    public int getFloorNum() { return floorNum; }
    public Date getTime() { return time; }
}
