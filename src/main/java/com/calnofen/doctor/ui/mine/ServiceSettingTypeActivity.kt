/*
 * Shows whether each of three services (image-text, phone, video) is enabled and sends taps to a
 * setup or edit screen. serviceStatus posts to the state endpoint, and its success callback writes
 * one status label per service from the returned flags. Those label texts then decide which screen
 * onMultiClick opens. The status is fetched in initData, again on reload from the error view, and
 * again when a screen started with request code 1, 2 or 3 returns. A blank label means the status
 * has not loaded yet, so a tap refetches instead of navigating.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import com.landetia.utils.JsonUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.ServiceSettingModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import kotlinx.android.synthetic.main.activity_service_setting.*

/**
 * 设置服务类型
 */
class ServiceSettingTypeActivity : BaseModelActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_service_setting
    }

    override fun initView() {
        super.initView()

        img_setting_layout.setOnClickListener(this)
        phone_setting_layout.setOnClickListener(this)
        video_setting_layout.setOnClickListener(this)
        // 错误页
        loading_view.setLoading(false)
        // Both error states set in the callbacks below recover through this same request.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                serviceStatus()
            }
        })
    }

    override fun initData() {
        super.initData()

        serviceStatus()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)

        // Declared once as a val; each click path assigns it at most once, which Kotlin allows.
        val bundle: Bundle
        when (v.id) {
            // 图文服务
            R.id.img_setting_layout -> {
                // The label is only filled by a successful serviceStatus, so empty means no status
                // yet and the tap retries the fetch instead of guessing a state.
                if (TextUtils.isEmpty(service_img_status.text)) {
                    serviceStatus()
                } else {
                    // The branch keys off the exact label text written in success, so any change
                    // to those strings there must be matched here.
                    if (service_img_status.text.toString() == "立即开通") {
                        bundle = Bundle()
                        // The image service passes a key string here, while the phone and video
                        // branches pass "3" and "4" under the same key.
                        bundle.putString("key service type", "key service img type")

                        val intent = Intent(this, ServiceSettingProduceActivity::class.java)
                        intent.putExtras(bundle)
                        // Request code 1, like 2 and 3 below, is one of the codes onActivityResult
                        // answers with a refresh.
                        startActivityForResult(intent, 1)
                    } else {
                        val intent = Intent(this, ServiceListActivity::class.java)
                        startActivityForResult(intent, 1)
                    }
                }
            }
            // 电话服务
            R.id.phone_setting_layout -> {
                if (TextUtils.isEmpty(service_phone_status.text)) {
                    serviceStatus()
                } else {
                    if (service_phone_status.text.toString() == "立即开通") {
                        bundle = Bundle()
                        bundle.putString("key service type", "3")

                        val intent = Intent(this, ServiceSettingProduceActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 2)
                    } else {
                        bundle = Bundle()
                        bundle.putString("key service type", "3")
                        bundle.putBoolean("isNew", false)

                        val intent = Intent(this, AddPhoneServiceActivity::class.java)
                        intent.putExtras(bundle)
                        // Taps on a phone or video service that is already enabled use request
                        // code 200, which is not among the codes onActivityResult refreshes on.
                        startActivityForResult(intent, 200)
                    }
                }
            }
            // 视频服务
            R.id.video_setting_layout -> {
                if (TextUtils.isEmpty(service_video_status.text)) {
                    serviceStatus()
                } else {
                    if (service_video_status.text.toString() == "立即开通") {
                        bundle = Bundle()
                        bundle.putString("key service type", "4")

                        val intent = Intent(this, ServiceSettingProduceActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 3)
                    } else {
                        bundle = Bundle()
                        bundle.putString("key service type", "4")
                        bundle.putBoolean("isNew", false)

                        val intent = Intent(this, AddPhoneServiceActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 200)
                    }
                }
            }
        }
    }

    private fun serviceStatus() {
        // Each call builds and shows its own LoadingDialog while the post runs.
        AsyncEasyHttp.create(this).post("doctor/businesses/query/state")
                .loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun loginCallBack() {
                    }

                    override fun success(result: String) {
                        // The error page's reload listener calls this method again.
                        loading_view.setStatue(BaseNetView.GONE)

                        // Example: graphicAdvisory 0, telAdvisory 1, videoAdvisory 2 gives labels
                        // "立即开通", "已开通", "已开通". Any nonzero flag counts as enabled.
                        val serviceSettingModel = JsonUtil.toObject(result, ServiceSettingModel::class.java)

                        service_img_status.text = if (serviceSettingModel.data.graphicAdvisory == 0) "立即开通" else "已开通"
                        service_phone_status.text = if (serviceSettingModel.data.telAdvisory == 0) "立即开通" else "已开通"
                        service_video_status.text = if (serviceSettingModel.data.videoAdvisory == 0) "立即开通" else "已开通"
                    }

                    override fun noDataSuccess(result: String) {
                        // noDataSuccess and fail leave the labels untouched, so after a failed
                        // first load they stay empty and later taps keep refetching.
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(ex: Exception) {
                        loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    }
                })
    }

    /**
     * 当前页面回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // resultCode is not checked, so the status is refetched even when the started screen
        // returns without a result.
        if (1 == requestCode || 2 == requestCode || 3 == requestCode) {
            serviceStatus()
        }
    }
}
