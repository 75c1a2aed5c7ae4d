/*
 * Binds game applications to list rows, and gives each row a download button whose look and click
 * action depend on the app's download task. The task is looked up in MultiArrowService by the name
 * "<id>.apk". States 1 and 2 show progress, state 3 shows resume, and state 4 shows done or
 * installed; any other state shows a free download. When no task exists, the row shows launch if
 * the package is installed and download if it is not. DownloadClickListener captures the app and
 * task at bind time and acts on the same states. Icons load asynchronously and are matched back to
 * rows by a URL tag.
 */
package com.bellerix.q13052203.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellerix.q13052203.arrow.ArrowBtnForList;
import com.bellerix.q13052203.arrow.DownloadDatabase;
import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.ContextHolder;
import com.bellerix.q13052203.utils.ImageLoader;
import com.bellerix.q13052203.utils.MyApplication;
import com.vee.easyplay.bean.rom.Application;

import java.util.List;

public class AppListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The list reference is stored as given, so rows the caller appends show up after
	 * notifyDataSetChanged; setApps swaps in a different list.
	 */
	private List<Application> apps;
	private Context context;
	private ListView listView;
	private ContextHolder contextHolder;

	public AppListAdapter(Context context, ListView listView,
			List<Application> apps) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.apps = apps;
		this.listView = listView;
		// Kept but not read; icons come from MultiArrowService.getHelper().
		this.contextHolder = new ContextHolder(context);
	}

	@Override
	public int getCount() {
		// A null list is shown as an empty list, not treated as an error.
		return apps != null ? apps.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return apps.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setApps(List<Application> list) {
		this.apps = list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row view gets its child views looked up once and kept in a ViewHolder tag; a
		// recycled row reuses that holder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater
					.inflate(
							MyApplication.getResourceId("layout",
									"easygame_rank_list_view_layout"), null);
			holder.icon = (ImageView) convertView
					.findViewById(MyApplication.getResourceId("id",
							"easygame_item_img"));
			holder.title = (TextView) convertView
					.findViewById(MyApplication.getResourceId("id",
							"easygame_item_title"));
			holder.downTimes = (TextView) convertView
					.findViewById(MyApplication.getResourceId("id",
							"easygame_downtimes"));
			holder.size = (TextView) convertView
					.findViewById(MyApplication.getResourceId("id",
							"easygame_item_size"));
			holder.version = (TextView) convertView
					.findViewById(MyApplication.getResourceId("id",
							"easygame_item_version"));
			holder.btnState = (TextView) convertView.findViewById(MyApplication
					.getResourceId("id", "easygame_item_btnstates"));
			holder.downloadBtn = (ArrowBtnForList) convertView
					.findViewById(MyApplication.getResourceId("id",
							"easygame_item_download_btn"));
			holder.type = (TextView) convertView.findViewById(MyApplication.getResourceId("id", "easygame_type"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Application app = apps.get(position);
		if (app == null)
			return null;

		// The key is built from the app id; for example, id 42 gives "42.apk", the same name the
		// click listener uses for a new download.
		DownloadDatabase.DownloadInfo task = MultiArrowService.findTask(new StringBuffer().append(app.getId() + "").append(".apk").toString());
		if (task != null) {
			switch (task.state) {
			// States 1 and 2 both show progress, and a click cancels the download.
			case 1:
			case 2:
				holder.downloadBtn
				.updateState(1);
				holder.downloadBtn.updateProgress(task.progress);
				holder.btnState
						.setText(MyApplication.getResourceId("string", "easygame_downing"));
				DownloadClickListener pauseListener = new DownloadClickListener(
						app, task);
				holder.downloadBtn.getDownloadButton().setOnClickListener(
						pauseListener);
				holder.btnState.setOnClickListener(pauseListener);
				break;

			// A paused-style task keeps its stored progress, and a click re-adds the download with
			// false as the last argument.
			case 3:
				holder.downloadBtn
				.updateState(3);
				holder.downloadBtn.updateProgress(task.progress);
				holder.btnState.setText(MyApplication.getResourceId("string", "easygame_detail_resume")); 
				DownloadClickListener resumeListener = new DownloadClickListener(
						app, task);
				holder.downloadBtn.getDownloadButton().setOnClickListener(
						resumeListener);
				holder.btnState.setOnClickListener(resumeListener);
				break;
			// For a finished task, the installed check picks between button state 5 and 4; both
			// show progress 101, and the click launches or installs.
			case 4:
				if (MyApplication.isPackageInstalled(task.pkName, context)) {// 如果已经安装成功
					holder.downloadBtn
					.updateState(5);
					holder.downloadBtn.updateProgress(101);
					holder.btnState
					.setText(MyApplication.getResourceId("string", "easygame_down_install"));
				} else {
					holder.downloadBtn
					.updateState(4);
					holder.downloadBtn.updateProgress(101);
					holder.btnState
					.setText(MyApplication.getResourceId("string", "easygame_down_done"));
				}
				DownloadClickListener openListener = new DownloadClickListener(
						app, task);
				holder.downloadBtn.getDownloadButton().setOnClickListener(
						openListener);
				holder.btnState.setOnClickListener(openListener);
				break;
			// Any other state, including 5, is shown as a free download; the click for state 5
			// re-adds it with true.
			default:
				holder.downloadBtn.updateState(0);
				holder.downloadBtn.updateProgress(-1);
				holder.btnState
						.setText(MyApplication.getResourceId("string", "easygame_down_free"));
				DownloadClickListener downloadListener = new DownloadClickListener(
						app, task);
				holder.downloadBtn.getDownloadButton().setOnClickListener(
						downloadListener);
				holder.btnState.setOnClickListener(downloadListener);
				break;
			}
		} else {
			// With no task, only whether the package is installed decides between launch and
			// download.
			if (MyApplication.isPackageInstalled(app.getPackageName(), context)) { // 已经安装成功
				holder.downloadBtn
						.updateState(5);
				holder.downloadBtn.updateProgress(101);

				holder.btnState
				.setText(MyApplication.getResourceId("string", "easygame_down_install"));
				DownloadClickListener launchListener = new DownloadClickListener(
						app, task);
				holder.downloadBtn.getDownloadButton().setOnClickListener(
						launchListener);
				holder.btnState.setOnClickListener(launchListener);
			} else {
				holder.downloadBtn.updateState(0);
				holder.downloadBtn.updateProgress(-1);
				holder.btnState
						.setText(MyApplication.getResourceId("string", "easygame_down_free"));
				DownloadClickListener downloadListener = new DownloadClickListener(
						app, task);
				holder.downloadBtn.getDownloadButton().setOnClickListener(
						downloadListener);
				holder.btnState.setOnClickListener(downloadListener);
			}
		}
		holder.title.setText(app.getAppName());
		holder.title.setSelected(true);
		// The size is shown as the raw value followed by " M".
		holder.size.setText(app.getSize() + " M");
		String type = app.getAppTypeName();
		// A null type name is replaced by the localized "other" label.
		if (type == null) {
			type = context.getResources().getString(MyApplication.getResourceId("string", "easygame_detail_type_other"));
		}
		holder.type.setText(context.getResources().getString(MyApplication.getResourceId("string", "easygame_detail_type"))+type);
		String res = MyApplication.formatLong(app.getDownloadNum());
		res = res
				+ context.getResources().getString(
						MyApplication.getResourceId("string", "easygame_ci"));
		holder.downTimes.setText(res);
		String version = app.getVersion();
		// A null version is shown as "1.0".
		if (version == null) {
			version = "1.0";
		}
		holder.version.setText(context.getResources().getString(MyApplication.getResourceId("string", "easygame_detail_version"))+ version);
		String imgUrl = "http://images.example/pic1.5/" + app.getIcon();
		// The tag is set before loading, so when a row is recycled for another app its tag changes
		// and a late image for the old URL finds no view.
		holder.icon.setTag(imgUrl);

		// A non-null return is shown at once; otherwise the placeholder stays until the callback
		// sets the fetched image.
		Drawable d = MultiArrowService.getHelper().loadDrawable(holder.icon, imgUrl,
				new ImageLoader.ImageLoadCallback() {
					@Override
					public void onImageLoaded(ImageView icon, Drawable drawable,
							String iconUrl) {
						ImageView imageView = (ImageView) listView
								.findViewWithTag(iconUrl);
						if (null != imageView && drawable != null) {
							imageView.setImageDrawable(drawable);
						}
					}
				});
		if (null != d) {
			holder.icon.setImageDrawable(d);
		} else {
			holder.icon.setImageResource(
					MyApplication.getResourceId("drawable", "easygame_by_bd"));
		}
		return convertView;
	}

	public final class ViewHolder {
		public ImageView icon;
		public TextView title;
		public TextView downTimes;
		public TextView type;
		public TextView size;
		public TextView btnState;
		public TextView version;
		public ArrowBtnForList downloadBtn;
	}

	/**
	 * The listener keeps the task found at bind time, so each getView call creates a new listener
	 * with the current task.
	 */
	class DownloadClickListener implements View.OnClickListener {
		private Application app;
		private DownloadDatabase.DownloadInfo task;

		public DownloadClickListener(Application app, DownloadDatabase.DownloadInfo task) {
			this.app = app;
			this.task = task;
		}

		@Override
		public void onClick(View v) {
			String storageState = Environment.getExternalStorageState();
			// Every action needs mounted external storage; otherwise only a toast is shown.
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				String name = new StringBuffer().append(app.getId() + "")
						.append(".apk").toString();
				String iconPath = "http://images.example/pic1.5/" + app.getIcon();
				if (task != null) {// 任务不为空时
					switch (task.state) {
					case 1:
					case 2:
						// States 1 and 2 cancel the task by its stored name.
						MultiArrowService.cancelDownload(task.name);
						break;
					case 3:
						// Re-adds the download from the task's stored fields, passing false as the
						// last argument.
						MultiArrowService.addDownload(app.getId(), task.name,
								task.url, task.appName, task.appIcon,
								task.appSize, task.pkName, false);
						break;
					case 4:
						if (MyApplication.isPackageInstalled(task.pkName, context)) {
							MyApplication.launchApp(task.pkName, context);
						} else {
							MyApplication.installApk(task.name, context);
						}
						break;
					case 5:
						// Re-adds the download from the task's stored fields, passing true as the
						// last argument.
						MultiArrowService.addDownload(app.getId(), task.name,
								task.url, task.appName, task.appIcon,
								task.appSize, task.pkName, true);
						break;
					default:
						break;
					}
				} else {
					// With no task, an installed package is launched; otherwise a new download
					// starts from the app's own fields.
					if (MyApplication.isPackageInstalled(app.getPackageName(), context)) {// 判断是否安装
						MyApplication.launchApp(app.getPackageName(), context);
					} else {
						MultiArrowService.addDownload(app.getId(), name,
								app.getDownloadUrl(), app.getAppName(),
								iconPath, app.getSize(), app.getPackageName(),
								true);
					}
				}
			} else {
				Toast.makeText(
						context,
						MyApplication.getResourceId("string", "easygame_no_sdcard"),
						Toast.LENGTH_LONG).show();
			}
		}
	}

}
