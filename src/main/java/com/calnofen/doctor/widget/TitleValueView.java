/*
 * Inflates the title-value layout into this LinearLayout, sets the title once from the tvv_title
 * attribute, and keeps the value TextView so setValueText can change it later.
 */
package com.calnofen.doctor.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnofen.doctor.R;

/**
 * 一行“标题：内容”，标题由布局属性 tvv_title 给出
 */
public class TitleValueView extends LinearLayout {
    private final TextView valueText;

    public TitleValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_value, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleValueView);
        ((TextView) findViewById(R.id.title_value_title)).setText(a.getString(R.styleable.TitleValueView_tvv_title));
        // Returned right after its one read, as a TypedArray must be once used; a missing
        // attribute leaves the title null, which shows as empty.
        a.recycle();
        valueText = findViewById(R.id.title_value_value);
    }

    public void setValueText(String value) {
        valueText.setText(value);
    }
}
