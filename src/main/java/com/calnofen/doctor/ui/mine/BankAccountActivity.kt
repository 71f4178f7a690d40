/*
 * Shows the user's bank account form, fills it from the server, looks up the bank name for a card
 * number, captures an ID photo and posts the form back. initView wires the click targets to this
 * activity and calls getInfo; the loading view's reload action calls getInfo again after an error.
 * getInfo fills the fields and records any image already on the server in oldImg, while
 * onActivityResult stores a newly captured photo in imgPath. The save button runs checkNull first;
 * saveBankAccount runs only when every check passes, and it finishes the screen with result 200
 * once the server confirms.
 */
package com.calnofen.doctor.ui.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.bumptech.glide.Glide
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.AccountInfoModel
import com.calnofen.doctor.model.BankCardInfoModel
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.glideAvatar
import com.calnofen.doctor.util.MediaUtil
import com.calnofen.doctor.util.picture.intentCamera
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.model.HttpParams

import java.io.File

class BankAccountActivity : BaseModelActivity() {

    /**
     * Local path of the most recent camera capture; empty means no new photo, so saveBankAccount
     * then sends no file part. Each capture overwrites it, so only the latest photo is uploaded.
     */
    private var imgPath = ""
    /**
     * URL of the image the server already holds, set by getInfo. checkNull reads it so a form that
     * already has a photo can be saved without a new capture.
     */
    private var oldImg = ""

