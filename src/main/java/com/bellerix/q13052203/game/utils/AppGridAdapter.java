/*
 * Supplies grid cells that show each Application's name and an icon fetched from an image server.
 * getView reuses cells through a ViewHolder kept as the view tag, tags the icon view with its URL,
 * and asks MultiArrowService's helper for the drawable. A later callback looks the icon up in the
 * grid by that URL tag, so an image that arrives after its cell was reused for another app does
 * not land in the wrong cell.
 */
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

  public AppGridAdapter(Context context, List<Application> apps, GridView gridView)
  {
    this.context = context;
    this.apps = apps;
    this.gridView = gridView;
  }

  @Override
  public int getCount()
  {
    return this.apps.size();
  }

  @Override
  public Object getItem(int position)
  {
    // Returns the position itself, not the Application; callers wanting the item have to index the
    // list they passed in.
    return Integer.valueOf(position);
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    View view = convertView;
    ViewHolder holder;
    if (view == null)
    {
      view = LayoutInflater.from(this.context).inflate(R.layout.top_desk_item, null);
      view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
      holder = new ViewHolder();
      holder.icon = (ImageView)view.findViewById(R.id.easygame_mygame_item_iv);
      holder.title = (TextView)view.findViewById(R.id.easygame_mygame_item_tv);
      view.setTag(holder);
    }
    else
    {
      holder = (ViewHolder)view.getTag();
    }
    // A null entry keeps whatever title the reused cell last showed and asks for the bare folder
    // URL with no icon name.
    Application app = this.apps.get(position);
    String iconUrl;
    if (app != null)
    {
      holder.title.setText(app.getAppName());
      iconUrl = "http://easyplay.gamecenter.example/EasyPlay/pic1.5/" + app.getIcon();
    }
    else
    {
      iconUrl = "http://easyplay.gamecenter.example/EasyPlay/pic1.5/";
    }
    // the url tag lets the callback find the view once the image has loaded
    holder.icon.setTag(iconUrl);
    ImageLoader.ImageLoadCallback callback = new ImageLoader.ImageLoadCallback()
    {
      @Override
      public void onImageLoaded(ImageView imageView, Drawable drawable, String url)
      {
        ImageView iconView = (ImageView)AppGridAdapter.this.gridView.findViewWithTag(url);
        if ((iconView != null) && (drawable != null))
          iconView.setImageDrawable(drawable);
      }
    };
    // A drawable returned at once is shown directly; a null return shows the placeholder until the
    // callback above sets the loaded image.
    Drawable drawable = MultiArrowService.getHelper().loadDrawable(holder.icon, iconUrl, callback);
    if (drawable != null)
    {
      holder.icon.setImageDrawable(drawable);
    }
    else
    {
      holder.icon.setImageResource(R.drawable.easygame_by_bd);
    }
    return view;
  }

  /**
   * Only swaps the list that getCount and getView read; nothing here tells the grid to redraw.
   */
  public void setApps(List<Application> apps)
  {
    this.apps = apps;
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
