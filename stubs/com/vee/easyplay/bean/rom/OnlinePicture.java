/*
 * Stand-in for the app-store SDK bean of the same name (the SDK and its server cannot be had):
 * only the members that the app and the EasyPlayService stand-in use.
 */
package com.vee.easyplay.bean.rom;

public class OnlinePicture {
    private String address;

    public String getAddress() { return address; }
}
