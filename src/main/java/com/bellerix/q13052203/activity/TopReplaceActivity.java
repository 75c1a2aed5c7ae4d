/*
 * Paged list of apps whose source is picked by the "GameType" intent extra. Values -1 to -3 ask
 * AppDataLoader for famous-game lists 1 to 3, and -4 asks for a custom list by "diyid". Any other
 * value is fetched on a local thread: the latest top-N list for 0, the hottest apps otherwise. The
 * loader and the thread both report to the same handler, which appends the page through
 * LoadMoreHelper, clears loadingMore and dismisses the dialog. Reaching the last row asks for the
 * next page, with the pager's current count as the offset. Tapping a row opens that game's detail
 * screen.
 */
package com.bellerix.q13052203.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerix.q13052203.adapter.AppListAdapter;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.AppDataLoader;
import com.bellerix.q13052203.utils.GameDetailLauncher;
import com.bellerix.q13052203.utils.LoadingDialogHelper;
import com.bellerix.q13052203.utils.LoadMoreHelper;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.NetworkUtil;
import com.bellerix.q13052203.widget.MainTitle;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐列表显示类
 */
public class TopReplaceActivity extends Activity implements AdapterView.OnItemClickListener {
	private Context context;
	private MainTitle title;
	private List<Application> apps = new ArrayList<Application>();
	private AppListAdapter adapter;
	private LoadMoreHelper pager;
	String gameTitle = "";
	LoadingDialogHelper loadingDialog;
	private boolean loadingMore = false;
	private List<Application> results = new ArrayList<Application>();
	private int gameType = 0;
	private final int latestType = 1; 
	private final int hotType    = 2; 
	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before any resource lookup below, including the one that picks the layout.
		MyApplication.rClassPrefix = getPackageName() + ".R";
		gameType = getIntent().getIntExtra("GameType", 0);
		gameTitle = getIntent().getStringExtra("GameTitle");

		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getResourceId("layout", "easygame_vendor_game_list1").intValue());
		context = this;

		MyApplication.getInstance().addActivity(this);
		loadingDialog = new LoadingDialogHelper(this);
		TextView recomName = (TextView) findViewById(MyApplication.getResourceId("id","easygame_recom_name"));
		recomName.setText(gameTitle);
		listView = (ListView) findViewById(MyApplication.getResourceId("id", "easygame_vendor_list"));
		listView.setOnItemClickListener(this);

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs only on scroll-state changes, not on every scroll. Setting loadingMore
				// before loadPage keeps a second page request from starting until the handler
				// clears the flag.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore) {
					loadingMore = true;
					loadPage(gameType, true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		title = (MainTitle) findViewById(MyApplication.getResourceId("id", "maintitle"));
		// adapter and pager share the apps list, so pages appended through pager are what the
		// adapter shows and what onItemClick indexes.
		adapter = new AppListAdapter(this, listView, apps);
		pager = new LoadMoreHelper(context, listView, adapter, apps);
		listView.setAdapter(adapter);

		loadPage(gameType, false);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1 表示结果已由加载线程直接写入 results
			if(msg.what != 1){
				// Other messages carry the list in obj. The what-2 messages from loadApps set no
				// obj, so results becomes null and that null is passed to appendData.
				results = (List<Application>) msg.obj;
			}
			pager.appendData(results);
			loadingMore = false;
			loadingDialog.dismissDialog();
		}
	};

	@Override
	public void onPause() {
		// Clears any download listener registered with MultiArrowService once this screen leaves
		// the foreground, and again on destroy.
		MultiArrowService.setDownloadListener(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MultiArrowService.setDownloadListener(null);
		super.onDestroy();
	}         

	private void loadApps() {
		// With no network no request starts and the handler is never called, so the dialog and
		// loadingMore are cleared here and scrolling can retry.
		if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			Toast.makeText(getApplication(), MyApplication.getResourceId("string", "easygame_query_retry").intValue(), Toast.LENGTH_LONG).show();
			loadingMore = false;
			loadingDialog.dismissDialog();
		} else {
			// Offset and page size are read on the main thread before the worker starts. For
			// example, 20 loaded rows and a page size of 20 ask for rows 20 to 39.
			final int count = pager.getCount();
			final int pageSize = pager.getPageSize();

			new Thread() {
				@Override
				public void run() {
					try {
						EasyPlayService client = EasyPlayService.getEasyPlayService();
						
						// Only 0 selects the latest list; every other value that reaches here,
						// positive or below -4, gets the hottest apps.
						if(gameType == 0){
							// The worker writes the shared results field itself and then sends
							// what 1 without an obj, which the handler reads as "use results as
							// is".
							results = client.getLatestTopNList(null, count, pageSize);
						}else {
							results = client.getHotestApps(count, pageSize);
						}
						
						if (results != null) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} else {
							Message message = new Message();
							message.what = 2;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						Message message = new Message();
						message.what = 2;
						handler.sendMessage(message);
					}
				}
			}.start();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Application app = apps.get(position);
		new GameDetailLauncher(this).launchDetail(app);
	}

	/**
	 * 加载数据
	 */
	private void loadPage(int gameType, boolean append) {
		// Only the first load shows the blocking dialog; page loads from scrolling rely on
		// loadingMore instead. The handler dismisses the dialog in either case.
		if (!append) {
			loadingDialog.showMessage(MyApplication.getResourceId("string", "easygame_loading_wait").intValue());
		}
		final int count = pager.getCount();
		final int pageSize = pager.getPageSize();
		AppDataLoader query = new AppDataLoader(context);
		
		if (gameType == -1){
			query.loadFamousGameApps(1, handler, count, pageSize);
		}else if (gameType == -2){
			query.loadFamousGameApps(2, handler, count, pageSize);
		}else if (gameType == -3){
			query.loadFamousGameApps(3, handler, count, pageSize);
		}else if (gameType == -4){
			int diyid = getIntent().getIntExtra("diyid", -1);
			query.loadDiyList(diyid, handler, count, pageSize);
		}else{
			loadApps();
		}
	}
}
