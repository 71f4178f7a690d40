// Small stand-in for photo_browse (com.kevin.photo_browse), which the Maven registry does not serve:
// opens ImageBrowseActivity on a list of image URLs.
package com.kevin.photo_browse;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ImageBrowseIntent {

    static final String EXTRA_URLS = "photo_browse urls";
    static final String EXTRA_POSITION = "photo_browse position";

    public static void showUrlImageBrowse(Context context, List<String> urls, int position) {
        Intent intent = new Intent(context, ImageBrowseActivity.class)
                .putStringArrayListExtra(EXTRA_URLS, new ArrayList<>(urls))
                .putExtra(EXTRA_POSITION, position);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void showUrlImageBrowse(Context context, String url) {
        showUrlImageBrowse(context, Collections.singletonList(url), 0);
    }
}
