/*
 * Converts dp to pixels plus 0.5, so a cast to int rounds.
 */
package com.telririx.bklib.utils;

import android.content.Context;

public class DisplayUtils {

    public static float dp2px(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density + 0.5f;
    }
}