    override fun setContentView(): Int {
        return R.layout.activity_bank_account
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this@BankAccountActivity, findViewById(R.id.account_setting_fake_status_bar))
        findViewById<RelativeLayout>(R.id.card_layout).setOnClickListener(this)
        findViewById<AppCompatButton>(R.id.save_bank_account_btn).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.bank_txt).setOnClickListener(this)
        getInfo()
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getInfo()
            }
        })
    }

    /**
     * The card layout, save button and bank name view registered in initView all route here and
     * are told apart by view id.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.bank_txt -> {
                val bankcard: AppCompatEditText = findViewById(R.id.bank_card_edt)
                // The lookup only needs a non-empty card number; length and format are left to the
                // server.
                if (!TextUtils.isEmpty(bankcard.text)) {
                    bankCardInfo()
                } else {
                    ToastUtil.showShort("请输入正确的银行卡号")
                }
            }
            R.id.save_bank_account_btn -> {
                // checkNull returns true once it has shown a toast for the first bad field, so
                // saving happens only on false.
                if (!checkNull()) {
                    saveBankAccount()
                }
            }
            R.id.card_layout -> {
                intentCamera()
            }
        }
    }

    private fun getInfo() {
        AsyncEasyHttp.create(this).post("doctor/bankAccount/getBankAccountInfo").loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // GONE hides the loading view once data arrives; an empty or failed reply
                        // shows an error state with its reload action.
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        val baseModel = JsonUtil.toObject(result, AccountInfoModel::class.java)
                        // A null bankName means there is no saved account, so every field keeps
                        // its layout text. When it is non-null but empty, the other fields are
                        // still filled and bank_txt keeps its placeholder.
                        if (baseModel.data.bankName != null) {
                            findViewById<AppCompatEditText>(R.id.name_txt).setText(baseModel.data.openName)
                            findViewById<AppCompatEditText>(R.id.card_id_edt).setText(baseModel.data.peopleNum)
                            findViewById<AppCompatEditText>(R.id.bank_card_edt).setText(baseModel.data.cardNum)
                            if (!TextUtils.isEmpty(baseModel.data.bankName)) {
                                findViewById<AppCompatTextView>(R.id.bank_txt).text = baseModel.data.bankName
                            }
                            findViewById<AppCompatEditText>(R.id.open_bank_edt).setText(baseModel.data.openBank)

                            // oldImg is set only when a stored image URL exists, so checkNull
                            // still asks for a photo when the server has none.
                            if (!TextUtils.isEmpty(baseModel.data.imgUrl)) {
                                Glide.with(this@BankAccountActivity).load(baseModel.data.imgUrl).into(findViewById(R.id.card_id_img))
                                oldImg = baseModel.data.imgUrl
                            }
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(ex: Exception) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    private fun saveBankAccount() {
        // The file overload of params.put takes a progress callback; this one ignores progress.
        val progressCallBack = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {

            }
        }
        val params: HttpParams = HttpParams()
        // True only when the captured file still exists on disk. If imgPath is set but the file is
        // gone, the method returns before sending any request.
        val status: Boolean
        val bankCard: AppCompatEditText = findViewById(R.id.bank_card_edt)
        params.put("cardNum", bankCard.text.toString())

        val bankName: AppCompatTextView = findViewById(R.id.bank_txt)
        params.put("bankName", bankName.text.toString())

        val openBankName: AppCompatEditText = findViewById(R.id.open_bank_edt)
        params.put("openBank", openBankName.text.toString())

        val holderName: AppCompatEditText = findViewById(R.id.name_txt)
        params.put("openName", holderName.text.toString())

        val idCard: AppCompatEditText = findViewById(R.id.card_id_edt)
        params.put("peopleNum", idCard.text.toString())
        if (imgPath.isNotEmpty()) {
            val file = File(imgPath)
            if (file.exists()) {
                status = true
                params.put("file", file, file.name, progressCallBack)
            } else status = false
            if (!status) return
        }

        // On success the server's message is shown, result code 200 goes back to the launching
        // activity and the screen closes; on noDataSuccess the server's message is shown and the
        // form stays open for correction.
        AsyncEasyHttp.create(this).post("doctor/bankAccount/saveDoctorBankAccountInfo").params(params).loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val en = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(en.message)
                        setResult(200)
                        finish()
                    }

                    override fun noDataSuccess(result: String) {
                        val en = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(en.message)
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("账户信息设置失败，请稍后重试")
                    }

                    override fun loginCallBack() {

                    }
                })
    }

    /**
     * Sends the typed card number as "bankCard" and writes the returned bank name into bank_txt.
     * checkNull later rejects the form while bank_txt still shows its "请选择" placeholder.
     */
    private fun bankCardInfo() {
        val params: HttpParams = HttpParams()
        val bankCard: AppCompatEditText = findViewById(R.id.bank_card_edt)
        params.put("bankCard", bankCard.text.toString())
        AsyncEasyHttp.create(this).post("doctor/bankAccount/bankCardCore").params(params).loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val baseModel = JsonUtil.toObject(result, BankCardInfoModel::class.java)
                        // A null or empty bankname means the card was not recognised; bank_txt
                        // then keeps whatever it showed before.
                        if (baseModel.data.bankname.isNullOrEmpty()) {
                            ToastUtil.showShort("银行卡错误")
                        } else {
                            findViewById<AppCompatTextView>(R.id.bank_txt).text = baseModel.data.bankname
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        val en = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(en.message)
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                    override fun loginCallBack() {

                    }
                })
    }

    /**
     * 拍照回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera result launched by intentCamera comes back under CHOOSE_REQUEST; any other
        // code or a cancelled capture leaves imgPath unchanged.
        if (requestCode == PictureConfig.CHOOSE_REQUEST && resultCode == Activity.RESULT_OK) {
            val multiMedias: MutableList<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            if (multiMedias.size > 0) {
                // The compressed copy is preferred; when it is missing, MediaUtil resolves a file
                // path from the media's original path. Only the first result is used.
                var path = multiMedias[0].compressPath
                if (path == null) path = MediaUtil().getRealPathFromURI(multiMedias[0].path, this)
                imgPath = path
                // The preview replaces the server image in card_id_img, but oldImg keeps its
                // value.
                glideAvatar(findViewById(R.id.card_id_img), imgPath, R.drawable.img_mine_smrz)
            }
        }
    }

    /**
     * Checks the fields in screen order and shows a toast for the first one that fails. A field
     * counts as empty when it is blank or still holds its prompt text. Returns true on the first
     * failure and false only when all checks pass.
     */
    private fun checkNull(): Boolean {
        if ("请输入持卡人姓名" == findViewById<AppCompatEditText>(R.id.name_txt).text.toString() || TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.name_txt).text.toString())) {
            ToastUtil.showShort("请输入持卡人姓名")
        } else if ("请输入持卡人身份证号" == findViewById<AppCompatEditText>(R.id.card_id_edt).text.toString() || TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.card_id_edt).text.toString())) {
            ToastUtil.showShort("请输入持卡人身份证号")
        } else if (findViewById<AppCompatEditText>(R.id.card_id_edt).text.toString().length != 15 && findViewById<AppCompatEditText>(R.id.card_id_edt).text.toString().length != 18) {
            ToastUtil.showShort("请输入正确的身份证号码")
        } else if ("请输入您本人的银行卡号" == findViewById<AppCompatEditText>(R.id.bank_card_edt).text.toString() || TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.bank_card_edt).text.toString())) {
            ToastUtil.showShort("请输入您本人的银行卡号")
        } else if ("请选择" == findViewById<AppCompatTextView>(R.id.bank_txt).text.toString() || TextUtils.isEmpty(findViewById<AppCompatTextView>(R.id.bank_txt).text.toString())) {
            ToastUtil.showShort("请选择所属银行")

        } else if ("请输入开户行网点名称" == findViewById<AppCompatEditText>(R.id.open_bank_edt).text.toString() || TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.open_bank_edt).text.toString())) {
            ToastUtil.showShort("请输入开户行网点名称")
        } else if (TextUtils.isEmpty(oldImg) && TextUtils.isEmpty(imgPath)) {
            ToastUtil.showShort("请上传身份证正面照")
        } else {
            return false
        }
        return true
    }


}
