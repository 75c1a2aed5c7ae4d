/*
 * On every broadcast, reports GameConstants.applicationId through a ChannelReporter built from the
 * receiving context; the context field only holds that call's context.
 */
package com.bellerix.q13052203.game.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bellerix.q13052203.game.GameConstants;
import com.bellerix.q13052203.utils.ChannelReporter;

public class RecordReceiver extends BroadcastReceiver
{
  private Context context = null;

  @Override
  public void onReceive(Context context, Intent intent)
  {
    this.context = context;
    new ChannelReporter(this.context).report(GameConstants.applicationId);
  }
}
