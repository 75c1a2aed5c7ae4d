/*
 * On each touch-down, picks the list selector drawable from the position of the touched row, so
 * the pressed highlight matches rounded corners at the ends of the list. It only swaps the
 * selector and always leaves the interception decision to ListView.
 */
package com.bellerix.q13052203.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellerix.q13052203.R;

/**
 * 实现条目的两边圆角<br>
 */
public class CornerListView extends ListView {



    public CornerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CornerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 拦截手指的触碰事件
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int x = (int) ev.getX();
        int y = (int) ev.getY();
        // Only ACTION_DOWN is handled. Moves and ups keep whatever selector was chosen at
        // touch-down.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:

                /**
                 * pointToPosition()根据坐标点确定被触摸到的是哪个位置
                 */
                int itemPosition = pointToPosition(x, y);

                // A touch outside every row leaves the current selector unchanged.
                if (itemPosition != AdapterView.INVALID_POSITION) {
                    // With 5 rows: row 0 gets the top-rounded drawable, row 4 the bottom-rounded
                    // one, and rows 1 to 3 the plain shape. A single-row list is both first and
                    // last, so it gets the drawable rounded on all sides.
                    if (itemPosition == 0) {
                        if (itemPosition == (getAdapter().getCount() - 1)) {//如果既是顶部又是底部
                            setSelector(R.drawable.easygame_list_corner_round);
                        } else {
                            setSelector(R.drawable.easygame_list_corner_round_top);//选择器
                        }

                    } else if (itemPosition == (getAdapter().getCount() - 1)) {

                        setSelector(R.drawable.easygame_list_corner_round_bottom);//选择器

                    } else {                                                                //如果既不是顶部也不是底部
                        setSelector(R.drawable.easygame_list_corner_shape);//选择器
                    }

                }
                break;

        }
        return super.onInterceptTouchEvent(ev);
    }


}
