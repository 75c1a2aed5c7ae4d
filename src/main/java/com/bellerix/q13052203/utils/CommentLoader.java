/*
 * Fetches an app's comments from EasyPlayService on a new thread and hands the result to the
 * caller's Handler, whose own thread receives the reply. Message 601 carries the comment list in
 * obj; 1000 signals a null list or any exception thrown by the service.
 */
package com.bellerix.q13052203.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.vee.easyplay.bean.rom.Comment;
import com.vee.easyplay.service.EasyPlayService;

import java.util.List;

public class CommentLoader
{
  private Context context;

  public CommentLoader(Context context)
  {
    this.context = context;
  }

  public void loadComments(final Integer appId, final Handler handler)
  {
    Thread loader = new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          EasyPlayService service = EasyPlayService.getEasyPlayService();
          List<Comment> appComment = service.getAppComment(appId);
          if (appComment != null)
          {
            Message msg = Message.obtain();
            msg.what = 601;
            msg.obj = appComment;
            handler.sendMessage(msg);
            return;
          }
          // A null list is reported the same way as a failure, so the handler cannot tell them
          // apart.
          handler.sendEmptyMessage(1000);
          return;
        }
        catch (Exception e)
        {
          e.printStackTrace();
          handler.sendEmptyMessage(1000);
        }
      }
    };
    loader.start();
  }
}
