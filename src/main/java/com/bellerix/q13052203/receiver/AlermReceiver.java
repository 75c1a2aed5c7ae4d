/*
 * Reports MyApplication.channelId through a ChannelReporter whenever a broadcast arrives; the id
 * is whatever loadChannelId last stored, or the initial value.
 */
package com.bellerix.q13052203.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellerix.q13052203.utils.ChannelReporter;
import com.bellerix.q13052203.utils.MyApplication;

public class AlermReceiver extends BroadcastReceiver
{
  private Context context = null;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.context = context;
    new ChannelReporter(this.context).report(MyApplication.channelId);
  }
}
