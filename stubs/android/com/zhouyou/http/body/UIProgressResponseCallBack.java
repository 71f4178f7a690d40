// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// upload progress of a file part, reported on the Android main thread.
package com.zhouyou.http.body;

public abstract class UIProgressResponseCallBack {
    public abstract void onUIResponseProgress(long bytesRead, long contentLength, boolean done);
}
