/*
 * Inflates the title bar of the main screen and wires its install button to the application's
 * install dialog. It also registers a Handler with MessageNotifier, so that a message with what 0
 * makes the title text visible.
 */
package com.bellerix.q13052203.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellerix.q13052203.R;
import com.bellerix.q13052203.utils.MessageNotifier;
import com.bellerix.q13052203.utils.MyApplication;

/**
 * 主界面上方title
 *
 */
public class MainTitle extends LinearLayout {
	
	private Context context;
	private Button installButton;
	private TextView titleView;
	/**
	 * The Handler is built at field setup with the no-argument constructor, so it binds to the
	 * Looper of the thread creating this view, and handleMessage runs on that thread.
	 */
	private Handler handler =new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0){
            	titleView.setVisibility(View.VISIBLE);
            }
        }
    };
	
	/**
	 * Only field setup runs in this constructor: no layout is inflated and the handler is not
	 * registered, so titleView and installButton stay null.
	 */
	public MainTitle(Context context) {
		super(context);
	}
	
	public MainTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		View rootView = View.inflate(this.context, R.layout.easygame_maintitle, null);
		this.addView(rootView);
		installButton = (Button)rootView.findViewById(R.id.main_install);
		titleView = (TextView)rootView.findViewById(R.id.title);
		// Registration comes after the view lookups, so titleView is already set before any
		// message can reach the handler.
		registerHandler();
		setupInstallButton();
	}
	
	/**
	 * 设置安装按钮的点击事件
	 */
	public void setupInstallButton(){
		installButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MyApplication m_application = MyApplication.getInstance();
                m_application.showInstallDialog(context,
                        context.getResources().getString(R.string.easygame_install_download));
            }
        });
	}
	
	/**
	 * 注册handler
	 */
	public void registerHandler(){
		MessageNotifier.setNotifyHandler(handler);
	}
	
}
