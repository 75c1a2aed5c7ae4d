/*
 * Stand-in for the app-store SDK bean of the same name (the SDK and its server cannot be had):
 * only the members that the app and the EasyPlayService stand-in use.
 */
package com.vee.easyplay.bean.rom;

public class AppType {
    private int id;
    private String typeName;
    private String listIcon;
    private String bigIcon;
    private int appNum;

    public AppType(int id, String typeName, String listIcon, String bigIcon, int appNum) {
        this.id = id;
        this.typeName = typeName;
        this.listIcon = listIcon;
        this.bigIcon = bigIcon;
        this.appNum = appNum;
    }

    public int getId() { return id; }
    public String getTypeName() { return typeName; }
    public String getListIcon() { return listIcon; }
    public String getBigIcon() { return bigIcon; }
    public int getAppNum() { return appNum; }
}
