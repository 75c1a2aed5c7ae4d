/*
 * Shows a list of game categories fetched from EasyPlayService on a background thread. onCreate
 * styles the ListView and calls loadAppTypes, which checks the network first. A worker thread then
 * copies each AppType into an AppTypeItem in appTypes and posts msgLoaded to the handler. The
 * handler runs on the main thread and installs a GameTypeAdapter, whose rows show the category
 * name, its app count and an icon loaded through MultiArrowService's helper. Tapping a row starts
 * GameColumeActivity with that category's name, id and large icon URL.
 */
package com.bellerix.q13052203;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerix.q13052203.activity.GameColumeActivity;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.ImageLoader;
import com.bellerix.q13052203.utils.NetworkUtil;
import com.vee.easyplay.bean.rom.AppType;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MainTab3Activity extends ListActivity implements AdapterView.OnItemClickListener{
	/**
	 * Static, so it is shared by every instance; getView overwrites it for each row it binds and
	 * reads it back within that same call.
	 */
	private static String currentIconUrl=null;
	/**
	 * Filled by the worker thread in server order and read by the adapter and onItemClick, so a
	 * list position is also an index into this list.
	 */
	private List<AppTypeItem> appTypes= new ArrayList<AppTypeItem>();
	private String listType = null;
	private final int msgLoaded = 0x01;
	private final int msgFailed = 0x02;
	private ListView listView=null;
	private GameTypeAdapter adapter=null;
	/**
	 * Built during activity construction, so its messages are handled on the main thread; only
	 * msgLoaded has an effect here, creating the adapter once the list is complete.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==msgLoaded){
				adapter = new GameTypeAdapter(MainTab3Activity.this);
				setListAdapter(adapter);
			}
		}
	};
	@Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // The selector drawable is looked up by name through MyApplication, the cache colour hint
       // is fully transparent, and the layout animation plays when the adapter is set.
       listView=getListView();
       Resources resources = this.getResources();
       Integer resid_bg=MyApplication.getResourceId("drawable", "easygame_listitem_bg");
       Drawable bg=resources.getDrawable(resid_bg.intValue());
       listView.setSelector(bg);
       listView.setCacheColorHint(0x00000000);
       listView.setDivider(null);
       Animation animation = AnimationUtils.loadAnimation(MainTab3Activity.this, R.anim.easygame_list_anim);
       LayoutAnimationController controller = new LayoutAnimationController(animation);
       listView.setLayoutAnimation(controller);
       listView.setOnItemClickListener(this);
       // "lanmu" does not end with "bangdan", so this call fetches the recommended type list
       // rather than the full type list.
       loadAppTypes("lanmu");
	}
	/**
	 * With no network it shows a retry toast and returns without starting the thread. Otherwise
	 * the argument is stored in the listType field, which the worker thread reads to choose the
	 * service call.
	 */
	private void loadAppTypes(String listType){
		if(!NetworkUtil.isNetworkAvailable(getApplicationContext())){
			Toast.makeText(getApplication(), MyApplication.getResourceId("string", "easygame_query_retry"), Toast.LENGTH_LONG).show();
			return;
		}
		this.listType=listType;
		new Thread(){
			public void run() {
				List<AppType> tmpList;
				try {
					EasyPlayService easyPlayService = EasyPlayService.getEasyPlayService();
					if(MainTab3Activity.this.listType.endsWith("bangdan")){
						tmpList= easyPlayService.getAppTypeList();
					}else{
						tmpList= easyPlayService.getRecommendTypeList();
					}
					if(tmpList!=null){
						Iterator<AppType> iterator = tmpList.iterator();
						// Pre-allocates one item per AppType and then fills them in iterator
						// order, appending each to appTypes.
						AppTypeItem item[] = new AppTypeItem[tmpList.size()];
						for(int i=0;i<item.length;i++){
							item[i] = new AppTypeItem();
						}
						int i=0;
						while(iterator.hasNext()){
							AppType tmp = iterator.next();
							item[i].id=tmp.getId();
							item[i].typeName=tmp.getTypeName();
							// Both icon names are appended to a fixed picture-server prefix to
							// form full URLs.
							item[i].listIconUrl="http://pictures.example/EasyPlay/pic1.5/"+tmp.getListIcon();
							item[i].bigIconUrl="http://pictures.example/EasyPlay/pic1.5/"+tmp.getBigIcon();
							item[i].appNum=tmp.getAppNum();
							appTypes.add(item[i]);
							i++;
						}
						// Sent only after every item has been appended, so the adapter created by
						// the handler sees the whole list.
						Message message = new Message();
						message.what=msgLoaded;
						handler.sendMessage(message);
					}else{
						Message message = new Message();
						message.what=msgFailed;
						handler.sendMessage(message);
					}
				}catch (Exception e) {
						e.printStackTrace();
						Message message = new Message();
						message.what=msgFailed;
						handler.sendMessage(message);
				}
			}
		}.start();
	}
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
	}
	
	public void setSelection(int position) {
		super.setSelection(position);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, with repeat count 0, is consumed, so Back does not close this
		// activity; repeated key events still reach super.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() ==0) {
		      return true;
		     }
		     return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes appTypes directly, and the large icon URL is passed on as GameIcon.
		Intent intent = new Intent();
		intent.setClass(this, GameColumeActivity.class);
		intent.putExtra("GameType", appTypes.get(position).typeName);
		intent.putExtra("GameId", appTypes.get(position).id);
		intent.putExtra("GameIcon", appTypes.get(position).bigIconUrl);
		startActivity(intent);
	}

	public final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView count;
		public ImageView arrow;
    }
	/**
	 * Row ids are the positions themselves, and every row reads from the enclosing activity's
	 * appTypes.
	 */
	public class GameTypeAdapter extends BaseAdapter{
		private LayoutInflater inflater;
		public GameTypeAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
        @Override
		public int getCount() {
			return appTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return appTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view; the holder stored in the
			// tag saves the findViewById calls on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.easygame_top_list_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.easygame_item_img);
				holder.title = (TextView) convertView.findViewById(R.id.easygame_item_title);
				holder.count = (TextView) convertView.findViewById(R.id.easygame_item_count);
				holder.arrow = (ImageView) convertView.findViewById(R.id.easygame_item_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title.setText(appTypes.get(position).typeName);
			// The count text comes from the easygame_item_count format string filled with appNum.
			holder.count.setText(String.format(MainTab3Activity.this.getResources().getString(R.string.easygame_item_count), appTypes.get(position).appNum));
			currentIconUrl=appTypes.get(position).listIconUrl;
			// Tagging the icon with its URL lets the load callback find the right view with
			// findViewWithTag after scrolling.
			holder.icon.setTag(currentIconUrl);
			// Marking the title as selected lets a marquee-style TextView scroll its text.
			holder.title.setSelected(true);
			Drawable catchImage=MultiArrowService.getHelper().loadDrawable(holder.icon, currentIconUrl, new ImageLoader.ImageLoadCallback() {
				@Override
				public void onImageLoaded(ImageView imageView, Drawable imageDrawable,
						String imageUrl) {
					// The row may have been recycled, so look the view up by its url tag
					ImageView iconView=(ImageView) listView.findViewWithTag(imageUrl);
					if(iconView!=null&&imageDrawable!=null){
						iconView.setImageDrawable(imageDrawable);
					}
				}
			});
			// A cached drawable is shown at once; otherwise a placeholder is shown until the
			// callback sets the loaded image.
			if(catchImage!=null){
				holder.icon.setImageDrawable(catchImage);
			}else{
				holder.icon.setImageResource(MyApplication.getResourceId("drawable", "easygame_by_bd"));
			}
			return convertView;
		}
	}
	/**
	 * Plain per-category record; the URLs already include the server prefix.
	 */
	public class AppTypeItem{
		Integer id;
		String typeName;
		String listIconUrl;
		String bigIconUrl;
		Integer appNum;
	}
}
