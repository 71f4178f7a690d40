/*
 * Receives results from the WeChat open SDK after the app asks WeChat for login authorization or
 * sends a message to it. onCreate hands the launching intent to the shared API object in
 * MyApplication, which reports back through onResp with this activity as the handler. A successful
 * authorization sends its code as a broadcast within the app's package. Denied, cancelled or
 * unsupported results reopen WeChatLoginActivity and show a toast. Each authorization or send
 * response finishes the activity.
 */
package com.calnofen.doctor.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.landetia.utils.ToastUtil;
import com.calnofen.doctor.MyApplication;
import com.calnofen.doctor.ui.login.WeChatLoginActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on MyApplication.api being initialized before WeChat starts this activity.
        MyApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    public void onResp(BaseResp resp) {
        // Type 1: authorization (login) response
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Pass the authorization code on to the login screen
                    final String code=((SendAuth.Resp) resp).code;
                    Intent broadCastIntent = new Intent();
                    broadCastIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    broadCastIntent.setAction("wx login action");
                    // Limits delivery to receivers in this app's package.
                    broadCastIntent.setPackage(getPackageName());
                    // The receiving side must match this exact action string and extra key to read
                    // the code.
                    broadCastIntent.putExtra("intent wx login success",code);
                    WXEntryActivity.this.sendBroadcast(broadCastIntent);

                    finish();
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    startActivity(new Intent(WXEntryActivity.this, WeChatLoginActivity.class));
                    ToastUtil.showShort("不支持错误");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    startActivity(new Intent(WXEntryActivity.this, WeChatLoginActivity.class));
                    ToastUtil.showShort("你拒绝了微信授权");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    startActivity(new Intent(WXEntryActivity.this, WeChatLoginActivity.class));
                    ToastUtil.showShort("你取消了微信授权");
                    finish();
                    break;
                // Any other authorization error code closes quietly, with no toast and no return
                // to the login screen.
                default:
                    finish();
                    break;
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            // The send result is not acted on, so success and failure both just close.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * Requests that start in WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {
    }

}
