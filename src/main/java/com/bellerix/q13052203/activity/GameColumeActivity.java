/*
 * Shows one recommended column, chosen by the GameId and GameType intent extras, as a title, a
 * banner image with a description, and a paged list of apps. loadColumn asks AppDataLoader for the
 * next page, using LoadMoreHelper's count and page size as the offset and length. The reply comes
 * back to the handler as message 1009 carrying a Recommend. The handler appends that page, clears
 * the loading flag and refreshes the banner and description. The first load shows a loading
 * dialog; later loads start when a scroll leaves the last row visible. The handler dismisses the
 * dialog for every message.
 */
package com.bellerix.q13052203.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellerix.q13052203.adapter.AppListAdapter;
import com.bellerix.q13052203.arrow.AdapterDownloadListener;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.AppDataLoader;
import com.bellerix.q13052203.utils.GameDetailLauncher;
import com.bellerix.q13052203.utils.ImageLoader;
import com.bellerix.q13052203.utils.LoadMoreHelper;
import com.bellerix.q13052203.utils.LoadingDialogHelper;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.widget.MainTitle;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.bean.rom.Recommend;

import java.util.ArrayList;
import java.util.List;

public class GameColumeActivity extends Activity {
	
	private List<Application> apps = new ArrayList<Application>();
	private MainTitle title;
	private String gameType;
	private View root;
	private ListView listView = null;
	private ImageView bigIcon;
	private boolean loading = false;
	private Context context;
	private LoadingDialogHelper loadingView;
	private AppListAdapter adapter = null;
	/**
	 * Holds the most recently received page, which the handler replaces on each reply.
	 */
	private List<Application> recommendApps = new ArrayList<Application>();
	private AppDataLoader displayInfo;
	private LoadMoreHelper appLoader;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1009:
				Recommend re = (Recommend)msg.obj;
				// The page is appended through the loader, so apps, which the adapter shares,
				// grows by these rows.
				recommendApps = re.getApps();
				appLoader.appendData(recommendApps);
				loading = false;
				// The banner and description are refreshed from the reply only when the loader
				// reports more data.
				if (appLoader.hasMoreData()) {
					String bigIconUrl = "http://images.example/pic1.5/" + re.getBigIcon();
					loadImage(bigIcon, bigIconUrl);
					TextView next_content = (TextView)root.findViewById(MyApplication.getResourceId("id", "easygame_mainnext_content"));
					next_content.setText(re.getDescription());
				}
				break;
			default:
				break;
			}
			// Dismissed for any message code, so an unrecognised reply still clears the dialog.
			loadingView.dismissDialog();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.rClassPrefix = this.getPackageName() + ".R";
		root = View.inflate(GameColumeActivity.this, MyApplication.getResourceId("layout", "easygame_commend_colume"), null);
		setContentView(root);
		this.context = this;
		Intent intent = getIntent();
		// A missing extra gives -1, which is still passed on to every loadColumn call.
		final int gameId = intent.getIntExtra("GameId", -1);
		gameType = intent.getStringExtra("GameType");
		title = (MainTitle)this.findViewById(MyApplication.getResourceId("id", "maintitle"));
		listView = (ListView)root.findViewById(MyApplication.getResourceId("id", "easygame_list"));

		 listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         	
			// A scroll state change with the last row visible requests the next page, unless a
			// load is already pending.
			public void onScrollStateChanged(AbsListView view, int scrollState) { 
	            if (view.getLastVisiblePosition() == view.getCount() - 1) {
	            	if (!loading) {
	            		loading = true;
		    			loadColumn(gameId, true);
	            	}
	            }
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
					
			}
         	
        });
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position indexes the shared apps list, which assumes the list has
					// no header rows.
					Application app = apps.get(position);
					new GameDetailLauncher(GameColumeActivity.this).launchDetail(app);
			}		
		});
		TextView next_title = (TextView)root.findViewById(MyApplication.getResourceId("id", "easygame_recom_name"));
		next_title.setText(gameType);
		bigIcon = (ImageView)root.findViewById(MyApplication.getResourceId("id", "easygame_mainnext_icon"));
	    loadingView = new LoadingDialogHelper(this);
		displayInfo = new AppDataLoader(context);
		adapter = new AppListAdapter(this, listView, apps);
		appLoader = new LoadMoreHelper(context, listView, adapter, apps);
		listView.setAdapter(adapter);
		// The first load passes false so that the loading dialog is shown.
		loadColumn(gameId, false);
	}
    
    private void loadColumn(int gameId, boolean isNext) {
    	if (!isNext) {
    		loadingView.showMessage(MyApplication.getResourceId("string", "easygame_loading"));
    	}
    	int index = appLoader.getCount();
    	int count = appLoader.getPageSize();
    	displayInfo.loadRecommend(gameId, handler, index, count);
    }
    
    protected void onResume() { 
    	if (adapter != null) {
    		adapter.notifyDataSetChanged();
    	}
    	// Registered on resume and cleared in onPause, so progress reaches this adapter only while
    	// the screen is in front.
    	MultiArrowService.setDownloadListener(new AdapterDownloadListener(context, adapter));
    	super.onResume();
    }
    
	protected void onPause() {
		MultiArrowService.setDownloadListener(null);
		super.onPause(); 
	} 
	
	void loadImage(ImageView imgIcon, String iconUrl) {
		// Uses the URL's file name without extension as a drawable name; for example
		// ".../pic1.5/abc.png" looks for drawable "abc"; a file name with no dot is taken whole.
		int nameEnd = iconUrl.lastIndexOf(".") > iconUrl.lastIndexOf("/") ? iconUrl.lastIndexOf(".") : iconUrl.length();
		String sourceIconName = iconUrl.substring(iconUrl.lastIndexOf("/")+1, nameEnd);
		int id = context.getResources().getIdentifier(sourceIconName, "drawable", context.getPackageName());

		// An identifier of 0 means no bundled drawable has that name, so the image is fetched by
		// URL instead.
		if (id != 0) {
			imgIcon.setBackgroundResource(id);
		} else {
			try {
				// The URL tag lets the callback find this ImageView later through
				// root.findViewWithTag.
				imgIcon.setTag(iconUrl);
				Drawable d = MultiArrowService.getHelper().loadDrawable(imgIcon, iconUrl, new ImageLoader.ImageLoadCallback() {
					@Override
					public void onImageLoaded(ImageView icon, Drawable drawable, String iconUrl) {
						ImageView imageView = (ImageView)root.findViewWithTag(iconUrl);
					    if (null != imageView && drawable != null) {
					    	imageView.setBackgroundDrawable(drawable);							
					    } 
					}
				});
				// A non-null return is applied at once; otherwise the image is set by the callback
				// when it arrives.
				if (null != d) {
					imgIcon.setBackgroundDrawable(d);
				} 
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
