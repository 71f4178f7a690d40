// Small stand-in for RxEasyHttp (com.zhouyou.http), which is not served by the Maven registry:
// GET request; string params go into the query string (file params are ignored).
package com.zhouyou.http.request;

import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class GetRequest extends BaseRequest<GetRequest> {
    public GetRequest(String url) {
        super(url);
    }

    @Override
    Request build(Request.Builder builder, CallDisposable task) {
        HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
        for (Map.Entry<String, String> e : params.getUrlParams().entrySet()) {
            urlBuilder.addQueryParameter(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        return builder.url(urlBuilder.build()).get().build();
    }
}
