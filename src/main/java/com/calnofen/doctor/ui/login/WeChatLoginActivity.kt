/*
 * Signs a doctor in by phone code or by WeChat authorization and routes the doctor by verification
 * status. Both paths end in login, which saves the returned data through UserHelper and passes it
 * to route. The WeChat path is asynchronous: sendReq hands off to WeChat, and the code comes back
 * later as a broadcast to wxLoginReceiver, which is registered from initView until onDestroy. The
 * code button stays disabled while a code request or its 60-second countdown is running.
 */
package com.calnofen.doctor.ui.login

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.Api
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.LoginModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.IdentifyActivity
import com.calnofen.doctor.ui.MainActivity
import com.calnofen.doctor.util.UserHelper
import com.calnofen.doctor.widget.LoadingDialog
import com.landetia.utils.JsonUtil
import com.landetia.utils.StringUtil
import com.landetia.utils.ToastUtil
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_wechat_login.*

/**
 * @des 登录：手机号验证码，或微信授权（授权码由WXEntryActivity广播回来）
 */
class WeChatLoginActivity : BaseModelActivity() {

    // Created on first use and shared by code requests and logins.
    private val loadingDialog by lazy { LoadingDialog(this) }
    // Kept so that onDestroy can cancel a running countdown, whose callbacks write to this
    // screen's views.
    private var countDownTime: CountDownTimer? = null

    private val wxLoginReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // A broadcast without the code extra is ignored; otherwise the code is posted to the
            // WeChat login endpoint.
            val code = intent.getStringExtra("intent wx login success") ?: return
            login(Api.PARAMS_WX_LOGIN, HttpParams().apply { put("code", code) })
        }
    }

    override fun setContentView(): Int = R.layout.activity_wechat_login

    override fun initView() {
        super.initView()
        login_code_txt.setOnClickListener(this)
        login_btn.setOnClickListener(this)
        login_wx_txt.setOnClickListener(this)
        // only this app's broadcast (WXEntryActivity) may reach it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxLoginReceiver, IntentFilter("wx login action"), RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(wxLoginReceiver, IntentFilter("wx login action"))
        }
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.login_code_txt -> requestCode()
            R.id.login_btn -> phoneLogin()
            R.id.login_wx_txt -> wxLogin()
        }
    }

    private fun requestCode() {
        val phone = login_phone_edt.text.toString()
        if (!checkPhone(phone)) return
        // The button is disabled before the request so that repeated taps cannot send again.
        // Success keeps it disabled through the countdown, and both failure callbacks enable it
        // again.
        login_code_txt.isEnabled = false
        AsyncEasyHttp.create(this).post(Api.API_GET_PHONE_LOGIN_CODE)
            .params(HttpParams().apply { put("phone", phone) })
            .loading(loadingDialog)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    ToastUtil.showShort("验证码已发送")
                    startCountDown()
                }

                override fun noDataSuccess(result: String) {
                    login_code_txt.isEnabled = true
                    ToastUtil.showShort(JsonUtil.toObject(result, BaseModel::class.java).message)
                }

                override fun fail(ex: Exception) {
                    login_code_txt.isEnabled = true
                    ToastUtil.showShort("网络异常")
                }

                override fun loginCallBack() {}
            })
    }

    private fun startCountDown() {
        countDownTime = object : CountDownTimer(60 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows the whole seconds left, rounded down by integer division; for example,
                // 42,700 ms shows "42s".
                login_code_txt.text = "${millisUntilFinished / 1000}s"
            }

            override fun onFinish() {
                login_code_txt.text = "获取验证码"
                login_code_txt.isEnabled = true
            }
        }.start()
    }

    private fun phoneLogin() {
        val phone = login_phone_edt.text.toString()
        val code = login_code_edt.text.toString()
        if (!checkPhone(phone)) return
        // Only emptiness is checked here; whether the code is right is left to the server.
        if (code.isEmpty()) {
            ToastUtil.showShort("请输入验证码")
            return
        }
        login(Api.API_PHONE_LOGIN, HttpParams().apply {
            put("phone", phone)
            put("code", code)
        })
    }

    // Empty input and a malformed number get separate toasts, and the format rules are those of
    // StringUtil.phone.
    private fun checkPhone(phone: String): Boolean {
        if (phone.isEmpty()) {
            ToastUtil.showShort("请输入手机号")
            return false
        }
        if (!StringUtil.phone(phone)) {
            ToastUtil.showShort("请输入正确的手机号")
            return false
        }
        return true
    }

    private fun wxLogin() {
        // sendReq hands off to the WeChat app, so nothing is sent when it is not installed.
        if (!MyApplication.api.isWXAppInstalled) {
            ToastUtil.showShort("您还未安装微信客户端")
            return
        }
        MyApplication.api.sendReq(SendAuth.Req().apply {
            scope = "snsapi_userinfo"
            state = "wx_login"
        })
    }

    private fun login(url: String, params: HttpParams) {
        AsyncEasyHttp.create(this).post(url).params(params)
            .loading(loadingDialog)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The login is saved before route starts the next screen.
                    val login = JsonUtil.toObject(result, LoginModel::class.java).data
                    UserHelper.saveLogin(login)
                    route(login)
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort(JsonUtil.toObject(result, BaseModel::class.java).message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常")
                }

                override fun loginCallBack() {}
            })
    }

    /**
     * 15 已认证 goes to the main screen, 10 认证中 and 20 to the verification status; a new doctor (5)
     * registers, first binding a phone when signed in by WeChat.
     */
    private fun route(login: LoginModel.DataBean) {
        // For example, status 20 goes to IdentifyActivity with "20", which shows the not-verified
        // text there. Every status other than 15 and 5 takes that branch.
        val intent = when (login.realNameStatus) {
            15 -> Intent(this, MainActivity::class.java)
            5 -> Intent(this, if (login.phone.isNullOrEmpty()) BindPhoneActivity::class.java else RegisterActivity::class.java)
            else -> Intent(this, IdentifyActivity::class.java)
                .putExtra("intent identify status", login.realNameStatus.toString())
        }
        startActivity(intent)
        // finish drops the login screen, so Back from the next screen does not return to it.
        finish()
    }

    override fun onDestroy() {
        countDownTime?.cancel()
        // Pairs with registerReceiver in initView. The countdown is cancelled just before, so no
        // tick writes to a destroyed screen.
        unregisterReceiver(wxLoginReceiver)
        super.onDestroy()
    }
}
