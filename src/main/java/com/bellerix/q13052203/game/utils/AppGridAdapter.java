package com.bellerix.q13052203.game.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bellerix.q13052203.R;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.ImageLoader;
import com.vee.easyplay.bean.rom.Application;

import java.util.List;

public class AppGridAdapter extends BaseAdapter
{
  private List<Application> apps;
  private Context context;
  private GridView gridView;

  public AppGridAdapter(Context paramContext, List<Application> paramList, GridView paramGridView)
  {
    this.context = paramContext;
    this.apps = paramList;
    this.gridView = paramGridView;
  }

  @Override
  public int getCount()
  {
    return this.apps.size();
  }

  @Override
  public Object getItem(int paramInt)
  {
    return Integer.valueOf(paramInt);
  }

  @Override
  public long getItemId(int paramInt)
  {
    return paramInt;
  }

  @Override
  public View getView(int position, View paramView, ViewGroup paramViewGroup)
  {
    View localView = paramView;
    ViewHolder localViewHolder2;
    if (localView == null)
    {
      localView = LayoutInflater.from(this.context).inflate(R.layout.top_desk_item, null);
      localView.setLayoutParams(new AbsListView.LayoutParams(-2, -2));
      localViewHolder2 = new ViewHolder();
      localViewHolder2.icon = (ImageView)localView.findViewById(R.id.easygame_mygame_item_iv);
      localViewHolder2.title = (TextView)localView.findViewById(R.id.easygame_mygame_item_tv);
      localView.setTag(localViewHolder2);
    }
    else
    {
      localViewHolder2 = (ViewHolder)localView.getTag();
    }
    Application localObject = this.apps.get(position);
    String str3;
    if (localObject != null)
    {
      localViewHolder2.title.setText(localObject.getAppName());
      str3 = new StringBuilder(String.valueOf("http://easyplay.gamecenter.example/EasyPlay/pic1.5/"))
          .append(localObject.getIcon()).toString();
    }
    else
    {
      str3 = "http://easyplay.gamecenter.example/EasyPlay/pic1.5/";
    }
    // the url tag lets the callback find the view once the image has loaded
    localViewHolder2.icon.setTag(str3);
    ImageLoader.ImageLoadCallback localImageLoadCallback = new ImageLoader.ImageLoadCallback()
    {
      @Override
      public void onImageLoaded(ImageView paramAnonymousImageView, Drawable paramAnonymousDrawable, String paramAnonymousString)
      {
        ImageView localImageView = (ImageView)AppGridAdapter.this.gridView.findViewWithTag(paramAnonymousString);
        if ((localImageView != null) && (paramAnonymousDrawable != null))
          localImageView.setImageDrawable(paramAnonymousDrawable);
      }
    };
    Drawable localDrawable3 = MultiArrowService.getHelper().loadDrawable(localViewHolder2.icon, str3, localImageLoadCallback);
    if (localDrawable3 != null)
    {
      localViewHolder2.icon.setImageDrawable(localDrawable3);
    }
    else
    {
      localViewHolder2.icon.setImageResource(R.drawable.easygame_by_bd);
    }
    return localView;
  }

  public void setApps(List<Application> paramList)
  {
    this.apps = paramList;
  }

  class ViewHolder
  {
    ImageView icon;
    TextView title;

    ViewHolder()
    {
    }
  }
}
