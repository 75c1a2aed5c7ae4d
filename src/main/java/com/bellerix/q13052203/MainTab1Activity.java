/*
 * Fills a list of advertisements from JSON shaped as a list of lists of Advertisement. A worker
 * thread first reads the JSON from the "ad_main" preference, or else from a bundled asset saved
 * into that preference. It hands the text to the main-thread handler with code 0. The handler
 * builds the adapter and then starts a remote fetch from the layout address the EasyPlayService
 * supplies. Newer, non-empty remote JSON is stored and sent back with code 2 to refresh the list.
 * Code 1 means the asset read failed, and code 3, sent for unchanged or failed remote data, falls
 * to the handler's default branch and is ignored.
 */
package com.bellerix.q13052203;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bellerix.q13052203.adapter.AdvertisementAdapter;
import com.bellerix.q13052203.game.RunOtherApk;
import com.bellerix.q13052203.parser.Advertisement;
import com.bellerix.q13052203.utils.PrefsHelper;
import com.vee.easyplay.service.EasyPlayService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class MainTab1Activity extends Activity {
	private Context context;
	private ListView listView;
	/**
	 * Holds the JSON last loaded locally. The remote thread compares against it to decide whether
	 * anything changed.
	 */
	private String adJson = "";
	private String remoteJson = "";
	private Gson gson;
	private AdvertisementAdapter adapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lay1); 
		context = this;
		listView = (ListView) this.findViewById(R.id.ad_listview);
		gson = new Gson();

		loadLocalAdvertisement();

		TextView tv_flash = (TextView) this.findViewById(R.id.tv_flash);
		// The shortcut label appears only when the "setmain" preference is true.
		if (PrefsHelper.getBoolean(context, "setmain", false)) {
			tv_flash.setVisibility(View.VISIBLE);
			tv_flash.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(context, RunOtherApk.class));
				}
			});

		} else {
			tv_flash.setVisibility(View.GONE);
		}
		
		
	}

	// 从本地配置中加载广告位，没有时从 assets 加载
	void loadLocalAdvertisement() {
		new Thread() {
			public void run() {
				String adjson_setting = PrefsHelper.getString(context,
						"ad_main", "");
				if (adjson_setting.length() > 0) {
					adJson = adjson_setting;
					Message message = new Message();
					message.what = 0;
					message.obj = adJson;
					handler.sendMessage(message);
				} else {
					try {
						InputStream is = getAssets().open("adJson.json");
						// The asset bytes are decoded as GB2312, and lines are joined with no
						// separator, which JSON parsing tolerates.
						InputStreamReader isReader = new InputStreamReader(is,
								"GB2312");
						BufferedReader bufReader = new BufferedReader(isReader);
						String line = "";
						while ((line = bufReader.readLine()) != null)
							adJson += line;
						isReader.close();

						if (adJson != null && adJson.length() > 0) {
							PrefsHelper.putString(context, "ad_main", adJson);
							Message message = new Message();
							message.what = 0;
							message.obj = adJson;
							handler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Code 1 sends the handler back to the preference and, failing that, to
						// the remote source.
						handler.sendEmptyMessage(1);
					}
				}
			};
		}.start();
	}

	void loadRemoteAdvertisement() {
		new Thread() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					String address = EasyPlayService.getEasyPlayService()
							.getLayoutAddress();
					// A null address ends the thread without sending any message.
					if (address == null) {
						return;
					}
					URL uri = new URL(address);
					conn = (HttpURLConnection) uri.openConnection();
					InputStream is = conn.getInputStream();
					InputStreamReader isReader = new InputStreamReader(is,
							"GB2312");
					BufferedReader bufReader = new BufferedReader(isReader);
					String line = "";
					while ((line = bufReader.readLine()) != null)
						remoteJson += line;
					isReader.close();

					// Identical text means nothing changed, so the list is left alone. Empty
					// remote text that differs from adJson sends no message at all.
					if (remoteJson != null && !remoteJson.equals(adJson)) {
						if (remoteJson.length() > 0) {
							PrefsHelper
									.putString(context, "ad_main", remoteJson);
							Message message = new Message();
							message.what = 2;
							message.obj = remoteJson;
							handler.sendMessage(message);
						}
					} else {
						handler.sendEmptyMessage(3);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3);
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			}
		}.start();
	}

	/**
	 * Created in a field initializer on the main thread, so all adapter and ListView work happens
	 * there even though the loaders run on worker threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				String result = (String) msg.obj;
				java.lang.reflect.Type gsonType = new TypeToken<List<List<Advertisement>>>() {
				}.getType();
				List<List<Advertisement>> cats = gson.fromJson(result, gsonType);
				adapter = new AdvertisementAdapter(context, cats, listView);
				listView.setAdapter(adapter);

				// Each display of local data triggers one remote refresh.
				loadRemoteAdvertisement();
				break;
			case 1: {
				String adjson_setting = PrefsHelper.getString(context,
						"ad_main", "");
				if (adjson_setting.length() > 0) {
					adJson = adjson_setting;
					handler.sendEmptyMessage(0);
				} else {
					loadRemoteAdvertisement();
				}
			}
				break;
			case 2:
				String result1 = (String) msg.obj;
				java.lang.reflect.Type gsonType1 = new TypeToken<List<List<Advertisement>>>() {
				}.getType();
				List<List<Advertisement>> cats1 = gson.fromJson(result1,
						gsonType1);
				// On a refresh, an existing adapter is updated in place; otherwise this is the
				// first data shown and a new adapter is built.
				if (adapter != null) {
					adapter.setAds(cats1);
					adapter.notifyDataSetChanged();
				} else {
					adapter = new AdvertisementAdapter(context, cats1, listView);
					listView.setAdapter(adapter);
				}
				break;

			default:
				break;
			}
		}
	};

}
