/*
 * Stand-in for the app-store SDK bean of the same name (the SDK and its server cannot be had):
 * only the members that the app and the EasyPlayService stand-in use.
 */
package com.vee.easyplay.bean.rom;

import java.util.List;

public class Supplier {
    private String bigIcon;
    private String description;
    private List<Application> apps;

    public Supplier(String bigIcon, String description, List<Application> apps) {
        this.bigIcon = bigIcon;
        this.description = description;
        this.apps = apps;
    }

    public String getBigIcon() { return bigIcon; }
    public String getDescription() { return description; }
    public List<Application> getApps() { return apps; }
}
