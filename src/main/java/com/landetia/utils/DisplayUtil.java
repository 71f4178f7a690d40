package com.landetia.utils;

import android.content.res.Resources;

/**
 * Screen sizes and dp to px, from the system's display metrics.
 */
public class DisplayUtil {

    public static int dp2px(float dp) {
        // Adding 0.5 rounds to the nearest pixel. For example, 10dp at density 2.75 gives 28.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }
}
