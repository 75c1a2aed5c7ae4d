/*
 * Converts dp to whole pixels by adding 0.5 before truncating, so 10 dp at density 2.75 gives
 * (int) 28.0 = 28.
 */
package com.bellerix.q13052203.utils;

import android.content.Context;

public class DensityUtil {
    /** dp转换为px */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
