// Small stand-in for AndroidFilePicker (me.rosuh.filepicker), which the Maven registry does not serve: from(activity)
// opens FilePickerActivity, a list of the files of a folder (starting at the external storage) that the app's filter
// lets through; the path chosen comes back through obtainData() with RESULT_OK.
package me.rosuh.filepicker.config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public final class FilePickerManager {
    static AbstractFileFilter filter;
    private static final List<String> chosen = new ArrayList<>();

    private FilePickerManager() {
    }

    public static FilePickerConfig from(Activity activity) {
        filter = null;
        chosen.clear();
        return new FilePickerConfig(activity);
    }

    /** The paths chosen in the picker last closed with RESULT_OK. */
    public static List<String> obtainData() {
        return new ArrayList<>(chosen);
    }

    /** Used by FilePickerActivity. */
    public static AbstractFileFilter filter() {
        return filter;
    }

    /** Used by FilePickerActivity. */
    public static void saveData(List<String> paths) {
        chosen.clear();
        chosen.addAll(paths);
    }
}
