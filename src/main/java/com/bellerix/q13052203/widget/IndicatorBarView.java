/*
 * Shows a horizontal row of up to 12 image views, one per item: the item at selectedIndex uses a
 * focused drawable and the rest use a normal one. setItemCount rebuilds the children, while
 * setSelectedIndex only swaps their drawables, and both look up drawables by name through
 * MyApplication. Child sizes scale a 44 by 16 cell from the 480 by 800 design size. The activity
 * given through setActivity is the context for new children, so it must be set before any count is
 * applied.
 */
package com.bellerix.q13052203.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bellerix.q13052203.utils.MyApplication;

/**
 * 指示条对象 <br>
 * 横向<br>
 * <br>
 * 项的最大个数默认为12, setItemCount(n)操作不能超过此值<br>
 * 作用为指示当前其他视图中项目的个数及所在位置<br>
 */
public class IndicatorBarView extends LinearLayout {

    @SuppressWarnings("unused")
    private final String tag = "IndicatorBarView";

    /**
     * 未选择状态的index
     */
    private final int unselectedIndex = -1;
    /**
     * 最大数不能超过12
     */
    private final int maxCount = 12;
    /**
     * 当前选中的index object<br>
     * <br>
     * 0<=selectedIndex<=itemCount<br>
     * or unselectedIndex
     */
    private int selectedIndex = -1;

    /**
     * 当前所包含的选项个数
     */
    private int itemCount = 0;

    /**
     * 基于此宽和高设计手机UI
     */
    private int designWidth = 480;
    /**
     * The design size is read only in rebuildItems, so a change through setDesignSize appears
     * after the next rebuild.
     */
    private int designHeight = 800;

    /**
     * 传入包含的activity对象，用于创建子项ImageView
     */
    private Activity activity;

    public IndicatorBarView(Context context) {
        super(context);
    }

    public IndicatorBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置设计屏幕的像素<br>
     * 项目的缺省值为800*480
     *
     * @param designWidth  int
     * @param designHeight int
     */
    public void setDesignSize(int designWidth, int designHeight) {
        this.designWidth = designWidth;
        this.designHeight = designHeight;
    }

    /**
     * 设置项的个数
     *
     * @param count int
     * @return boolean false 设置失败; true 设置成功
     */
    public boolean setItemCount(int count) {

        boolean ret = false;

        // This check comes before the range test, so repeating the current count returns true
        // without a rebuild. Because itemCount starts at 0, setItemCount(0) on a new view does
        // nothing.
        if (this.itemCount == count) {
            ret = true;
            return ret;
        }

        // Out-of-range counts, such as 13 or -1, return false and leave the current items as they
        // are.
        if (count > maxCount) {
            ret = false;
            return ret;
        } else if (count < 0) {
            ret = false;
            return ret;
        }

        this.itemCount = count;
        rebuildItems();

        ret = true;
        return ret;
    }

    /**
     * 设置当前选中项的index<br>
     * itemCount未初始化，此操作没有意义，仅当未选择状态<br>
     * 设置范围为:0<=index<=ItemCount<br>
     *
     * @param index int
     * @return true 设置成功; false 设置失败
     */
    public boolean setSelectedIndex(int index) {
        boolean ret = false;
        // An index equal to itemCount passes this check but matches no child, because getChildAt
        // returns null past the end. In that case every item shows the normal image.
        if (index > itemCount || index < 0) {
            ret = false;
            return ret;
        }

        this.selectedIndex = index;
        updateSelection();

        ret = true;
        return ret;
    }

    /**
     * 重新创建children item对象列表<br>
     * 并改变焦点项
     *
     */
    protected void rebuildItems() {
        this.removeAllViews();

        for (int i = 0; i < itemCount; i++) {

            final ImageView item = new ImageView(activity);
            Integer normalid = MyApplication.getResourceId("drawable", "easygame_indicator_bar_normal");
            item.setImageResource(normalid);
            // Integer math scales the cell: designWidth 720 gives 720*44/480 = 66, and
            // designHeight 1280 gives 1280*16/800 = 25 after truncation.
            item.setMinimumWidth(designWidth * 44 / 480);
            item.setMinimumHeight(designHeight * 16 / 800);
            this.addView(item);

        }
        // selectedIndex survives a rebuild. If it is -1 or past the new count, getChildAt returns
        // null and no item is highlighted.
        if (this.getChildAt(selectedIndex) != null) {
            ((ImageView) this.getChildAt(selectedIndex)).setMinimumWidth(designWidth * 44 / 480);
            ((ImageView) this.getChildAt(selectedIndex)).setMinimumHeight(designHeight * 16 / 800);
            Integer focusedid = MyApplication.getResourceId("drawable", "easygame_indicator_bar_focused");
            ((ImageView) this.getChildAt(selectedIndex)).setImageResource(focusedid);

        }
    }

    /**
     * 遍历所有子项，一共有几个就遍历几次<br>
     * 然后在焦点子项设置焦点图像<br>
     */
    protected void updateSelection() {
        // update itemView information

        int count = this.getChildCount();
        // Every child is cast to ImageView, so only items added by rebuildItems may live in this
        // layout.
        for (int i = 0; i < count; i++) {
            Integer normalId = MyApplication.getResourceId("drawable", "easygame_indicator_bar_normal");
            ((ImageView) this.getChildAt(i)).setImageResource(normalId);
        }

        if (this.getChildAt(selectedIndex) != null) {
            Integer focusedid = MyApplication.getResourceId("drawable", "easygame_indicator_bar_focused");
            ((ImageView) this.getChildAt(selectedIndex)).setImageResource(focusedid);

        }
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

}
