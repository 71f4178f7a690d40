// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// POST request sending a given body, a multipart form (when a file param is present) or a url-encoded form.
package com.zhouyou.http.request;

import com.zhouyou.http.body.UIProgressResponseCallBack;
import com.zhouyou.http.model.HttpParams;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class PostRequest extends BaseRequest<PostRequest> {
    private RequestBody requestBody;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest requestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    @Override
    Request build(Request.Builder builder, CallDisposable task) {
        return builder.url(url).post(body(task)).build();
    }

    private RequestBody body(CallDisposable task) {
        if (requestBody != null) {
            return requestBody;
        }
        Map<String, HttpParams.FilePart> files = params.getFileParams();
        if (files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
                form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
            multipart.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        for (Map.Entry<String, HttpParams.FilePart> e : files.entrySet()) {
            HttpParams.FilePart part = e.getValue();
            String name = part.fileName != null ? part.fileName : part.file.getName();
            RequestBody fileBody = RequestBody.create(part.file, MediaType.get(mediaType(name)));
            if (part.callBack != null) {
                fileBody = new ProgressBody(fileBody, part.callBack, task);
            }
            multipart.addFormDataPart(e.getKey(), name, fileBody);
        }
        return multipart.build();
    }

    /**
     * Only .jpg, .jpeg and .png get an image type here, and every other name is sent as
     * application/octet-stream, unlike RxEasyHttp, which guesses the type from the file name
     * through the platform's file name map.
     */
    private static String mediaType(String fileName) {
        String name = fileName.toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return name.endsWith(".png") ? "image/png" : "application/octet-stream";
    }

    /** Reports the bytes written of a wrapped body, at most every 100 ms plus once when done. */
    private static final class ProgressBody extends RequestBody {
        private final RequestBody delegate;
        private final UIProgressResponseCallBack callBack;
        private final CallDisposable task;

        ProgressBody(RequestBody delegate, UIProgressResponseCallBack callBack, CallDisposable task) {
            this.delegate = delegate;
            this.callBack = callBack;
            this.task = task;
        }

        @Override
        public MediaType contentType() {
            return delegate.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return delegate.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            final long total = contentLength();
            BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
                private long written;
                private long lastReport;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    long now = System.nanoTime();
                    final long bytes = written;
                    final boolean done = bytes == total;
                    if (done || now - lastReport >= 100_000_000L) {
                        lastReport = now;
                        task.runOnMain(() -> callBack.onUIResponseProgress(bytes, total, done));
                    }
                }
            });
            delegate.writeTo(counting);
            counting.flush();
        }
    }
}
