/*
 * Builds a main screen with four tab pages, each the window of an activity embedded through a
 * LocalActivityManager and shown in a ViewPager. onCreate loads the channel id, starts a
 * background service lookup, and sets up the cursor, tabs and pager in that order, then reports
 * the channel. Tab clicks only move the pager. PageChangeListener then slides the cursor image,
 * recolours the tab labels and resumes the page's activity. The adapter creates each tab activity
 * the first time its page is needed and caches its view in pageViews.
 */
package com.bellerix.q13052203;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerix.q13052203.arrow.MultiArrowService;
import com.bellerix.q13052203.utils.ChannelReporter;
import com.bellerix.q13052203.utils.DensityUtil;
import com.bellerix.q13052203.utils.MyApplication;
import com.bellerix.q13052203.widget.MainTitle;
import com.vee.easyplay.service.EasyPlayService;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity {
	Context context;
	/** 切换卡按钮的宽度 */
	private int cursorWidth;
	/** 切换卡的偏移量 */
	private int cursorOffset = 0;
	/** 当前切换卡的索引号 */
	private int currentPage = 0;

	private ImageView cursorView;
	private TextView tabText1, tabText2, tabText3, tabText4;
	/** 页卡容器 */
	private ViewPager viewPager;
	/** 页卡视图列表 */
	private List<View> pageViews;
	private Handler handler = new Handler();
	LocalActivityManager localActivityManager = null;
	private MainTitle title;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		context = this;
		// The channel id is loaded first because the service thread started next and the report at
		// the end of onCreate both read MyApplication.channelId.
		MyApplication.getInstance().loadChannelId(context);
		startEasyPlayService();
		setContentView(R.layout.main);
		title = (MainTitle) findViewById(R.id.maintitle);
		// The second argument lets only one embedded tab activity be in the resumed state: the page
		// on screen, which onPageSelected starts again. The manager has to be created and resumed
		// before setupViewPager, whose adapter starts the tab activities through it.
		this.localActivityManager = new LocalActivityManager(this, true);
		this.localActivityManager.dispatchCreate(savedInstanceState);
		this.localActivityManager.dispatchResume();

		// setupCursor has to run before setupViewPager because PageChangeListener reads
		// cursorWidth and cursorOffset once, when it is constructed. setupTabs has to run before
		// any page change because onPageSelected recolours the tab labels.
		setupCursor();
		setupTabs();
		setupViewPager();
		setupAdvertisement();

		// 上报渠道信息
		ChannelReporter cr = new ChannelReporter(context);
		cr.report(MyApplication.channelId);
		MyApplication.getInstance().reportAppStats(context, null);
	    MultiArrowService.launch(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Passes on whether this activity is finishing, so the embedded tab activities are paused
		// with the same flag.
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		// The embedded activities are torn down before this activity's own destruction.
		localActivityManager.dispatchDestroy(isFinishing());
		super.onDestroy();
	}

	void startEasyPlayService() {
		// The lookup runs off the main thread so onCreate is not blocked. Any exception is
		// swallowed, so a failure leaves no trace and does not stop startup.
		new Thread() {
			public void run() {
				try {
					EasyPlayService.getEasyPlayService(MyApplication.channelId);
				} catch (Exception e) {

				}
			}
		}.start();
	}
 

	// 广告信息
	private void setupAdvertisement() {
		final RelativeLayout advLayout = (RelativeLayout) this
				.findViewById(R.id.adv_rl);
		// Only when that package is missing is the banner made visible and given listeners.
		// Otherwise the layout keeps its declared visibility.
		if (!MyApplication.isPackageInstalled("com.vee.easyGame", context)) {

			advLayout.setVisibility(View.VISIBLE);
			ImageView adv_1 = (ImageView) this.findViewById(R.id.adv_1);
			ImageView adv_exit = (ImageView) this.findViewById(R.id.adv_exit);
			adv_1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MyApplication.getInstance().installTempApk(context);
				}
			});
			adv_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					advLayout.setVisibility(View.GONE);
				}
			});

		}
	}

	private void setupTabs() {
		tabText1 = (TextView) this.findViewById(R.id.text1);
		tabText2 = (TextView) this.findViewById(R.id.text2);
		tabText3 = (TextView) this.findViewById(R.id.text3);
		tabText4 = (TextView) this.findViewById(R.id.text4);

		// Each listener only changes the pager's item; highlighting and the cursor move follow
		// from PageChangeListener.onPageSelected.
		tabText1.setOnClickListener(new TabClickListener(0));
		tabText2.setOnClickListener(new TabClickListener(1));
		tabText3.setOnClickListener(new TabClickListener(2));
		tabText4.setOnClickListener(new TabClickListener(3));

		// Highlights the first tab up front to match the pager's initial item 0.
		setSelectedTab(0);
	}

	private void setupViewPager() {
		this.viewPager = (ViewPager) this.findViewById(R.id.vPager);
		// The list starts empty and TabPagerAdapter fills it lazily, so it also serves as the
		// cache of tab views.
		this.pageViews = new ArrayList<View>();
		this.pageViews.clear();
		this.viewPager.setAdapter(new TabPagerAdapter(this.pageViews));
		this.viewPager.setCurrentItem(0);
		this.viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	/** 初始化切换卡光标 */
	private void setupCursor() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		cursorView = (ImageView) this.findViewById(R.id.cursor);
		// The screen size is kept in MyApplication statics for other code to read.
		MyApplication.screenWidth = dm.widthPixels;
		MyApplication.screenHeight = dm.heightPixels;

		int cursorOffsetTotal = DensityUtil.dip2px(context, 16.0F);
		// One quarter of the width left after the margin. For example, 1080 pixels with a 48-pixel
		// margin gives (1080 - 48) / 4 = 258.
		cursorWidth = (dm.widthPixels - cursorOffsetTotal) / 4;
		cursorOffset = 0;
		Matrix matrix = new Matrix();
		// The cursor starts at x = cursorOffset, which is 0 here, under the first tab.
		matrix.postTranslate(cursorOffset, 0);
		cursorView.setImageMatrix(matrix);

		ViewGroup.LayoutParams layoutParams = cursorView.getLayoutParams();
		layoutParams.width = cursorWidth;
		cursorView.setLayoutParams(layoutParams);

	}

	/** 点击切换卡的事件监听器 */
	public class TabClickListener implements View.OnClickListener {
		private int tabIndex = 0;

		public TabClickListener(int i) {
			this.tabIndex = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(this.tabIndex);
		}
    }
	private View startTabActivity(String id,Intent intent){
		// Starts or brings back the embedded activity registered under id and returns its window's
		// decor view, which becomes the pager page.
		return localActivityManager.startActivity(id,intent).getDecorView();
    }
    /**切换卡页面切换的事件监听器*/
	public class PageChangeListener implements ViewPager.OnPageChangeListener{
		/**
		 * These are the cursor's x positions for pages 1 to 3. With cursorOffset 0 and cursorWidth
		 * 258 they are 258, 516 and 774. Page 0 sits at 0.
		 */
		int one = (cursorOffset*2 + cursorWidth); 
		int two = (cursorOffset*2 + cursorWidth)*2;
		int three = (cursorOffset*2 + cursorWidth)*3;
		@Override
		public void onPageSelected(int arg0) {
			Animation animation = null;
			// Each case animates from the x of the previous page, held in currentPage, to the x of
			// the selected page.
			switch (arg0) {
			case 0:
				if(currentPage ==1){
					animation = new TranslateAnimation(one,0,0,0);
				}else if (currentPage == 2) {
					animation = new TranslateAnimation(two,0,0,0);
				} else if (currentPage == 3) {
					animation = new TranslateAnimation(three,0,0,0);
				}
				break;
				
			case 1:
				if(currentPage ==0){
					animation = new TranslateAnimation(cursorOffset,one,0,0);
				}else if (currentPage == 2) {
					animation = new TranslateAnimation(two,one,0,0);
				} else if (currentPage == 3) {
					animation = new TranslateAnimation(three,one,0,0);
				}
				break;
			case 2:
				if(currentPage ==0){
					animation = new TranslateAnimation(cursorOffset,two,0,0);
				}else if (currentPage ==1) {
					animation = new TranslateAnimation(one,two,0,0);
				} else if (currentPage == 3) {
					animation = new TranslateAnimation(three,two,0,0);
				}
				break;
			case 3:
				if(currentPage ==0){
					animation = new TranslateAnimation(cursorOffset,three,0,0);
				}else if (currentPage == 1) {
					animation = new TranslateAnimation(one,three,0,0);
				} else if (currentPage == 2) {
					animation = new TranslateAnimation(two,three,0,0);
				}
				// The install prompt is shown every time the fourth page is selected, not just the
				// first time.
				MyApplication.getInstance().showInstallDialog(context,
						getResources().getString(R.string.easygame_install_main_tab4));
				break;

			default:
				break;
			}
			// currentPage is updated only after the switch has read the old value as the
			// animation's start point.
			currentPage = arg0;
			animation.setFillAfter(true);// True:图片停在动画结束位置
			animation.setDuration(300);
			cursorView.startAnimation(animation);
			setSelectedTab(arg0);
			// Maps the page index to the ids "A" to "D" that instantiateItem registered. For
			// example, index 2 gives "C".
			String page = "ABCD".substring(arg0, arg0 + 1);
			// Reuses the intent the tab was first started with, so the manager finds the existing
			// activity under that id rather than starting a differently configured one.
			startTabActivity(page, localActivityManager.getActivity(page).getIntent());
		}
    
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
		
    }
	/**
	 * All four labels are reset to gray, then the one at index turns blue. An index outside 0 to 3
	 * leaves every label gray.
	 */
	public void setSelectedTab(int index){
		tabText1.setTextColor(getResources().getColor(R.color.easygame_gray_middle));
		tabText2.setTextColor(getResources().getColor(R.color.easygame_gray_middle));
		tabText3.setTextColor(getResources().getColor(R.color.easygame_gray_middle));
		tabText4.setTextColor(getResources().getColor(R.color.easygame_gray_middle));
		switch (index) {
		case 0:
			tabText1.setTextColor(getResources().getColor(R.color.easygame_blue));
			break;
		case 1:
			tabText2.setTextColor(getResources().getColor(R.color.easygame_blue));
			break;
		case 2:
			tabText3.setTextColor(getResources().getColor(R.color.easygame_blue));
			break;
		case 3:
			tabText4.setTextColor(getResources().getColor(R.color.easygame_blue));
			break;

		default:
			break;
		}
    }
    
    
    /**ViewPageAdapter*/
	public class TabPagerAdapter extends PagerAdapter{
		public List<View> views;
		/**
		 * The adapter holds the same list object as pageViews, so the views it adds are visible
		 * through both.
		 */
		public TabPagerAdapter(List<View> views){
			this.views = views;
		}
		
		/**
		 * The view is only detached from the pager and stays in views, so instantiateItem re-adds
		 * the same view later without starting the activity again.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			
			((ViewPager)arg0).removeView(views.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
			
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			// A tab's view is created only when views is still shorter than index + 1.
			// List.add(index, ...) needs the list to already hold index elements, so pages must
			// first be created in ascending order.
			switch (arg1) {
			case 0:{
				Intent i = new Intent(context,MainTab1Activity.class);
				if(views.size() < 1){
					views.add(0, startTabActivity("A", i));
                }
                break;
            }

			case 1:{
				Intent i = new Intent(context,MainTab2Activity.class);
				 if (views.size() < 2) {
	                    views.add(1, startTabActivity("B", i));
				 }
				 break;
		    }
			case 2:{
				Intent i = new Intent(context,MainTab3Activity.class);
				 if (views.size() < 3) {
	                    views.add(2, startTabActivity("C", i));
				 }
			     break;
			}
			case 3:{
				Intent i = new Intent(context,MainTab4Activity.class);
				 if (views.size() < 4) {
	                    views.add(3, startTabActivity("D", i));
				 }
				
				break;

			}
			default:
			    	break;
			}
			((ViewPager)arg0).addView(views.get(arg1));
			return views.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
			
		}

		@Override
		public Parcelable saveState() {
			
			// No pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
			
		}
		
	}
   
 

}
