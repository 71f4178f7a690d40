// Part of the XPopup stand-in (see com.lxj.xpopup.XPopup): a list dialog at the bottom of the screen.
package com.lxj.xpopup.impl;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;

import com.lxj.xpopup.interfaces.OnSelectListener;

public class BottomListPopupView {
    private final Context context;
    private final CharSequence title;
    private final String[] data;
    private final OnSelectListener selectListener;

    public BottomListPopupView(Context context, CharSequence title, String[] data, OnSelectListener selectListener) {
        this.context = context;
        this.title = title;
        this.data = data;
        this.selectListener = selectListener;
    }

    public BottomListPopupView show() {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(data, (d, which) -> selectListener.onSelect(which, data[which]))
                .create();
        if (dialog.getWindow() != null) dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
        return this;
    }
}
