/*
 * Holds one advertisement slot's id, type, title and image url behind read-only getters. isDisplay
 * is a public field that callers read and set directly.
 */
package com.bellerix.q13052203.parser;

/**
 * 广告位，由Gson从广告布局JSON解析
 */
public class Advertisement {
    public boolean isDisplay;
    private int id;
    private int type;
    private String title;
    private String imgUrl;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getImgUrl() {
        return imgUrl;
    }
}
