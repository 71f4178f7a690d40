/*
 * Entry screen for adding one consultation service type, chosen by the string under "key service
 * type" in the launching intent. initData and the add button both read that extra. The image-text
 * type opens its add screen and waits for the result, while phone ("3") and video ("4") both open
 * AddPhoneServiceActivity with the type and isNew set, forward its result and close this screen.
 * When an image-text add returns result code 200, this screen moves on to ServiceListActivity. Any
 * other type, or no extras, leaves the layout's default texts and makes the button do nothing.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.ui.BaseModelActivity
import kotlinx.android.synthetic.main.activity_service_setting_detail.*

/**
 * 医生设置服务类型页面入口
 */
class ServiceSettingProduceActivity : BaseModelActivity() {

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, setting_produce_fake_status_bar)
        add_service_btn.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()
        val extras = intent.extras
        if (extras != null) {
            val type = extras.getString("key service type")
            // The title, hint and button label follow the type. The same strings drive the button
            // in onMultiClick, so a new type must be added in both places.
            when(type) {
                "key service img type" -> {
                    setting_produce_title_bar.setTitleText("图文咨询")
                    introduction.text = "请添加图文咨询业务"
                    add_service_btn.text = "添加图文咨询"
                }
                "3" -> {
                    setting_produce_title_bar.setTitleText("电话咨询")
                    introduction.text = "请添加电话咨询业务"
                    add_service_btn.text = "添加电话咨询"
                }
                "4" -> {
                    setting_produce_title_bar.setTitleText("视频咨询")
                    introduction.text = "请添加视频咨询业务"
                    add_service_btn.text = "添加视频咨询"
                }
            }
        }
    }


    override fun setContentView(): Int {
        return R.layout.activity_service_setting_detail
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.add_service_btn -> {
                // The type is read again from the intent on each click rather than kept from
                // initData.
                val extras = intent.extras
                if (extras != null) {
                    val type = extras.getString("key service type")
                    when(type) {
                        "key service img type" -> startActivityForResult(Intent(this, AddImgServiceActivity::class.java), 1)
                        "3" -> {
                            val bundle = Bundle()
                            bundle.putString("key service type","3")
                            bundle.putBoolean("isNew", true)
                            val intent = Intent(this, AddPhoneServiceActivity::class.java)
                            intent.putExtras(bundle)
                            // This screen finishes at once, so the add screen's result is handed on
                            // to the settings page, which refreshes when it arrives.
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                            startActivity(intent)
                            finish()
                        }
                        "4" -> {
                            //添加视频咨询界面
                            val bundle = Bundle()
                            // Video uses the phone add screen too, told apart only by type "4",
                            // and its result is forwarded in the same way as for phone.
                            bundle.putString("key service type","4")
                            bundle.putBoolean("isNew", true)
                            val intent = Intent(this, AddPhoneServiceActivity::class.java)
                            intent.putExtras(bundle)
                            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                            startActivity(intent)
                            finish()
                        }
                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (200 == resultCode) {
            // Only the image-text add is started for a result here, with request code 1, so only
            // it reaches this branch. This screen then replaces itself with the service list.
            if (1 == requestCode) {
                //添加了图文咨询
                startActivityForResult(Intent(this, ServiceListActivity::class.java), 200)
                finish()
            }
        }
    }
}
