/*
 * Relays download events to a list adapter so its rows redraw. Every event except onAllDone calls
 * notifyDataSetChanged when an adapter was given, and an error also shows a long toast asking for
 * the download again.
 */
package com.bellerix.q13052203.arrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.bellerix.q13052203.arrow.DownloadManager.Listener;
import com.bellerix.q13052203.utils.MyApplication;

public class AdapterDownloadListener implements Listener {
    private Context context;
    private BaseAdapter adapter;

    public AdapterDownloadListener(Context context, BaseAdapter adapter)
    {
        this.context = context;
        this.adapter = adapter;
    }

    public void onAllDone() {
    }

    /**
     * The adapter may be null and is checked, but the toast uses the context without a check, so
     * the context must not be null.
     */
    public void onError(String key) {
        Toast.makeText(context, MyApplication.getResourceId("string", "easygame_download_again"), Toast.LENGTH_LONG).show();
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onPause(String key, long position) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onFinish(String key) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onProgress(String key, int progress, long position) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    public void onStart(String key) {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }
}
