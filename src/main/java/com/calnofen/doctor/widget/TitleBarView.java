/*
 * Adds two setters to BaseTitleBar: one replaces the bar's background with a drawable resource,
 * the other sets the click listener on the bar's view with id base_title_right.
 */
package com.calnofen.doctor.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.DrawableRes;

import com.landetia.views.BaseTitleBar;

/**
 * 应用内标题栏：BaseTitleBar，可换背景
 */
public class TitleBarView extends BaseTitleBar {

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackGroundDrawable(@DrawableRes int resId) {
        setBackgroundResource(resId);
    }

    public void setRightOnClickListener(View.OnClickListener listener) {
        findViewById(com.landetia.dutils.R.id.base_title_right).setOnClickListener(listener);
    }
}
