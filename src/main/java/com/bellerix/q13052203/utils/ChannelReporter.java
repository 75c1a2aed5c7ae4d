/*
 * Sends statistics to a fixed endpoint and schedules repeated reports. report sends one GET with a
 * gameid parameter on a new background thread, ignores the response and prints any failure. start
 * registers a repeating alarm that broadcasts to AlermReceiver once a day, and stop cancels it.
 * start and stop build equal PendingIntents, which is what lets cancel find the alarm that start
 * set.
 */
package com.bellerix.q13052203.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.bellerix.q13052203.http.HttpRequester;
import com.bellerix.q13052203.receiver.AlermReceiver;

import java.util.ArrayList;

import org.apache.http.message.BasicNameValuePair;

/**
 * 上报渠道和安装统计；start() 设置定时上报
 */
public class ChannelReporter {
    public static final String REPORT_URL = "http://203.0.113.10/userstatnew/adduserstat.php";
    /**
     * One day in milliseconds, used both as the delay before the first alarm and as the repeat
     * period.
     */
    private static final long INTERVAL = AlarmManager.INTERVAL_DAY;
    private Context context;

    public ChannelReporter(Context context) {
        this.context = context;
    }

    public void report(final String id) {
        // report returns at once and the request runs on this thread, so callers never block on
        // the network and never see its result.
        new Thread() {
            public void run() {
                ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
                params.add(new BasicNameValuePair("gameid", id));
                try {
                    new HttpRequester().request(REPORT_URL, params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void start() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME counts time since boot and does not wake the device, so the first
        // broadcast comes one day after start, or later if the device is asleep then.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + INTERVAL,
                INTERVAL, alarmIntent());
    }

    public void stop() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent());
    }

    private PendingIntent alarmIntent() {
        Intent intent = new Intent(context, AlermReceiver.class);
        // Request code 0 and an intent that names only the receiver class make every call return
        // an equal PendingIntent. FLAG_IMMUTABLE is required for PendingIntents on newer API
        // levels.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }
}
