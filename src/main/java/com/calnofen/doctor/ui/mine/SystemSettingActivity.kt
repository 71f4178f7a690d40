/*
 * System settings screen: it shows a masked phone number from the cache, the current cache size
 * and the app version name. Taps are handled for four rows. Clearing the cache goes through a
 * confirm popup. Checking the version gets version info and passes it to UpdateAPK. Logout clears
 * the stored login, finishes the tracked activities and opens the WeChat login screen.
 */
package com.calnofen.doctor.ui.mine

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import com.landetia.utils.ACache
import com.landetia.utils.ActivityManagerUtil
import com.landetia.utils.CleanDataUtil
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.PackageUtils
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncGetEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.PageBaseModel
import com.calnofen.doctor.model.VersionInfo
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.login.WeChatLoginActivity
import com.calnofen.doctor.util.UserHelper
import com.calnofen.doctor.util.update.UpdateAPK
import com.calnofen.doctor.widget.LoadingDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_system_setting.*
import kotlin.math.roundToInt

/**
 * 系统设置界面
 */
class SystemSettingActivity : BaseModelActivity() {

    override fun setContentView(): Int {
        return R.layout.activity_system_setting
    }

    override fun initView() {
        super.initView()

        StatusBarUtil.setFakeBar(this, system_setting_bar)
        clear_cache_layout.setOnClickListener(this)
        about_layout.setOnClickListener(this)
        check_version_layout.setOnClickListener(this)
        logout.setOnClickListener(this)
    }

    override fun initData() {
        super.initData()

        // getAsString returns null when nothing is stored under "user phone", and the label then
        // keeps its layout text.
        var telPhone = ACache.get(this).getAsString("user phone")

        // Example: "12345678901" becomes "123" + "****" + "8901" = "123****8901". Longer strings
        // keep everything from index 7, so 12 characters leave five visible at the end.
        if (telPhone != null && telPhone.length >= 11) {
            val subPhoneStart = telPhone.substring(0, 3)
            val subPhoneEnd = telPhone.substring(7, telPhone.length)

            telPhone = "$subPhoneStart****$subPhoneEnd"
            phone_num_txt.text = telPhone
        }

        // The size is computed only here. Later clears set the label by hand instead of computing
        // it again.
        cache_txt.text = CleanDataUtil.getTotalCacheSize(this)
        app_code_txt.text = "v" + PackageUtils.getVersionName(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)

        when (v.id) {
            // 清除缓存
            R.id.clear_cache_layout -> {
                XPopup.Builder(this)
                        .maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                        .asConfirm("提示", "是否清空缓存", "取消", "确定", object : OnConfirmListener {
                            override fun onConfirm() {
                                // The label is reset before clearAllCache runs, so it reads zero
                                // even while the clear is still in progress.
                                cache_txt.text = "0.00M"
                                CleanDataUtil.clearAllCache(this@SystemSettingActivity)
                            }
                        }, null, false)
                        .bindLayout(R.layout.layout_confirm_popup)
                        .show()
            }
            // 关于
            R.id.about_layout -> {
                val intent = Intent(this, AboutUsActivity::class.java)
                startActivityForResult(intent, 200)
            }
            // 检测版本
            R.id.check_version_layout -> {
                getVersion()
            }
            R.id.logout -> {
                // The stored login is removed first. The login screen is started after
                // finishAllActivity, so it is not in the set being finished.
                UserHelper.removeLogin()
                ActivityManagerUtil.getInstance().finishAllActivity()
                val intent = Intent(this, WeChatLoginActivity::class.java)
                startActivityForResult(intent, 200)
            }
        }
    }

    /**
     * 获取版本信息
     */
    @SuppressLint("CheckResult")
    private fun getVersion() {
        // Created before the request so the success callback can hand the version data to it.
        val updateAPK = UpdateAPK(this)
        val params = HttpParams()
        params.put("type", "D")

        AsyncGetEasyHttp.create(this).params(params)
                .get("version")
                .loading(LoadingDialog(this))
                .execute(object : AsyncGetEasyHttp.EasyHttpCallBack {
                    override fun loginCallBack() {
                    }

                    override fun success(result: String) {
                        //解析原始数据 注意这里使用类型Token
                        val type = object : TypeToken<PageBaseModel<VersionInfo>>() {}.type
                        val versionInfo = Gson().fromJson<PageBaseModel<VersionInfo>>(result, type)

                        // Only the three fields are passed on. Whether and how to prompt an update
                        // is left to UpdateAPK.
                        updateAPK.update(versionInfo.data.androidRenew, versionInfo.data.url, versionInfo.data.androidCode)
                    }

                    override fun noDataSuccess(result: String) {
                        // A no-data reply is still parsed as a BaseModel so that the server's
                        // message can be shown.
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                    }

                    override fun fail(ex: Exception) {
                        // Every failure shows the same toast, and the exception itself is not
                        // shown.
                        ToastUtil.showShort("网络出错了，请稍后重试！")
                    }
                })
    }
}
