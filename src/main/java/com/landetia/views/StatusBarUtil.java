package com.landetia.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * The screens draw under a transparent status bar; their title bar is moved below it.
 */
public class StatusBarUtil {

    /**
     * Transparent status bar; the title bar is padded by the status bar's height (its window inset).
     */
    public static void setFakeBar(Context context, View titleBar) {
        // A context that is not an Activity gets only the padding, not the transparent bar.
        if (context instanceof Activity) {
            setNoStatusBar((Activity) context);
        }
        // fitsSystemWindows pads the title bar by the status bar's inset.
        titleBar.setFitsSystemWindows(true);
        // Insets are requested again, so the padding applies even if they were already sent out.
        titleBar.requestApplyInsets();
    }

    /**
     * Transparent status bar, the content drawn under it.
     */
    public static void setNoStatusBar(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
        // LAYOUT_FULLSCREEN draws the content under the status bar. LAYOUT_STABLE keeps the insets
        // steady when the bars hide.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
}
