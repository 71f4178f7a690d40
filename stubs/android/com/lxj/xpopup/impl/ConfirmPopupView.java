// Part of the XPopup stand-in (see com.lxj.xpopup.XPopup): a dialog holding the bound layout, whose
// tv_title, tv_content, tv_cancel and tv_confirm views get the texts and the two actions.
package com.lxj.xpopup.impl;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.lxj.xpopup.R;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;

public class ConfirmPopupView {
    private final Context context;
    private final int maxWidth;
    private final boolean dismissOnTouchOutside, autoDismiss, isHideCancel;
    private final CharSequence title, content, cancelText, confirmText;
    private final OnConfirmListener confirmListener;
    private final OnCancelListener cancelListener;
    private int layoutId = R.layout.xpopup_center_impl_confirm;

    public ConfirmPopupView(Context context, int maxWidth, boolean dismissOnTouchOutside, boolean autoDismiss,
                            CharSequence title, CharSequence content, CharSequence cancelText,
                            CharSequence confirmText, OnConfirmListener confirmListener,
                            OnCancelListener cancelListener, boolean isHideCancel) {
        this.context = context;
        this.maxWidth = maxWidth;
        this.dismissOnTouchOutside = dismissOnTouchOutside;
        this.autoDismiss = autoDismiss;
        this.title = title;
        this.content = content;
        this.cancelText = cancelText;
        this.confirmText = confirmText;
        this.confirmListener = confirmListener;
        this.cancelListener = cancelListener;
        this.isHideCancel = isHideCancel;
    }

    public ConfirmPopupView bindLayout(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public ConfirmPopupView show() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        setText(view, R.id.tv_title, title);
        setText(view, R.id.tv_content, content);
        setText(view, R.id.tv_cancel, cancelText);
        setText(view, R.id.tv_confirm, confirmText);
        View cancel = view.findViewById(R.id.tv_cancel);
        if (cancel != null) {
            cancel.setVisibility(isHideCancel ? View.GONE : View.VISIBLE);
            cancel.setOnClickListener(v -> {
                if (cancelListener != null) cancelListener.onCancel();
                dialog.dismiss();
            });
        }
        View confirm = view.findViewById(R.id.tv_confirm);
        if (confirm != null) {
            confirm.setOnClickListener(v -> {
                if (confirmListener != null) confirmListener.onConfirm();
                if (autoDismiss) dialog.dismiss();
            });
        }
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(dismissOnTouchOutside);
        dialog.show();
        // The dialog is set to exactly maxWidth wide in this stub, unlike XPopup, where maxWidth
        // is only an upper bound on the popup's width.
        if (maxWidth > 0 && dialog.getWindow() != null) {
            dialog.getWindow().setLayout(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        return this;
    }

    private static void setText(View root, int id, CharSequence text) {
        TextView view = root.findViewById(id);
        if (view != null && text != null) view.setText(text);
    }
}
