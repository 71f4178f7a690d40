// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// GET download streamed into savePath/saveName with progress reported on the Android main thread.
package com.zhouyou.http.request;

import com.zhouyou.http.callback.DownloadProgressCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Unlike RxEasyHttp's DownloadRequest, which shares the builder of the other requests, this one
 * takes no headers or params: only the URL, the folder and the name reach the GET.
 */
public class DownloadRequest {
    private final String url;
    private String savePath;
    private String saveName;

    public DownloadRequest(String url) {
        this.url = url;
    }

    public DownloadRequest savePath(String dir) {
        this.savePath = dir;
        return this;
    }

    /** Without a name the file is named after the current time in milliseconds. */
    public DownloadRequest saveName(String name) {
        this.saveName = name;
        return this;
    }

    public Disposable execute(final DownloadProgressCallBack<String> callBack) {
        final CallDisposable task = new CallDisposable();
        callBack.onStart();
        final File file;
        Request request;
        try {
            if (savePath == null) {
                throw new IllegalStateException("savePath not set");
            }
            file = new File(savePath, saveName != null ? saveName : String.valueOf(System.currentTimeMillis()));
            request = new Request.Builder().url(url).get().build();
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
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        deliverError(task, callBack, new ApiException(
                                "HTTP " + response.code() + " " + response.message(), response.code()));
                        return;
                    }
                    save(body, file, task, callBack);
                    final String path = file.getAbsolutePath();
                    task.runOnMain(() -> callBack.onComplete(path));
                } catch (IOException e) {
                    file.delete();
                    deliverError(task, callBack, new ApiException(e, -1));
                }
            }
        });
        return task;
    }

    private static void save(ResponseBody body, File file, CallDisposable task,
            final DownloadProgressCallBack<String> callBack) throws IOException {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
        final long total = body.contentLength();
        long read = 0;
        long lastReport = 0;
        byte[] buffer = new byte[8192];
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                read += n;
                long now = System.nanoTime();
                if (now - lastReport >= 100_000_000L) {
                    lastReport = now;
                    final long bytes = read;
                    task.runOnMain(() -> callBack.update(bytes, total, false));
                }
            }
        }
        final long bytes = read;
        task.runOnMain(() -> callBack.update(bytes, total, true));
    }

    private static void deliverError(CallDisposable task, final DownloadProgressCallBack<String> callBack,
            final ApiException e) {
        task.runOnMain(() -> callBack.onError(e));
    }
}
