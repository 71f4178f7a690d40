// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// request parameters in insertion order: string values and file parts with an upload progress callback.
package com.zhouyou.http.model;

import com.zhouyou.http.body.UIProgressResponseCallBack;

import java.io.File;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpParams {
    private final LinkedHashMap<String, String> urlParams = new LinkedHashMap<>();
    private final LinkedHashMap<String, FilePart> fileParams = new LinkedHashMap<>();

    public HttpParams() {
    }

    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    /** The same as put(key, value), so that Kotlin callers may write params[key] = value. */
    public void set(String key, String value) {
        put(key, value);
    }

    public void put(String key, File file, String fileName, UIProgressResponseCallBack callBack) {
        fileParams.put(key, new FilePart(file, fileName, callBack));
    }

    public Map<String, String> getUrlParams() {
        return Collections.unmodifiableMap(urlParams);
    }

    public Map<String, FilePart> getFileParams() {
        return Collections.unmodifiableMap(fileParams);
    }

    public static final class FilePart {
        public final File file;
        public final String fileName;
        public final UIProgressResponseCallBack callBack;

        public FilePart(File file, String fileName, UIProgressResponseCallBack callBack) {
            this.file = file;
            this.fileName = fileName;
            this.callBack = callBack;
        }
    }
}
