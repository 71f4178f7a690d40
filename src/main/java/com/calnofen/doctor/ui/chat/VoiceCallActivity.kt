/*
 * The chronometer starts when the view is built, so the reported duration counts from the opening
 * of this screen. Every callback of the hang-up request ends in finish. Only success sets 200,
 * which HomeFragment uses to reload its orders.
 */
package com.calnofen.doctor.ui.chat

import android.os.SystemClock
import android.view.View
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.LoadingDialog
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_voice_call.*

/**
 * @des 语音通话（无音视频通道的替身）：对方昵称、通话计时、挂断；挂断时把通话时长报给订单，成功后返回 200
 */
open class VoiceCallActivity : BaseModelActivity() {

    override fun setContentView(): Int = R.layout.activity_voice_call

    override fun initView() {
        super.initView()
        call_nick_txt.text = intent.getStringExtra("nickName")
        // isComingCall changes only this label; everything after it runs the same way.
        call_state_txt.text = if (intent.getBooleanExtra("isComingCall", false)) "来电" else "通话中"
        call_chronometer.base = SystemClock.elapsedRealtime()
        call_chronometer.start()
        call_hang_up_btn.setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        if (v.id == R.id.call_hang_up_btn) hangUp()
    }

    private fun hangUp() {
        // Stopping first freezes the display while the request runs, and the duration below is
        // read from base, not from the widget.
        call_chronometer.stop()
        val params = HttpParams()
        // A missing username extra sends an empty conversationId.
        params.put("conversationId", intent.getStringExtra("username") ?: "")
        // The duration is in whole seconds since base, truncated; for example, 95,400 ms gives
        // "95".
        params.put("duration", ((SystemClock.elapsedRealtime() - call_chronometer.base) / 1000).toString())
        AsyncEasyHttp.create(this).post("doctor/orders/update/state").params(params).loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    setResult(200)
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort(JsonUtil.toObject(result, BaseModel::class.java).message)
                    finish()
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                    finish()
                }

                override fun loginCallBack() {}
            })
    }
}
