package com.bellerix.q13052203.game.utils;

import android.content.Context;
import android.os.AsyncTask;

public class CheckUpdateTask extends AsyncTask
{
  protected Boolean checkUpdate(Context... paramArrayOfContext)
  {
    Context localContext = paramArrayOfContext[0];
    UpdateChecker localUpdateChecker = UpdateChecker.getInstance();
    if (localUpdateChecker.check(localContext))
      return Boolean.valueOf(true);
    return Boolean.valueOf(false);
  }

  @Override
  protected Object doInBackground(Object... paramArrayOfObject){
	  return checkUpdate((Context) paramArrayOfObject[0]);
  }
}
