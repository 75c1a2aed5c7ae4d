/*
 * Shows the comment list for one game. onCreate reads the game id from the intent, asks
 * CommentLoader to fetch that game's comments with this activity's handler, and then shows a
 * loading dialog. The handler dismisses that dialog for every message it gets. Message 601 carries
 * the comment list, which becomes the ListView adapter; its size is copied to
 * GameDetail_Activity.commentCount, and that activity's handler is sent message 0. The reply
 * button does not post a comment; it opens the application's install dialog.
 */
package com.bellerix.q13052203.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.bellerix.q13052203.R;
import com.bellerix.q13052203.adapter.CommentAdapter;
import com.bellerix.q13052203.utils.CommentLoader;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.utils.PrefsHelper;
import com.bellerix.q13052203.utils.LoadingDialogHelper;
import com.vee.easyplay.bean.rom.Comment;

import java.util.LinkedList;
import java.util.List;

public class GameDetail_Tab2Activity extends Activity{

	private Context context;
	// 积分增加
	private int rewardPoints;
	private CommentAdapter commentAdapter;
	private List<Comment> comments = new LinkedList<Comment>();
	private LoadingDialogHelper loadingDialog;
	private ListView listView;
	private final int maxLength = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		setContentView(MyApplication.getResourceId("layout", "easygame_gamedetail_tab2").intValue());

		context = this;
		Intent intent = getIntent();
		// 游戏ID
		int appid = Integer.valueOf(intent.getLongExtra("appid", 0) + "");

		CommentLoader commentLoader = new CommentLoader(context);

		listView = (ListView) findViewById(MyApplication.getResourceId("id", "easygame_gamedetail_tab2_listview"));
		final EditText edittext = (EditText) findViewById(MyApplication.getResourceId("id","easygame_gamedetail_tab2_editext"));
		AnimationUtils.loadAnimation(this,R.anim.easygame_shake);
		Button replyBtn = (Button) findViewById(MyApplication.getResourceId("id","easygame_gamedetail_tab2_sendbtn"));

		// LengthFilter caps the field at maxLength (100) characters. span is the text before the
		// edit, so the toast appears when something is typed into a field already 100 long, and
		// super.filter then drops the new text.
		edittext.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int srart, int end, Spanned span, int dstart, int dend) {
				if(source.length() > 0){
					if (span.length() == maxLength) {
						Toast.makeText(context,getResources().getString(MyApplication.getResourceId("string", "easygame_maxtext").intValue()), Toast.LENGTH_SHORT).show();
					}
				} 
				return super.filter(source, srart, end, span, dstart, dend);
			}
		} });

		replyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyApplication.getInstance().showInstallDialog(context, getResources().getString(R.string.easygame_install_comments));
			}
		});

		// The loading dialog is created after the request starts. The handler is bound to the main
		// thread, so a message posted through it is handled only after onCreate returns, and by
		// then loadingDialog is set.
		commentLoader.loadComments(appid, handler);

		loadingDialog = new LoadingDialogHelper(context);
		loadingDialog.showMessage(MyApplication.getResourceId("string", "easygame_loading").intValue());
	}

	/**
	 * Handler created on the main thread, so list and adapter changes below run on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			loadingDialog.dismissDialog();
			switch (msg.what) {
			case 601:
				// For message 601, obj is taken as a List of Comment and replaces the field
				// wholesale rather than being merged.
				comments = (List<Comment>) msg.obj;
				commentAdapter = new CommentAdapter(context, comments);

				listView.setAdapter(commentAdapter);
				GameDetail_Activity.commentCount = comments.size();
				GameDetail_Activity.getHandler().sendEmptyMessage(0);
				break;

			case 5:
				if (rewardPoints > 0) {
					Toast.makeText(context, context.getResources().getString(MyApplication.getResourceId("string", "easygame_commonts").intValue()) + rewardPoints,Toast.LENGTH_LONG).show();
					String point = PrefsHelper.getString(context, "point", "0");
					// Points are kept as a decimal string; the stored value is parsed, increased
					// by rewardPoints and written back, so "10" plus 5 becomes "15".
					PrefsHelper.putString(context, "point", (Integer.valueOf(point) + rewardPoints) + "");
				}
				break;
			default:
				break;
			}
		};
	};

}
