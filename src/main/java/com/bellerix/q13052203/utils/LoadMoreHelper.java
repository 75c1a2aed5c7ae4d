/*
 * Tracks a paged application list shown in a ListView with a load-more footer. It appends each
 * page to the caller's list, refreshes the adapter, and decides when to hide the footer and tell
 * the user there is nothing more. appendData drives this state by counting pages in currentCount,
 * and hasMoreData reads that count.
 */
package com.bellerix.q13052203.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.bellerix.q13052203.adapter.AppListAdapter;
import com.bellerix.q13052203.arrow.AdapterDownloadListener;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.vee.easyplay.bean.rom.Activity;
import com.vee.easyplay.bean.rom.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 加载更多帮助类
 */
public class LoadMoreHelper {

	private Context context;
	/**
	 * Counts pages times pageSize, not real rows: it grows by 10 on every appendData call, even
	 * when fewer items arrive.
	 */
	private int currentCount = 0;// 总数
	private List<Application> items = new ArrayList<Application>();// 列表数据集合
	private List<Activity> activities = null;
	private int pageSize = 10;// 页每页的大小
	private int minItems = 3;

	private ListView listView;// 列表(代理)

	private AppListAdapter adapter = null;
	private LinearLayout footerView;

	public LoadMoreHelper(Context context, ListView listView, AppListAdapter adapter, List<Application> item) {
		this.context = context;
		this.listView = listView;
		this.adapter = adapter;
		// The caller's list is kept by reference, so appendData adds into that same list.
		this.items = item;
		this.currentCount = 0;
		initFooter();

	}

	/**
	 * 追加新加载的数据，数据不足一页时移除脚注
	 * 
	 * @param applications
	 *            新加载的数据
	 */
	public void appendData(List<Application> applications) {
		// On the first append, a full page shows the footer. On a later append, a short page shows
		// a "no more data" toast, while a short first page removes the footer without a toast.
		// Example with pageSize 10: a first call with 7 items removes the footer quietly, and a
		// second call with 7 items shows the toast and removes it.
		currentCount += pageSize;
		if (currentCount == pageSize){
			if (applications != null && applications.size() == pageSize){
				footerView.setVisibility(LinearLayout.VISIBLE);
			}
		}
		// 新数据不为空,并添加数据
		if (applications != null && applications.size() > 0) {
			items.addAll(applications);
			if (currentCount > pageSize && applications.size() < pageSize) {
				showNoMoreData();
			} else if (applications.size() < pageSize) {
				removeFooter();
			}
		} else {//新数据为空
			showNoMoreData();
		}

		if (items != null && items.size()>0){
			this.adapter.setApps(items);
			adapter.notifyDataSetChanged();
			// A new AdapterDownloadListener is registered on every refresh, so download updates
			// are tied to this adapter.
			MultiArrowService.setDownloadListener(new AdapterDownloadListener(context, adapter));
		}
	}

	public boolean hasMoreData() {
		boolean canLoad = false;
		// Returns true only while currentCount is 0 or 10. After a second append the count is 20,
		// so this returns false.
		if (currentCount <= pageSize) {
			canLoad = true;
		} else {
			canLoad = false;
		}
		return canLoad;
	}

	public void initFooter() {
		footerView = (LinearLayout) View.inflate(context, MyApplication.getResourceId("layout", "easygame_listviewfootview"), null);
		listView.addFooterView(footerView);
	}

	public void removeFooter() {
		if (this.listView.getFooterViewsCount() > 0){
			listView.removeFooterView(footerView);
		}
		// Also clears whatever scroll listener the list had, not only the footer.
		listView.setOnScrollListener(null);
	}

	private void showNoMoreData() {
		Toast.makeText(context, context.getResources().getString(MyApplication.getResourceId("string", "easygame_loadmorenodata")), Toast.LENGTH_SHORT).show();
		removeFooter();
	}

	public int getCount() {
		return currentCount;
	}

	public int getPageSize() {
		return pageSize;
	}
}
