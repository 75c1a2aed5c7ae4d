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

  public CommentLoader(Context paramContext)
  {
    this.context = paramContext;
  }

  public void loadComments(final Integer paramInteger, final Handler paramHandler)
  {
    Thread local1 = new Thread()
    {
      @Override
      public void run()
      {
        try
        {
          EasyPlayService localEasyPlayService = EasyPlayService.getEasyPlayService();
          List<Comment> appComment = localEasyPlayService.getAppComment(paramInteger);
          if (appComment != null)
          {
            Message localMessage = Message.obtain();
            localMessage.what = 601;
            localMessage.obj = appComment;
            paramHandler.sendMessage(localMessage);
            return;
          }
          paramHandler.sendEmptyMessage(1000);
          return;
        }
        catch (Exception localException)
        {
          localException.printStackTrace();
          paramHandler.sendEmptyMessage(1000);
        }
      }
    };
    local1.start();
  }
}
