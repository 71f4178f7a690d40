/*
 * Lets the user pick an identification photo and upload it for real-name verification. Tapping the
 * photo area calls intentCamera, and the chosen image comes back through onActivityResult, which
 * stores its path in imgPath and shows it in the card image view. Tapping submit calls identify,
 * which refuses to send until imgPath is set. It then posts the file as the "file" parameter to
 * doctor/info/real behind a loading dialog. On success the activity returns result code 200 and
 * closes.
 */
package com.calnofen.doctor.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import com.landetia.utils.JsonUtil
import com.landetia.utils.LogUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.glideAvatar
import com.calnofen.doctor.util.MediaUtil
import com.calnofen.doctor.util.picture.intentCamera
import com.calnofen.doctor.widget.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_user_identify.*
import java.io.File

/**
 * @Description 用户实名认证页面
 */
class UserIdentifyActivity : BaseModelActivity() {

    /**
     * Filled only by onActivityResult from the first picked item. While it is still empty,
     * identify stops with a toast instead of uploading.
     */
    private var imgPath: String = ""

    override fun setContentView(): Int {
        return R.layout.activity_user_identify
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, user_identify_fake_status_bar)
        // Both listeners point at this activity, so their clicks arrive in onMultiClick and are
        // told apart there by view id.
        user_identify_card_layout.setOnClickListener(this)
        commit_user_card_btn.setOnClickListener(this)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            //点击上传照片布局
            user_identify_card_layout.id -> intentCamera()

            //点击提交按钮
            commit_user_card_btn.id -> identify()
        }
    }


    private fun identify() {
        if (imgPath.isEmpty()) {
            ToastUtil.showShort("请选择认证照片")
            return
        }

        // Progress callback handed over with the file; it ignores every progress update.
        val back = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}
        }

        val params = HttpParams()
        val file = File(imgPath)
        params.put("file", file, file.name, back)

        AsyncEasyHttp.create(this)
                .post("doctor/info/real")
                .params(params)
                .loading(LoadingDialog(this@UserIdentifyActivity))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {

                    // Result code 200 lets the launching screen know verification was submitted
                    // before this page finishes.
                    override fun success(result: String) {
                        val baseModel = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(baseModel.message)
                        setResult(200)
                        finish()
                    }

                    // Only shows the server message and keeps the page open, so the user can pick
                    // again or resubmit.
                    override fun noDataSuccess(result: String) {
                        val baseModel = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(baseModel.message)
                    }

                    override fun loginCallBack() {}

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick returns here and leaves any earlier imgPath untouched.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        when (requestCode) {
            // The photo picker result started by intentCamera comes back under CHOOSE_REQUEST.
            PictureConfig.CHOOSE_REQUEST -> {
                val selectList: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                for (media in selectList) {
                    LogUtil.i("压缩:" + media.compressPath)
                    LogUtil.i("原图:" + media.path)
                }
                if (selectList.isNotEmpty()) {  // 压缩图路径
                    // Only the first selected item is used. Its compressed file is preferred, and
                    // when compressPath is null the original path is resolved to a real file path
                    // through MediaUtil.
                    imgPath = selectList[0].compressPath ?: MediaUtil().getRealPathFromURI(selectList[0].path, this)
                    glideAvatar(user_identify_card_id_img, imgPath, R.drawable.img_mine_smrz)
                }
            }
        }
    }
}
