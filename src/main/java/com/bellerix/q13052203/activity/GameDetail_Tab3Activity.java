/*
 * Has no layout of its own; on create it only opens the application's install dialog with the news
 * prompt.
 */
package com.bellerix.q13052203.activity;

import android.app.Activity;
import android.os.Bundle;

import com.bellerix.q13052203.R;
import com.bellerix.q13052203.utils.MyApplication;

public class GameDetail_Tab3Activity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(android.R.style.Theme_NoTitleBar);
		super.onCreate(savedInstanceState);
		
		MyApplication.getInstance().showInstallDialog(this, getResources().getString(R.string.easygame_install_news));
	}
}
