package com.calnofen.doctor.util.update;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Progress of the APK download: a horizontal progress bar, shown as soon as it is made and not
 * cancellable; UpdateAPK dismisses it when the download ends.
 */
public class DownloadDialog extends ProgressDialog {

    public DownloadDialog(Context context) {
        super(context);
        // The horizontal style must be set before show(), because the dialog builds its progress
        // view when first shown.
        setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        setTitle("版本更新");
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        show();
    }
}
