/*
 * Stores download records in one SQLite table and reads them back as DownloadInfo objects, one row
 * per download, looked up in practice by its name or package. Every data method takes the shared
 * lock and opens the writable database on first use. The connection then stays in database until
 * close clears opened, and the next call reopens it. saveInfo writes whole rows, updateState and
 * deleteByName change rows by name, and the loaders read all rows, rows by state, a name check or
 * a package match.
 */
package com.bellerix.q13052203.arrow;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class DownloadDatabase extends SQLiteOpenHelper
{
    /**
     * The one connection shared by every method; it is valid only while opened is true.
     */
    private SQLiteDatabase database = null;
    /**
     * Set once getWritableDatabase has returned, so a call that throws leaves the next call to
     * open it again.
     */
    private boolean opened = false;
    /**
     * Guards the lazy open and every query or write, so calls from different threads take turns on
     * the single connection.
     */
    private Object lock = new Object();

    public DownloadDatabase(Context context)
    {
        // The file name and schema version 2 are fixed here; onCreate runs only when the database
        // file has no schema yet, and onUpgrade leaves the table unchanged.
        super(context, "multidownload.db", null, 2);
    }

    public void onCreate(SQLiteDatabase db)
    {
        // dl_id is an integer primary key, so it is the SQLite rowid, and every other column is
        // not null, which is why DownloadInfo defaults its strings to empty rather than null.
        String sql = "";
        sql += "create table IF NOT EXISTS ";
        sql += "multidownloadtable";
        sql += "(dl_id integer primary key autoincrement,";
        sql += "dl_name varchar(50) not null,";
        sql += "dl_url varchar(100) not null,";
        sql += "dl_position integer not null,";
        sql += "dl_state integer not null,";
        sql += "dl_progress integer not null,";
        sql += "dl_appname varchar(50) not null,";
        sql += "dl_appicon varchar(100) not null,";
        sql += "dl_appsize varchar(50) not null,";
        sql += "dl_pkname varchar(50) not null);";
        db.execSQL(sql);
    }

    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Closes the connection only if one is open and clears opened so the next data call reopens
     * it; a second close in a row does nothing.
     */
    public void close()
    {
        if (opened)
        {
            database.close();
            opened = false;
        }
    }

    /**
     * Inserts one full row including info.id, and returns false when insert reports failure, for
     * example a duplicate id or a null string against a not null column. Saving two records both
     * left at the default id 0 succeeds once, then returns false.
     */
    public boolean saveInfo(DownloadInfo info)
    {
        synchronized (lock)
        {
            if (!opened)
            {
                database = getWritableDatabase();
                opened = true;
            }
            ContentValues values = new ContentValues();
            values.put("dl_id", info.id);
            values.put("dl_name", info.name);
            values.put("dl_url", info.url);
            values.put("dl_position", info.position);
            values.put("dl_state", info.state);
            values.put("dl_progress", info.progress);
            values.put("dl_appname", info.appName);
            values.put("dl_appicon", info.appIcon);
            values.put("dl_appsize", info.appSize);
            values.put("dl_pkname", info.pkName);
            long result = database.insert("multidownloadtable", null, values);
            // insert returns the new rowid, which is 0 for a record with id 0, or -1 on failure.
            if (result < 0L)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Reads every row, in whatever order SQLite returns them since no ORDER BY is given, into a
     * new list; an empty table gives an empty list, never null.
     */
    public ArrayList<DownloadInfo> loadAll()
    {
        synchronized (lock)
        {
            if (!opened)
            {
                database = getWritableDatabase();
                opened = true;
            }
            ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
            // Each index passed to a cursor getter below is a position in this array, so
            // reordering the columns means changing the getters as well.
            String[] columns = new String[]{"dl_id", "dl_name", "dl_url", "dl_position", "dl_state", "dl_progress"
                    , "dl_appname", "dl_appicon", "dl_appsize", "dl_pkname"};
            Cursor cursor = database.query("multidownloadtable", columns, null, null, null, null,
                    null);
            while (cursor.moveToNext())
            {
                DownloadInfo info = new DownloadInfo();
                info.id = cursor.getLong(0);
                info.name = cursor.getString(1);
                info.url = cursor.getString(2);
                info.position = cursor.getLong(3);
                info.state = cursor.getInt(4);
                info.progress = cursor.getInt(5);
                info.appName = cursor.getString(6);
                info.appIcon = cursor.getString(7);
                info.appSize = cursor.getString(8);
                info.pkName = cursor.getString(9);
                list.add(info);
            }
            cursor.close();
            System.gc();
            return list;
        }
    }

    /**
     * Same as loadAll but keeps only rows whose dl_state equals state, for example state 2 returns
     * every record last stored with state 2.
     */
    public ArrayList<DownloadInfo> loadByState(int state)
    {
        synchronized (lock)
        {
            if (!opened)
            {
                database = getWritableDatabase();
                opened = true;
            }
            ArrayList<DownloadInfo> list = new ArrayList<DownloadInfo>();
            String[] columns = new String[]{"dl_id", "dl_name", "dl_url", "dl_position", "dl_state", "dl_progress"
                    , "dl_appname", "dl_appicon", "dl_appsize", "dl_pkname"};
            Cursor cursor = database.query("multidownloadtable", columns, "dl_state = \"" + state
                    + "\"", null, null, null, null);
            while (cursor.moveToNext())
            {
                DownloadInfo info = new DownloadInfo();
                info.id = cursor.getLong(0);
                info.name = cursor.getString(1);
                info.url = cursor.getString(2);
                info.position = cursor.getLong(3);
                info.state = cursor.getInt(4);
                info.progress = cursor.getInt(5);
                info.appName = cursor.getString(6);
                info.appIcon = cursor.getString(7);
                info.appSize = cursor.getString(8);
                info.pkName = cursor.getString(9);
                list.add(info);
            }
            cursor.close();
            System.gc();
            return list;
        }
    }

    /**
     * Removes every row with this name and returns true whether or not any row matched; a null
     * name becomes the text "null" through String.valueOf.
     */
    public boolean deleteByName(String name)
    {
        synchronized (lock)
        {
            if (!opened)
            {
                database = getWritableDatabase();
                opened = true;
            }
            database.delete("multidownloadtable", "dl_name = ?", new String[]{String.valueOf(name)});
        }
        return true;
    }

    /**
     * Always sets dl_state on every row with this name, while pos and progress are written only
     * when non-zero, so zero means keep the stored value. updateState("a", 0, 2, 0) changes only
     * the state; updateState("a", 4096, 1, 40) also stores position 4096 and progress 40. Returns
     * true even when no row matched.
     */
    public boolean updateState(String name, long pos, int state, int progress)
    {
        synchronized (lock)
        {
            if (!opened)
            {
                database = getWritableDatabase();
                opened = true;
            }
            ContentValues values = new ContentValues();
            values.put("dl_state", state);
            if (pos != 0L)
            {
                values.put("dl_position", pos);
            }
            if (progress != 0)
            {
                values.put("dl_progress", progress);
            }
            database.update("multidownloadtable", values, "dl_name = ?", new String[]{String.valueOf(name)});
        }
        return true;
    }

    /**
     * Returns true when at least one row carries this name; only dl_id is fetched since just the
     * presence of a row matters.
     */
    public boolean exists(String name)
    {
        synchronized (lock)
        {
            if (!opened)
            {
                database = getWritableDatabase();
                opened = true;
            }
            String[] columns = new String[]{"dl_id"};
            Cursor cursor = database.query("multidownloadtable", columns, "dl_name = ?",
                    new String[]{String.valueOf(name)}, null, null, null);
            boolean result = false;
            while (cursor.moveToNext())
            {
                result = true;
            }
            cursor.close();
            System.gc();
            return result;
        }
    }

    /**
     * Returns the last row the cursor yields for this package name, or null when none match; each
     * loop pass replaces info, so with duplicates only the final row survives.
     */
    public DownloadInfo findByPackage(String pkname)
    {
        synchronized (lock)
        {
            if (!opened)
            {
                database = getWritableDatabase();
                opened = true;
            }
            String[] columns = new String[]{"dl_id", "dl_name", "dl_url", "dl_position",
                    "dl_state", "dl_progress", "dl_appname", "dl_appicon", "dl_appsize",
                    "dl_pkname"};
            Cursor cursor = database.query("multidownloadtable", columns, "dl_pkname = ?",
                    new String[]{String.valueOf(pkname)}, null, null, null);
            DownloadInfo info = null;
            while (cursor.moveToNext())
            {
                info = new DownloadInfo();
                info.id = cursor.getLong(0);
                info.name = cursor.getString(1);
                info.url = cursor.getString(2);
                info.position = cursor.getLong(3);
                info.state = cursor.getInt(4);
                info.progress = cursor.getInt(5);
                info.appName = cursor.getString(6);
                info.appIcon = cursor.getString(7);
                info.appSize = cursor.getString(8);
                info.pkName = cursor.getString(9);
            }
            cursor.close();
            System.gc();
            return info;
        }
    }

    /**
     * Plain record mirroring one table row; the database methods read and write its public fields
     * directly.
     */
    public static class DownloadInfo
    {
        /**
         * Zero and empty-string defaults let a record built with the no-argument constructor
         * satisfy the table's not null columns.
         */
        public long id = 0L;
        public String name = "";
        public String url = "";
        public long position = 0L;
        public int state = 0;
        public int progress = 0;
        public String appName = "";
        public String appIcon = "";
        public String appSize = "";
        public String pkName = "";

        public DownloadInfo()
        {
        }

        public DownloadInfo(long id, String name, String url, long position, int state, int progress, String appName, String
                appIcon, String appSize, String pkName)
        {
            this.id = id;
            this.name = name;
            this.url = url;
            this.position = position;
            this.state = state;
            this.progress = progress;
            this.appName = appName;
            this.appIcon = appIcon;
            this.appSize = appSize;
            this.pkName = pkName;
        }
    }
}
