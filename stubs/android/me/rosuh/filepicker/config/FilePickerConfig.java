// Part of the AndroidFilePicker stand-in (see FilePickerManager): the settings of one pick.
package me.rosuh.filepicker.config;

import android.app.Activity;
import android.content.Intent;

import me.rosuh.filepicker.FilePickerActivity;

public final class FilePickerConfig {
    private final Activity activity;

    FilePickerConfig(Activity activity) {
        this.activity = activity;
    }

    /** The picker always returns the one file tapped. */
    public FilePickerConfig enableSingleChoice() {
        // This does nothing in this stub, which always picks one file; the library's
        // enableSingleChoice turns single-choice mode on.
        return this;
    }

    public FilePickerConfig filter(AbstractFileFilter filter) {
        FilePickerManager.filter = filter;
        return this;
    }

    public void forResult(int requestCode) {
        activity.startActivityForResult(new Intent(activity, FilePickerActivity.class), requestCode);
    }
}
