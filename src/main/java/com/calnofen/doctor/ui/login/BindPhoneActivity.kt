/*
 * Lets the user enter a phone number, request a verification code, and submit the phone and code
 * through PhoneLoginModel. After a successful login it caches the phone and moves on to
 * RegisterActivity. initView wires the clicks and builds the resend countdown. requestPhoneCode
 * and login push input into the view model and attach one observer each to its LiveData, reading
 * each result with getOrNull. The shared loadingDialog is closed with cancel(), and its cancel
 * listener re-enables the login button. onDestroy stops the timer and clears it.
 */
package com.calnofen.doctor.ui.login

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.landetia.utils.ACache
import com.landetia.utils.StringUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.roundeview.RoundTextView
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.viewmodel.PhoneLoginModel
import com.calnofen.doctor.ui.web.MyWebView
import com.calnofen.doctor.widget.LoadingDialog
import com.just.agentweb.AgentWebConfig

/**
 * @des 绑定手机号
 */
class BindPhoneActivity : BaseModelActivity() {

    /**
     * Built in initView and set back to null in onDestroy; requestPhoneCode does nothing while it
     * is null.
     */
    private var countDownTime: CountDownTimer? = null
    /**
     * Obtained through ViewModelProvider, so the instance is scoped to this activity and outlives
     * configuration changes.
     */
    private val viewModel: PhoneLoginModel by lazy {
        ViewModelProvider(this).get(PhoneLoginModel::class.java)
    }
    /**
     * Shared by both requests; both observers close it with cancel(), which runs the cancel
     * listener set in initData.
     */
    private val loadingDialog by lazy { LoadingDialog(this) }

    override fun setContentView(): Int = R.layout.activity_bind_phone

    override fun initView() {
        super.initView()
        findViewById<RoundTextView>(R.id.verify_code_txt).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.phone_login_btn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.tv_user_protocol).setOnClickListener(this)
        // The timer is only built here; it starts after a code request succeeds.
        initCodeTime()
    }

    override fun initData() {
        // Every login or code result cancels the dialog, so the button disabled in login() is
        // enabled again whether the call succeeded or failed.
        loadingDialog.setOnCancelListener {
            findViewById<AppCompatButton>(R.id.phone_login_btn).isEnabled = true
        }
    }

    override fun onMultiClick(v: View) {
        when (v.id) {
            R.id.verify_code_txt -> requestPhoneCode()
            R.id.phone_login_btn -> login()
            R.id.tv_user_protocol -> {
                val protocolUrl = "https://api.pro.example/api/version/doctor/protocol"
                // Copies the cached user token into a cookie for the protocol URL before the web
                // screen opens, so the page load carries it.
                AgentWebConfig.syncCookie(
                    protocolUrl,
                    "hyys_token=" + ACache.get(this).getAsString("user token")
                )
                val bundle = Bundle()
                bundle.putString("key web url", protocolUrl)
                val intent = Intent(this, MyWebView::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 200)
            }
        }
    }

    /**
     * @des 初始化倒计时
     */
    private fun initCodeTime() {
        countDownTime =
            object : CountDownTimer((1000 * 60 + 30).toLong(), 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val seconds = millisUntilFinished / 1000
                    findViewById<RoundTextView>(R.id.verify_code_txt).text = "${seconds}s"
                    findViewById<RoundTextView>(R.id.verify_code_txt).setTextColor(
                        resources.getColor(
                            R.color.colorGray_4
                        )
                    )
                    // Disabled for the whole countdown, so a new code cannot be requested until
                    // onFinish enables it again.
                    findViewById<RoundTextView>(R.id.verify_code_txt).isEnabled = false
                }

                override fun onFinish() {
                    findViewById<RoundTextView>(R.id.verify_code_txt).text = "重新发送"
                    findViewById<RoundTextView>(R.id.verify_code_txt).setTextColor(
                        resources.getColor(
                            R.color.colorBlue_1
                        )
                    )
                    findViewById<RoundTextView>(R.id.verify_code_txt).isEnabled = true
                }
            }
    }

    /**
     * @des 请求验证码
     */
    private fun requestPhoneCode() {
        if (countDownTime == null) return
        if (StringUtil.phone(findViewById<AppCompatEditText>(R.id.verify_phone_txt).text.toString())) {
            loadingDialog.show()
            // Passes the number to the view model; the outcome comes back through phoneCodeData,
            // observed below.
            viewModel.setPhone(findViewById<AppCompatEditText>(R.id.verify_phone_txt).text.toString())
            // Observed once: a new observer would replay the previous result at once.
            if (!viewModel.phoneCodeData.hasObservers()) viewModel.phoneCodeData.observe(this, Observer {
                loadingDialog.cancel()
                // A null value means the call itself failed and shows the network toast. A
                // non-null value that is not successful shows the server's message instead.
                val model = it.getOrNull()
                if (model != null && model.isSuccess()) {
                    // The countdown starts only after the server confirms the code was sent.
                    countDownTime!!.start()
                } else if (model != null) {
                    ToastUtil.showShort(model.message)
                } else {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }
            })
        } else {
            ToastUtil.showShort("请输入正确的手机号")
        }
    }

    private fun login() {
        if (!StringUtil.phone(findViewById<AppCompatEditText>(R.id.verify_phone_txt).text.toString())) {
            ToastUtil.showShort("请输入正确的手机号")
            return
        }
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.code_txt).text.toString())) {
            ToastUtil.showShort("请输入验证码")
            return
        }
        // Both fields were already checked above, so this line returns only if one of them is null
        // or empty.
        if (findViewById<AppCompatEditText>(R.id.verify_phone_txt).text.isNullOrEmpty()
            || findViewById<AppCompatEditText>(R.id.code_txt).text.isNullOrEmpty()
        ) return

        loadingDialog.show()
        // Blocks repeat submissions while the request is in flight.
        findViewById<AppCompatButton>(R.id.phone_login_btn).isEnabled = false
        viewModel.beginLogin(
            findViewById<AppCompatEditText>(R.id.verify_phone_txt).text.toString(),
            findViewById<AppCompatEditText>(R.id.code_txt).text.toString()
        )

        /**
         * @des 监听登录
         */
        if (!viewModel.loginLiveData.hasObservers()) viewModel.loginLiveData.observe(this, Observer {
            loadingDialog.cancel()
            val model = it.getOrNull()
            if (model != null && model.isSuccess()) {
                // Reads the phone field when the result arrives, so the stored number is whatever
                // the field holds at that moment.
                ACache.get(MyApplication.context).put(
                    "user phone",
                    findViewById<AppCompatEditText>(R.id.verify_phone_txt).text.toString()
                )
                //跳转到注册页面
                startActivityForResult(
                    Intent(this, RegisterActivity::class.java),
                    200
                )
                // Finishing right after starting registration takes this screen off the back
                // stack.
                finish()

            } else if (model != null) {
                ToastUtil.showShort(model.message)
            } else {
                ToastUtil.showShort("网络异常，请稍后重试")
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops ticks that would otherwise touch views of a destroyed activity.
        countDownTime?.let {
            it.cancel()
            countDownTime = null
        }
    }
}
