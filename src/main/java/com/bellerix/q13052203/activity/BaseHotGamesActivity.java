/*
 * Shows a scrolling list of game applications fetched in pages from EasyPlayService. The list
 * fetched depends on what getRankType, getListId and getSupplierId return. With their default
 * values the rank type is -1, and every load reports failure. Loads start on creation and again
 * whenever a scroll stops with the last row visible; the loading flag keeps a second load from
 * starting while one is running. loadApps reads the list parameters and the paging window on the
 * main thread, then fetches on a worker thread. The worker posts msgLoaded or msgFailed to the
 * handler, which appends the page through LoadMoreHelper or shows the retry state. While the
 * screen is resumed, download progress is routed to the adapter.
 */
package com.bellerix.q13052203.activity;

import android.app.ListActivity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerix.q13052203.R;
import com.bellerix.q13052203.adapter.AppListAdapter;
import com.bellerix.q13052203.arrow.AdapterDownloadListener;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.GameDetailLauncher;
import com.bellerix.q13052203.utils.LoadMoreHelper;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.NetworkUtil;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class BaseHotGamesActivity extends ListActivity {
	
	/**
	 * The same list instance is handed to the adapter and to LoadMoreHelper, so rows appended by
	 * the loader appear in the adapter and are indexed by onListItemClick.
	 */
	private List<Application> apps = new ArrayList<Application>();
	private String supplierId = null;
	private int rankType = -1;
	private int rankId = -1;
	
	private final int msgLoaded = 1;
	private final int msgFailed = 2;
	
	private ListView listView = null;
	/**
	 * The worker thread assigns the fetched page here, and the handler reads it only after a
	 * msgLoaded message.
	 */
	private List<Application> pendingApps = new ArrayList<Application>();
	private AnimationDrawable loadingAnimation = null;
	private RelativeLayout loadingLayout;
	private ImageView loadingIcon;
	private TextView loadingText;
	/**
	 * Set to true before each loadApps call and cleared when a page is appended or the network is
	 * missing, so repeated scroll events at the bottom start one fetch.
	 */
	private boolean loading = false;
	
	private AppListAdapter adapter = null;
	private LoadMoreHelper loader;
	
	/**
	 * Created while the activity is constructed on the main thread, so worker messages are handled
	 * where the views can be touched.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == msgLoaded) {
				loadingLayout.setVisibility(View.GONE);
				loader.appendData(pendingApps);
				loading = false;
			}
			else if (msg.what == msgFailed) {
				// On failure the panel stays visible, but the animated icon is replaced by a
				// static one and the retry text.
				loadingLayout.setVisibility(View.VISIBLE);
				loadingIcon.setBackgroundResource(R.drawable.pay_dialog_info);
				loadingText.setText(R.string.easygame_query_retry);
			}
		}
	};
	
	public int getListId() {
		return -1;
	}
	
	public String getSupplierId() {
		return null;
	}
	
	public int getRankType() {
		return -1;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		setContentView(R.layout.lay2);
		loadingLayout = (RelativeLayout)findViewById(R.id.easygame_loading);
		loadingIcon = (ImageView)findViewById(R.id.easygame_loading_iv);
		loadingText = (TextView)findViewById(R.id.easygame_loading_tv);
		// The layout must give the loading icon an AnimationDrawable background, or this cast
		// throws.
		loadingAnimation = (AnimationDrawable)loadingIcon.getBackground();
		this.listView = getListView();
		this.listView.setSelector(MyApplication.getResourceId("drawable", "easygame_listitem_bg"));
		this.listView.setCacheColorHint(0);
		this.listView.setDivider(null);
		this.listView.setLayoutAnimation(new LayoutAnimationController(AnimationUtils.loadAnimation(this, R.anim.easygame_list_anim)));
		this.adapter = new AppListAdapter(this, this.listView, apps);
		this.loader = new LoadMoreHelper(this, this.listView, adapter, apps);
		this.listView.setAdapter(adapter);
		// Only onScrollStateChanged acts: a scroll that stops or starts with the last adapter row
		// visible asks for the next page.
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!loading) {
						loading = true;
						loadApps(true);
					}
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		loading = true;
		loadApps(true);
	}

	/**
	 * The animation is started here rather than in onCreate, because it may not run before the
	 * window is attached and focused.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			if (loadingAnimation != null) {
				loadingAnimation.start();
			}
		}
	}
	
	public void onPause() {
		MultiArrowService.setDownloadListener(null);
		super.onPause();
	}
	
	protected void onResume() {
		// Progress updates reach the adapter only while this screen is resumed (in MainActivity:
		// while it is the page on screen); onPause and onDestroy clear the listener.
		MultiArrowService.setDownloadListener(new AdapterDownloadListener(this, adapter));
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		super.onResume();
	}
	
	protected void onDestroy() {
		MultiArrowService.setDownloadListener(null);
		super.onDestroy();
	}
	
	private void loadApps(boolean useLoadingDialog) {
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplication(), MyApplication.getResourceId("string", "easygame_query_retry"), Toast.LENGTH_LONG).show();
			// No load runs, so scrolling may ask again once the network is back.
			loading = false;
			return;
		}
		// These values are read before the thread starts, so the worker uses one consistent set
		// for the whole request.
		this.supplierId = getSupplierId();
		this.rankType = getRankType();
		this.rankId = getListId();
		// The loader's count is used as the starting offset of the next page, and its page size as
		// the number of rows asked for.
		final int count = loader.getCount();
		final int pageSize = loader.getPageSize();
		new Thread() {
			public void run() {
				try {
					EasyPlayService playService = EasyPlayService.getEasyPlayService();
					// Rank types 1 to 5 each pick a service call; any other value falls to the
					// default branch and ends as msgFailed.
					switch (rankType) {
					case 1:
						pendingApps = playService.getTopListDIYListById(rankId, count, pageSize);
						break;
					case 2:
						pendingApps = playService.getWeekTopNListById(rankId, count, pageSize);
						break;
					case 3:
						pendingApps = playService.getTotalTopNListById(rankId, count, pageSize);
						break;
					case 4:
						// Supplier lists take no offset and come whole with the first load, so a
						// scroll-triggered load adds nothing.
						pendingApps = count == 0 ? playService.getSupplierApps(Integer.parseInt(supplierId)) : new ArrayList<Application>();
						break;
					case 5:
						pendingApps = playService.getHotestApps(count, pageSize);
						break;
					default:
						// A null result is reported as a failure, not as an empty page.
						pendingApps = null;
						break;
					}	
					if (pendingApps != null) {
						Message msg = new Message();
						msg.what = msgLoaded;
						handler.sendMessage(msg);
					}
					else {
						Message msg = new Message();
						msg.what = msgFailed;
						handler.sendMessage(msg);	
					}
				} catch (Exception e) {
					e.printStackTrace();
					Message msg = new Message();
					msg.what = msgFailed;
					handler.sendMessage(msg);						
				}	
			}
		}.start();
	}
	
	/**
	 * The click position indexes apps directly, which assumes the list has no header rows.
	 */
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		super.onListItemClick(listView, view, position, id);
		Application app = apps.get(position);
		new GameDetailLauncher(this).launchDetail(app);
	}
	
	public void setSelection(int position) {
		super.setSelection(position);
	}
	
}
