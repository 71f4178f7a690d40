// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// entry point that holds the base URL and creates POST, GET and download requests.
package com.zhouyou.http;

import android.app.Application;

import com.zhouyou.http.request.DownloadRequest;
import com.zhouyou.http.request.GetRequest;
import com.zhouyou.http.request.PostRequest;

import io.reactivex.disposables.Disposable;

import java.util.Locale;

public final class EasyHttp {
    private static final EasyHttp INSTANCE = new EasyHttp();

    private volatile Application application;
    private volatile String baseUrl;

    private EasyHttp() {
    }

    public static void init(Application app) {
        // This stub only stores the application and never reads it, unlike RxEasyHttp, whose init
        // keeps the context for its cache and other setup.
        INSTANCE.application = app;
    }

    public static EasyHttp getInstance() {
        return INSTANCE;
    }

    public EasyHttp setBaseUrl(String url) {
        baseUrl = url == null || url.endsWith("/") ? url : url + "/";
        return this;
    }

    public static PostRequest post(String url) {
        return new PostRequest(resolve(url));
    }

    public static GetRequest get(String url) {
        return new GetRequest(resolve(url));
    }

    public static DownloadRequest downLoad(String url) {
        return new DownloadRequest(resolve(url));
    }

    public static void cancelSubscription(Disposable d) {
        if (d != null && !d.isDisposed()) {
            d.dispose();
        }
    }

    private static String resolve(String url) {
        String base = INSTANCE.baseUrl;
        if (url == null || base == null) {
            return url;
        }
        String lower = url.toLowerCase(Locale.ROOT);
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return url;
        }
        return base + (url.startsWith("/") ? url.substring(1) : url);
    }
}
