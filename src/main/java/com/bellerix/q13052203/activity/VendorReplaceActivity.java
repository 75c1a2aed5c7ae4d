/*
 * Paged list of one supplier's games. The supplier id comes from the "GameId" extra and the
 * displayed name from "GameType". Each page is requested through AppDataLoader.loadSupplierInfo
 * with the pager's current count as the offset. Message 1010 carries a Supplier whose apps are
 * appended through LoadMoreHelper. When more data remains, the header icon and description are
 * also filled in. loadImage uses a bundled drawable named like the icon file if one exists, else
 * loads the image through MultiArrowService's helper.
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
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.AppDataLoader;
import com.bellerix.q13052203.utils.GameDetailLauncher;
import com.bellerix.q13052203.utils.ImageLoader;
import com.bellerix.q13052203.utils.LoadingDialogHelper;
import com.bellerix.q13052203.utils.LoadMoreHelper;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.widget.MainTitle;
import com.vee.easyplay.bean.rom.Application;
import com.vee.easyplay.bean.rom.Supplier;

import java.util.ArrayList;
import java.util.List;

/**
 * 厂商游戏列表显示类
 */
public class VendorReplaceActivity extends Activity implements AdapterView.OnItemClickListener {
	private LoadMoreHelper pager;
	private Context context;
	private ImageView icon;
	private View rootView;
	private MainTitle title;
	private List<Application> apps = new ArrayList<Application>();
	private AppDataLoader query;
	private String supplierName = null;
	private ListView listView = null;
	private LoadingDialogHelper loadingDialog = null;
	private AppListAdapter adapter = null;
	private boolean loadingMore = false;
	private List<Application> results = new ArrayList<Application>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.rClassPrefix = getPackageName() + ".R";
		rootView = View.inflate(this, MyApplication.getResourceId("layout", "easygame_vendor_game_list").intValue(), null);
		setContentView(rootView);

		MyApplication.getInstance().addActivity(this);
		context = this;
		Intent intent = getIntent();
		/** 厂商ID */
		final int supplierId = intent.getIntExtra("GameId", -1);
		/** 厂商名 */
		supplierName = intent.getStringExtra("GameType");

		listView = (ListView) findViewById(MyApplication.getResourceId("id", "easygame_vendor_list"));
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same rule as a one-request-at-a-time page loader: the flag is set before the
				// request and cleared only in the 1010 branch of the handler.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !loadingMore) {
					loadingMore = true;
					loadPage(supplierId, true);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		icon = (ImageView) rootView.findViewById(MyApplication.getResourceId("id", "easygame_mainnext_icon"));
		TextView recomName = (TextView) rootView.findViewById(MyApplication.getResourceId("id", "easygame_supplier_name"));
		recomName.setText(supplierName);

		loadingDialog = new LoadingDialogHelper(this);
		adapter = new AppListAdapter(this, listView, apps);
		pager = new LoadMoreHelper(context, listView, adapter, apps);
		listView.setAdapter(adapter);
		query = new AppDataLoader(context);
		// The first page is requested here with offset 0, since apps is still empty.
		loadPage(supplierId, false);

		title = (MainTitle) findViewById(MyApplication.getResourceId("id", "maintitle"));
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1010:
				// For 1010, obj is taken to be a Supplier; its app list is both the page to append
				// and what decides whether the header is refreshed.
				Supplier supplier = (Supplier) msg.obj;
				results = supplier.getApps();
				pager.appendData(results);
				loadingMore = false;
				// The header is refreshed after every page that leaves more data to load. A page
				// that ends the list leaves it as it was.
				if (pager.hasMoreData()) {
					String imgUrl = "http://images.example/pic1.5/" + supplier.getBigIcon();
					loadImage(icon, imgUrl);
					TextView textView = (TextView) rootView.findViewById(MyApplication.getResourceId("id", "easygame_mainnext_content"));
					textView.setText(supplier.getDescription());
				}
				break;
			default:
				break;
			}
			// Runs for every message, including unknown ones, so the dialog never stays up after a
			// reply arrives.
			loadingDialog.dismissDialog();
		};
	};

	/**
	 * 加载数据
	 */
	private void loadPage(int supplierId, boolean append) {
		if (!append) {
			loadingDialog.showMessage(MyApplication.getResourceId("string", "easygame_loading_wait").intValue());
		}
		final int count = pager.getCount();
		final int pageSize = pager.getPageSize();
		query.loadSupplierInfo(supplierId, handler, count, pageSize);
	}

	@Override
	public void onPause() {
		MultiArrowService.setDownloadListener(null);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		MultiArrowService.setDownloadListener(null);
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Application app = apps.get(position);
		new GameDetailLauncher(this).launchDetail(app);
	}

	void loadImage(ImageView icon, String iconUrlPath) {
		// Uses the file name without its extension as a drawable name; a name with no '.' is taken
		// whole.
		int nameEnd = iconUrlPath.lastIndexOf(".") > iconUrlPath.lastIndexOf("/") ? iconUrlPath.lastIndexOf(".") : iconUrlPath.length();
		String drawableName = iconUrlPath.substring(iconUrlPath.lastIndexOf("/") + 1, nameEnd);
		// getIdentifier returns 0 when no drawable of that name exists in this package, which
		// sends the lookup to the network path.
		int iconResId = context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		if (iconResId == 0) {
			try {
				// The URL tag is how the callback later finds this view under rootView. If the tag
				// has since changed, findViewWithTag returns null and the late image is ignored.
				icon.setTag(iconUrlPath);
				Drawable drawable = MultiArrowService.getHelper().loadDrawable(icon, iconUrlPath, new ImageLoader.ImageLoadCallback() {
					@Override
					public void onImageLoaded(ImageView holder, Drawable drawable, String url) {
						ImageView img = (ImageView) rootView.findViewWithTag(url);
						if (img != null && drawable != null) {
							img.setBackgroundDrawable(drawable);
						}
					}
				});

				// A non-null return is applied at once; otherwise the image is applied only when
				// the callback runs.
				if (drawable != null) {
					icon.setBackgroundDrawable(drawable);
				}

			} catch (Exception e) {
				// Failures are only printed, so the icon keeps whatever background it already had.
				e.printStackTrace();
			}
		} else {
			icon.setBackgroundResource(iconResId);
		}
	}
}
