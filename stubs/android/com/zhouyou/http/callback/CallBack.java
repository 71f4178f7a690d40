// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// request callback; every method is called on the Android main thread except onStart, which runs
// on the thread that calls execute.
package com.zhouyou.http.callback;

import com.zhouyou.http.exception.ApiException;

public abstract class CallBack<T> {
    public abstract void onStart();

    public abstract void onCompleted();

    public abstract void onError(ApiException e);

    public abstract void onSuccess(T t);
}
