/*
 * Shows a doctor's verification state from the status string passed in the intent and offers one
 * button that leads on to the main screen.
 */
package com.calnofen.doctor.ui

import android.content.Intent
import android.view.View
import com.calnofen.doctor.R
import kotlinx.android.synthetic.main.activity_identify.*

/**
 * @des 认证状态：注册提交后（"intent identify status" = "10"）或登录时未认证的医生看到审核状态，再进入首页
 */
class IdentifyActivity : BaseModelActivity() {

    override fun setContentView(): Int = R.layout.activity_identify

    override fun initView() {
        super.initView()
        identify_main_btn.setOnClickListener(this)
        // Only "10" and "15" have their own text. Any other value, or a missing extra, shows the
        // not-verified message; for example, "20" from the login screen lands here.
        when (intent.getStringExtra("intent identify status")) {
            "10" -> {
                identify_status_txt.text = "认证中"
                identify_msg_txt.text = "您的资料已提交，我们将尽快完成审核"
            }
            "15" -> {
                identify_status_txt.text = "已认证"
                identify_msg_txt.text = ""
            }
            else -> {
                identify_status_txt.text = "未认证"
                identify_msg_txt.text = "您的资料未通过审核，可在“我的”中重新认证"
            }
        }
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        if (v.id == R.id.identify_main_btn) {
            startActivity(Intent(this, MainActivity::class.java))
            // finish removes this screen, so Back from the main screen does not return to it.
            finish()
        }
    }
}
