package com.calnofen.doctor.util;

import android.app.Activity;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * 媒体文件工具：content:// 地址转文件路径、读取音频时长
 */
public class MediaUtil {

    public MediaUtil() {
    }

    /**
     * Returns the file path behind a content:// URI string. A plain path, or a URI whose
     * MediaStore DATA column cannot be read, is returned unchanged; null becomes "".
     *
     * @param path     文件路径或 content:// 地址
     * @param activity 用于获取 ContentResolver
     */
    public String getRealPathFromURI(String path, Activity activity) {
        // Null or empty input gives "", so this method never returns null.
        if (TextUtils.isEmpty(path)) return "";
        // Without an activity there is no ContentResolver, so the input is returned as it stands.
        if (activity == null || !path.startsWith("content://")) return path;

        String[] projection = {MediaStore.MediaColumns.DATA};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(Uri.parse(path), projection, null, null, null);
            // Only the first row is read. An empty or null cursor falls through to returning the
            // input.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    String realPath = cursor.getString(index);
                    if (!TextUtils.isEmpty(realPath)) return realPath;
                }
            }
        } catch (RuntimeException e) {
            // No permission or an unknown provider: fall back to the input below.
        } finally {
            // Runs on every path, including the early return of realPath.
            if (cursor != null) cursor.close();
        }
        return path;
    }

    /**
     * Returns the media duration in whole seconds (a started second counts as one), e.g. "3".
     * Remote URLs are read over the network, so this blocks while the header is fetched.
     * Returns "0" when the duration cannot be read.
     *
     * @param url 本地路径或网络地址
     */
    public String getMediaLength(String url) {
        if (TextUtils.isEmpty(url)) return "0";
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (url.startsWith("http://") || url.startsWith("https://")) {
                // Network addresses use the overload that takes request headers; none are added
                // here.
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (TextUtils.isEmpty(duration)) return "0";
            // A value that is not a number throws here and ends as "0" through the catch.
            long millis = Long.parseLong(duration.trim());
            if (millis <= 0) return "0";
            // Rounds up to whole seconds: 1 ms gives 1, 3000 ms gives 3, 3001 ms gives 4.
            return String.valueOf((millis + 999) / 1000);
        } catch (Exception e) {
            return "0";
        } finally {
            try {
                // Release errors are swallowed so they cannot replace the value already being
                // returned.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
