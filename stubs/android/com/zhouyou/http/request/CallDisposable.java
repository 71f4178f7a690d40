// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// one running OkHttp call as a Disposable; disposing cancels the call and drops pending callbacks.
package com.zhouyou.http.request;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

final class CallDisposable implements Disposable {
    /**
     * The timeouts are fixed at 60 seconds in this stub, whereas RxEasyHttp, which also defaults
     * to 60 seconds, lets the app change them through EasyHttp.
     */
    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();

    private final AtomicBoolean disposed = new AtomicBoolean();
    private volatile Call call;

    void enqueue(Request request, Callback callback) {
        call = CLIENT.newCall(request);
        if (disposed.get()) {
            call.cancel();
        } else {
            call.enqueue(callback);
        }
    }

    void runOnMain(final Runnable action) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!isDisposed()) {
                action.run();
            }
        });
    }

    @Override
    public void dispose() {
        if (disposed.compareAndSet(false, true)) {
            Call c = call;
            if (c != null) {
                c.cancel();
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return disposed.get();
    }
}
