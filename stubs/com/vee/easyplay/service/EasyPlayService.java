/*
 * Stand-in for the app-store SDK's EasyPlayService, whose server cannot be had. It answers the
 * calls the app makes from a catalog file (JSON): catalog.json beside this class, or the file that
 * the system property "easyplay.catalog" names. Lists are paged by offset and count, ordered by
 * downloads or upload time, and filtered by type, supplier or list; the add* calls change the
 * counts it answers afterwards.
 */
package com.vee.easyplay.service;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.vee.easyplay.bean.rom.AppType;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.bean.rom.Comment;
import com.vee.easyplay.bean.rom.DownloadRecord;
import com.vee.easyplay.bean.rom.Recommend;
import com.vee.easyplay.bean.rom.Supplier;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EasyPlayService {
    private static EasyPlayService instance;
    private static String loadedFrom;

    private final Catalog catalog;
    private final Map<Integer, Integer> clicks = new HashMap<Integer, Integer>();

    /** The catalog file: its apps, and the groups (types, suppliers, lists) that name app ids. */
    static class Catalog {
        String layoutAddress;
        List<Application> apps = new ArrayList<Application>();
        List<Group> types = new ArrayList<Group>();
        List<Integer> recommendTypes = new ArrayList<Integer>();
        List<Group> suppliers = new ArrayList<Group>();
        List<Group> famousLists = new ArrayList<Group>();
        List<Group> diyLists = new ArrayList<Group>();
        Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
    }

    static class Group {
        int id;
        String name;
        String listIcon;
        String bigIcon;
        String description;
        List<Integer> apps = new ArrayList<Integer>();
    }

    private EasyPlayService(Catalog catalog) {
        this.catalog = catalog;
    }

    public static synchronized EasyPlayService getEasyPlayService() throws Exception {
        String file = System.getProperty("easyplay.catalog", "");
        if (instance == null || !file.equals(loadedFrom)) {
            InputStream in = file.length() > 0 ? new FileInputStream(file)
                    : EasyPlayService.class.getResourceAsStream("catalog.json");
            try {
                Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm").create();
                instance = new EasyPlayService(gson.fromJson(new InputStreamReader(in, "UTF-8"), Catalog.class));
                loadedFrom = file;
            } finally {
                in.close();
            }
        }
        return instance;
    }

    public static EasyPlayService getEasyPlayService(String channelId) throws Exception {
        return getEasyPlayService();
    }

    public String getLayoutAddress() {
        return catalog.layoutAddress;
    }

    public synchronized List<AppType> getAppTypeList() {
        List<AppType> list = new ArrayList<AppType>();
        for (Group g : catalog.types)
            list.add(new AppType(g.id, g.name, g.listIcon, g.bigIcon, g.apps.size()));
        return list;
    }

    public synchronized List<AppType> getRecommendTypeList() {
        List<AppType> list = new ArrayList<AppType>();
        for (AppType type : getAppTypeList())
            if (catalog.recommendTypes.contains(type.getId()))
                list.add(type);
        return list;
    }

    public synchronized List<Application> getHotestApps(int offset, int count) {
        return page(byDownloads(catalog.apps), offset, count);
    }

    public synchronized List<Application> getLatestTopNList(Integer typeId, int offset, int count) {
        List<Application> list = typeId == null ? new ArrayList<Application>(catalog.apps)
                : apps(group(catalog.types, typeId));
        Collections.sort(list, new Comparator<Application>() {
            public int compare(Application a, Application b) {
                return b.getUploadTime().compareTo(a.getUploadTime());
            }
        });
        return page(list, offset, count);
    }

    public synchronized List<Application> getTopListDIYListById(int id, int offset, int count) {
        return page(byDownloads(apps(group(catalog.diyLists, id))), offset, count);
    }

    /** The type's apps uploaded in the last week of the catalog, most downloaded first. */
    public synchronized List<Application> getWeekTopNListById(int typeId, int offset, int count) {
        List<Application> week = new ArrayList<Application>();
        long newest = 0;
        for (Application app : catalog.apps)
            newest = Math.max(newest, app.getUploadTime().getTime());
        for (Application app : apps(group(catalog.types, typeId)))
            if (newest - app.getUploadTime().getTime() <= 7L * 24 * 3600 * 1000)
                week.add(app);
        return page(byDownloads(week), offset, count);
    }

    public synchronized List<Application> getTotalTopNListById(int typeId, int offset, int count) {
        return page(byDownloads(apps(group(catalog.types, typeId))), offset, count);
    }

    public synchronized List<Application> getFamousGameAppsById(int id, int offset, int count) {
        return page(apps(group(catalog.famousLists, id)), offset, count);
    }

    public synchronized List<Application> getDIYListById(int id, int offset, int count) {
        return page(apps(group(catalog.diyLists, id)), offset, count);
    }

    public synchronized List<Application> getSupplierApps(int supplierId) {
        return apps(group(catalog.suppliers, supplierId));
    }

    public synchronized Supplier getSupplierInfo(int supplierId, int offset, int count) {
        Group g = group(catalog.suppliers, supplierId);
        return g == null ? null : new Supplier(g.bigIcon, g.description, page(apps(g), offset, count));
    }

    public synchronized Recommend getRecommend(int typeId, int offset, int count) {
        Group g = group(catalog.types, typeId);
        return g == null ? null : new Recommend(g.bigIcon, g.description, page(apps(g), offset, count));
    }

    public synchronized Application getApplication(int id) {
        for (Application app : catalog.apps)
            if (app.getId() == id)
                return app;
        return null;
    }

    public synchronized List<Comment> getAppComment(Integer appId) {
        List<Comment> list = catalog.comments.get(String.valueOf(appId));
        return list == null ? new ArrayList<Comment>() : new ArrayList<Comment>(list);
    }

    /** The apps whose id is past sinceId, in id order. */
    public synchronized List<Application> getAppPkgs(int sinceId) {
        List<Application> list = new ArrayList<Application>();
        for (Application app : catalog.apps)
            if (app.getId() > sinceId)
                list.add(app);
        Collections.sort(list, new Comparator<Application>() {
            public int compare(Application a, Application b) {
                return a.getId().compareTo(b.getId());
            }
        });
        return list;
    }

    /** The n most downloaded apps, the most clicked first among equals. */
    public synchronized List<Application> getDanBaoTuijianList(int n) {
        return page(byDownloads(catalog.apps), 0, n);
    }

    public synchronized void addAppClickRecord(long appId, int userId, String channelId) {
        Integer n = clicks.get((int) appId);
        clicks.put((int) appId, n == null ? 1 : n + 1);
    }

    public synchronized void addAppDingRecord(int userId, int appId) {
        Application app = getApplication(appId);
        if (app != null)
            app.setDingNum(app.getDingNum() + 1);
    }

    public synchronized void addDownloadRecord(DownloadRecord record) {
        Application app = getApplication(record.getAppId());
        if (app != null)
            app.setDownloadNum(app.getDownloadNum() + 1);
    }

    private static Group group(List<Group> groups, int id) {
        for (Group g : groups)
            if (g.id == id)
                return g;
        return null;
    }

    private List<Application> apps(Group g) {
        List<Application> list = new ArrayList<Application>();
        if (g != null)
            for (Integer id : g.apps) {
                Application app = getApplication(id);
                if (app != null)
                    list.add(app);
            }
        return list;
    }

    private List<Application> byDownloads(List<Application> apps) {
        List<Application> list = new ArrayList<Application>(apps);
        Collections.sort(list, new Comparator<Application>() {
            public int compare(Application a, Application b) {
                int c = Long.compare(b.getDownloadNum(), a.getDownloadNum());
                return c != 0 ? c : Integer.compare(clickCount(b), clickCount(a));
            }
        });
        return list;
    }

    private int clickCount(Application app) {
        Integer n = clicks.get(app.getId());
        return n == null ? 0 : n;
    }

    private static List<Application> page(List<Application> list, int offset, int count) {
        int from = Math.min(Math.max(offset, 0), list.size());
        return new ArrayList<Application>(list.subList(from, Math.min(list.size(), from + Math.max(count, 0))));
    }
}
