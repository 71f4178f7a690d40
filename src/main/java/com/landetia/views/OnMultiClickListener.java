package com.landetia.views;

import android.view.View;

/**
 * Click listener that drops a click coming within one second of the last accepted one.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    /**
     * The time is kept per listener instance, so one instance set on several views gates them
     * together. It starts at 0, so the first click passes.
     */
    private long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // This uses the wall clock, so if the clock is set back, clicks are dropped until it
        // passes the stored time again.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }
}
