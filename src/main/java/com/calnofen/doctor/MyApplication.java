package com.calnofen.doctor;

import android.content.Context;
import android.net.Uri;

import com.calnofen.doctor.logic.network.Api;
import com.landetia.DNJApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhouyou.http.EasyHttp;

import java.util.Objects;

/**
 * The app: reads the server setting and sets up the network and the WeChat SDK.
 */
public class MyApplication extends DNJApplication {

    /**
     * WeChat app id (WxShareUtils uses the same).
     */
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static Context context;
    public static IWXAPI api;
    /**
     * API base URL: the setting "api.base.url" (a system property), by default Api.BASE_URL. Both
     * the EasyHttp and the Retrofit path send their calls here.
     */
    public static String baseUrl = Api.BASE_URL;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getContext() already returns this Application for the rest of onCreate and
        // for anything it starts.
        context = this;
        // Read before EasyHttp gets its base URL, so EasyHttp and isApiHost use the same host;
        // without the property, Api.BASE_URL stays.
        baseUrl = System.getProperty("api.base.url", Api.BASE_URL);
        EasyHttp.init(this);
        EasyHttp.getInstance().setBaseUrl(baseUrl);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    /** Whether a link is on the API host, the only host that gets the login token as a cookie. */
    public static boolean isApiHost(String url) {
        return Objects.equals(Uri.parse(url).getHost(), Uri.parse(baseUrl).getHost());
    }

    public static Context getContext() {
        return context;
    }
}
