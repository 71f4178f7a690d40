// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// shared builder and asynchronous execution of POST and GET requests; R is the concrete request type.
package com.zhouyou.http.request;

import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.model.HttpHeaders;
import com.zhouyou.http.model.HttpParams;

import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public abstract class BaseRequest<R extends BaseRequest<R>> {
    protected final String url;
    protected final HttpHeaders headers = new HttpHeaders();
    protected final HttpParams params = new HttpParams();
    // Cache settings are only stored: no caller relies on caching, so every request goes to the network.
    protected String cacheKey;
    protected CacheMode cacheMode;
    protected long cacheTime = -1;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public R headers(HttpHeaders headers) {
        if (headers != null) {
            for (Map.Entry<String, String> e : headers.getHeaders().entrySet()) {
                this.headers.put(e.getKey(), e.getValue());
            }
        }
        return self();
    }

    public R params(HttpParams params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
                this.params.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, HttpParams.FilePart> e : params.getFileParams().entrySet()) {
                HttpParams.FilePart p = e.getValue();
                this.params.put(e.getKey(), p.file, p.fileName, p.callBack);
            }
        }
        return self();
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return self();
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return self();
    }

    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return self();
    }

    public Disposable execute(final CallBack<String> callBack) {
        final CallDisposable task = new CallDisposable();
        callBack.onStart();
        Request request;
        try {
            Request.Builder builder = new Request.Builder();
            for (Map.Entry<String, String> e : headers.getHeaders().entrySet()) {
                builder.header(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            request = build(builder, task);
        } catch (RuntimeException e) {
            deliverError(task, callBack, new ApiException(e, -1));
            return task;
        }
        task.enqueue(request, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(task, callBack, new ApiException(e, -1));
            }

            @Override
            public void onResponse(Call call, Response response) {
                final String body;
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        deliverError(task, callBack, new ApiException(
                                "HTTP " + response.code() + " " + response.message(), response.code()));
                        return;
                    }
                    body = responseBody == null ? "" : responseBody.string();
                } catch (IOException e) {
                    deliverError(task, callBack, new ApiException(e, -1));
                    return;
                }
                task.runOnMain(() -> {
                    callBack.onSuccess(body);
                    callBack.onCompleted();
                });
            }
        });
        return task;
    }

    /** Sets the URL, method and body on a builder that already has the headers. */
    abstract Request build(Request.Builder builder, CallDisposable task);

    @SuppressWarnings("unchecked")
    private R self() {
        return (R) this;
    }

    /**
     * Here onCompleted follows onError as well, while in RxEasyHttp the callback is fed by an
     * RxJava observer, which gets either an error or a completion, so there onCompleted comes only
     * after success.
     */
    private static void deliverError(CallDisposable task, final CallBack<String> callBack, final ApiException e) {
        task.runOnMain(() -> {
            callBack.onError(e);
            callBack.onCompleted();
        });
    }
}
