/*
 * Turns groups of up to four advertisements into list rows, each row holding four image slots
 * inside one container. getView shows or hides each slot from the ad's isDisplay flag and picks
 * default backgrounds from which slots are visible. It then loads each visible ad's image through
 * MultiArrowService's helper and attaches a click listener that branches on the ad type. Type 2
 * shows a loading dialog and asks AppDataLoader for the application; the handler closes that
 * dialog on message 1008 and launches the detail screen for the Application it carries.
 */
package com.bellerix.q13052203.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bellerix.q13052203.R;
import com.bellerix.q13052203.activity.GameColumeActivity;
import com.bellerix.q13052203.activity.TopReplaceActivity;
import com.bellerix.q13052203.activity.VendorReplaceActivity;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.parser.Advertisement;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.GameDetailLauncher;
import com.bellerix.q13052203.utils.ImageLoader;
import com.bellerix.q13052203.utils.LoadingDialogHelper;
import com.bellerix.q13052203.utils.AppDataLoader;
import com.vee.easyplay.bean.rom.Application;

import java.util.ArrayList;
import java.util.List;

public class AdvertisementAdapter extends BaseAdapter{
	private LoadingDialogHelper loadingDialog;
	/**
	 * One inner list per row; index i of an inner list belongs to slot ad(i+1).
	 */
	private List<List<Advertisement>> ads;
	/**
	 * Used to find a slot by its URL tag when an image finishes loading, because the row may have
	 * been rebound since.
	 */
	private ListView listView;
	private Context context;
	/**
	 * Message 1008 must carry an Application in obj and assumes a type-2 click has already set
	 * loadingDialog; other message codes are ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1008:
				loadingDialog.dismissDialog();
				Application application=(Application) msg.obj;
				new GameDetailLauncher(context).launchDetail(application);
				break;
			}
		}
	};
	
	public AdvertisementAdapter(Context context, List<List<Advertisement>> ads,ListView listView) {
		this.context=context;
		this.ads=ads;
		this.listView=listView;
	}
	
	/**
	 * Replaces only the reference; the list redraws after notifyDataSetChanged is called on this
	 * adapter.
	 */
	public void setAds(List<List<Advertisement>> ads){
		this.ads=ads;
	}
	
