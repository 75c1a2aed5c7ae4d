/*
 * Runs UpdateChecker.check off the main thread, taking the Context as the first execute argument
 * and yielding Boolean true only when the server list was fetched and every entry was newer.
 */
package com.bellerix.q13052203.game.utils;

import android.content.Context;
import android.os.AsyncTask;

public class CheckUpdateTask extends AsyncTask
{
  protected Boolean checkUpdate(Context... contexts)
  {
    if (UpdateChecker.getInstance().check(contexts[0]))
      return Boolean.valueOf(true);
    return Boolean.valueOf(false);
  }

  @Override
  protected Object doInBackground(Object... params){
	  return checkUpdate((Context) params[0]);
  }
}
