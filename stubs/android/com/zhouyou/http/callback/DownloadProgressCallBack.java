// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// download callback with progress; a download reports onStart, update..., then onComplete or onError.
package com.zhouyou.http.callback;

public abstract class DownloadProgressCallBack<T> extends CallBack<T> {
    public abstract void update(long bytesRead, long contentLength, boolean done);

    public abstract void onComplete(String path);

    @Override
    public void onCompleted() {
    }

    @Override
    public void onSuccess(T t) {
    }
}