	@Override
	public int getCount() {
		// A null list yields zero rows.
		return ads!=null?ads.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Item lookups return null and ids return 0, so clicks are handled per slot by the
		// listeners set in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AdViewHolder holder;
		if(convertView == null){
			holder=new AdViewHolder();
			convertView=View.inflate(context, R.layout.easygame_adlayout, null);
			holder.ad1=(ImageView) convertView.findViewById(R.id.ad_1);
			holder.ad2=(ImageView) convertView.findViewById(R.id.ad_2);
			holder.ad3=(ImageView) convertView.findViewById(R.id.ad_3);
			holder.ad4=(ImageView) convertView.findViewById(R.id.ad_4);
			holder.adContainer=(LinearLayout) convertView.findViewById(R.id.ad_ll);
			convertView.setTag(holder);
		}else {
			holder=(AdViewHolder) convertView.getTag();
		}
		// Slot i in this list pairs with ad i in the group; a group of more than four ads throws
		// IndexOutOfBoundsException at imgs.get(i).
		final List<ImageView> imgs=new ArrayList<ImageView>();
		imgs.add(holder.ad1);
		imgs.add(holder.ad2);
		imgs.add(holder.ad3);
		imgs.add(holder.ad4);
		final List<Advertisement> group=ads.get(position);
		// visibleIndexSum sums the indexes of the visible ads and hiddenCount counts the hidden ones. For
		// example, visible 0 and 2 gives 2; 0,1,2 gives 3; 0,2,3 gives 5; all four gives 6.
		int hiddenCount=0;
		int visibleIndexSum=0;
		// Reset on every bind because a recycled row may have had its container hidden.
		holder.adContainer.setVisibility(View.VISIBLE);
		for(int i=0;i<group.size();i++){
			if(group.get(i).isDisplay){
				visibleIndexSum=visibleIndexSum+i;
				imgs.get(i).setVisibility(View.VISIBLE);
			}else{
				imgs.get(i).setVisibility(View.GONE);
				hiddenCount++;
			}
		}
		// The sum of the visible slot indexes selects the default backgrounds
		if(visibleIndexSum==0){
			// A sum of 0 means slot 0 alone or no slot is visible; only slot 0 gets a background
			// then.
			imgs.get(0).setBackgroundResource(R.drawable.easygame_defaultbg);
		}else if(visibleIndexSum==2){
			imgs.get(0).setBackgroundResource(R.drawable.easygame_defaultbg1);
			imgs.get(2).setBackgroundResource(R.drawable.easygame_defaultbg1);
		}else if(visibleIndexSum==3){
			imgs.get(0).setBackgroundResource(R.drawable.easygame_defaultbg2);
			imgs.get(1).setBackgroundResource(R.drawable.easygame_defaultbg2);
			imgs.get(2).setBackgroundResource(R.drawable.easygame_defaultbg1);
		}else if(visibleIndexSum==5){
			imgs.get(0).setBackgroundResource(R.drawable.easygame_defaultbg1);
			imgs.get(2).setBackgroundResource(R.drawable.easygame_defaultbg2);
			imgs.get(3).setBackgroundResource(R.drawable.easygame_defaultbg2);
		}else if(visibleIndexSum==6){
			imgs.get(0).setBackgroundResource(R.drawable.easygame_defaultbg2);
			imgs.get(1).setBackgroundResource(R.drawable.easygame_defaultbg2);
			imgs.get(2).setBackgroundResource(R.drawable.easygame_defaultbg2);
			imgs.get(3).setBackgroundResource(R.drawable.easygame_defaultbg2);
		}
		// Sums not handled above, such as 1 for slots 0 and 1, set no backgrounds. This second
		// pass gives each visible slot its image and click listener.
		for(int i=0;i<group.size();i++){
			if(group.get(i).isDisplay){
				String imgUrl=group.get(i).getImgUrl();
				try{
					// The tag is set before loading so the callback's findViewWithTag can locate
					// this slot.
					imgs.get(i).setTag(imgUrl);
					Drawable cache=MultiArrowService.getHelper().loadDrawable(imgs.get(i), imgUrl, new ImageLoader.ImageLoadCallback() {
						@Override
						public void onImageLoaded(ImageView imageView, Drawable drawable,
								String url) {
							// The loaded image is applied as the background, replacing the default
							// background chosen above.
							ImageView adsView=(ImageView) listView.findViewWithTag(url);
							if(adsView!=null&&drawable!=null)
								adsView.setBackgroundDrawable(drawable);
						}
					});
					// A cached drawable is applied at once; otherwise the default background stays
					// until the callback runs.
					if(cache!=null){
						imgs.get(i).setBackgroundDrawable(cache);
					}
					// The index is copied into a final local so the listener reads this slot's ad
					// from the group bound in this call.
					final int index=i;
					imgs.get(i).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							Advertisement advertisement = group.get(index);
							switch(advertisement.getType()){
								// Each click replaces the shared loadingDialog field, which the
								// handler dismisses on 1008.
								case 2:
									int playId = advertisement.getId();
									loadingDialog=new LoadingDialogHelper(context);
									loadingDialog.showMessage(MyApplication.getResourceId("string", "easygame_loading"));
									new AppDataLoader(context).loadApplication(playId, handler);
									break;
								case 3:
									MyApplication.getInstance().showInstallDialog(context,context.getResources().getString(R.string.easygame_install_type));
									break;
								case 4:
									intent.setClass(context, GameColumeActivity.class);
									intent.putExtra("GameType", advertisement.getTitle());
									intent.putExtra("GameId", advertisement.getId());
									context.startActivity(intent);
									break;
								case 5:
									intent.setClass(context, VendorReplaceActivity.class);
									intent.putExtra("GameId", advertisement.getId());
									intent.putExtra("GameType", advertisement.getTitle());
									context.startActivity(intent);
									break;
								case 6:
									MyApplication.getInstance().showInstallDialog(context, context.getResources().getString(R.string.easygame_install_news));
									break;
								// Types 7, 8 and 9 all open TopReplaceActivity, differing in the
								// GameType extra and the title; type 9 also passes the ad id as
								// diyid.
								case 7:
									intent.setClass(context, TopReplaceActivity.class);
									intent.putExtra("GameType", 0);
									intent.putExtra("GameTitle",context.getResources().getString(MyApplication.getResourceId("string", "easygame_lastestgame")));
									context.startActivity(intent);
									break;
								case 8:
									intent.setClass(context, TopReplaceActivity.class);
									intent.putExtra("GameType", 1);
									intent.putExtra("GameTitle",context.getResources().getString(MyApplication.getResourceId("string", "easygame_topgame")));
									context.startActivity(intent);
									break;
								case 9:
									intent.setClass(context, TopReplaceActivity.class);
									intent.putExtra("GameType", -4);
									intent.putExtra("GameTitle", advertisement.getTitle());
									intent.putExtra("diyid", advertisement.getId());
									context.startActivity(intent);
									break;
								// Unlisted types do nothing.
								default:
									break;
							}
						}
					});
				}catch (Exception e) {
					// A failure in one slot is printed and the loop moves on to the next slot.
					e.printStackTrace();
				}
			}
			// hiddenCount is already final from the first loop, so this check gives the same
			// result on every pass; for example, only slot 0 visible gives hiddenCount 3 and hides
			// the whole container.
			if(hiddenCount>=3){
				holder.adContainer.setVisibility(View.GONE);
			}
		}
		return convertView;
	}
	
	private final class AdViewHolder {
		private LinearLayout adContainer;
	    private ImageView ad1;
	    private ImageView ad2;
	    private ImageView ad3;
	    private ImageView ad4;
	}
}
