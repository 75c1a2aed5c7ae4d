/*
 * Builds a title bar from XML attributes: a title text plus left and right image buttons, each of
 * whose icon and action code are chosen by an integer mode. Clicks on either button go to the
 * single registered OnHeaderClickListener together with the action code fixed at construction, so
 * listeners switch on the ACTION constants rather than on view IDs.
 */
package com.bellerix.q13052203.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellerix.q13052203.R;

public class HeaderView extends LinearLayout implements View.OnClickListener{

	private ImageView leftButton;
	private ImageView rightButton;
	private TextView titleText;
	private OnHeaderClickListener listener;
	private RelativeLayout titleLayout;
	private Integer leftAction;
	private Integer rightAction;
	
	/**
	 * These are the action codes passed to listeners. leftAction and rightAction each hold one of
	 * them, or stay null.
	 */
	public static final int ACTION_BACK = 1;
	public static final int ACTION_SETTINGS = 4;
	public static final int ACTION_SHARE = 5;
	public static final int ACTION_INFO = 6;
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context, attrs);
	}
	
	public interface OnHeaderClickListener {
		/**
		 * 处理按钮事件
		 * @param button 被点击的HeaderView
		 * @param action 见HeaderView类中常量定义
		 */
		void onHeaderClick(View button, int action);
	}
	
	void initViews(Context context, AttributeSet attrs) {
		// Indexes 0, 1 and 2 of the HeaderView styleable are read as the title, the left mode and
		// the right mode. A missing mode defaults to 0, which hides that button.
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HeaderView, 0, 0);
		String title = array.getString(0);
		Integer leftMode = array.getInteger(1, 0);
		Integer rightMode = array.getInteger(2, 0);
		// The values are copied out before recycle, because recycle hands the TypedArray back for
		// reuse.
		array.recycle();

		((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
			.inflate(R.layout.easygame_header_view, this);
		
		leftButton = (ImageView) findViewById(R.id.header_lbtn_img);
		leftButton.setOnClickListener(this);
		titleLayout = (RelativeLayout) findViewById(R.id.easygame_header_view_layout);
		
		// Modes 1 and 3 both map to ACTION_BACK, with different icons. Any mode outside 0 to 3
		// keeps the layout's image and leaves the action null.
		switch (leftMode) {
		case 0:
			// INVISIBLE keeps the button's space in the layout, so the title does not shift.
			leftButton.setVisibility(View.INVISIBLE);
			break;
		case 1:
			leftButton.setImageResource(R.drawable.easygame_header_back_button_selector);
			leftAction = ACTION_BACK;
			break;
		case 2:
			leftButton.setImageResource(R.drawable.easygame_header_setting_button_selector);
			leftAction = ACTION_SETTINGS;
			break;
		case 3:
			leftButton.setImageResource(R.drawable.easygame_header_back_blue_selector);
			leftAction = ACTION_BACK;
			break;
		default:
			break;
		}
		
		titleText = (TextView) findViewById(R.id.header_text);
		titleText.setText(title);
		
		rightButton = (ImageView) findViewById(R.id.header_rbtn_img);
		rightButton.setOnClickListener(this);
		
		switch (rightMode) {
		case 0:
			rightButton.setVisibility(View.INVISIBLE);
			break;
		case 1:
			rightButton.setImageResource(R.drawable.easygame_header_share_button_selector);
			rightAction = ACTION_SHARE;
			break;
		case 2:
			rightButton.setImageResource(R.drawable.easygame_header_info_button_selector);
			rightAction = ACTION_INFO;
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.header_lbtn_img:
			if (listener != null) {
				// leftAction is unboxed into the int parameter, so a click needs a mode that set
				// an action.
				listener.onHeaderClick(this, leftAction);
			}
			break;
		case R.id.header_rbtn_img:
			if (listener != null) {
				listener.onHeaderClick(this, rightAction);
			}
			break;
		default:
			break;
		}
	}
	
	public void setOnHeaderClickListener(OnHeaderClickListener l) {
		this.listener = l;
	}
	
	/**
	 * titleText is set during construction, so this can be called any time after the view is
	 * built.
	 */
	public void setTitle(String title) {
		this.titleText.setText(title);
	}
}
