/*
 * Collects a doctor's registration profile (avatar, name, birth date, sex, hospital, department,
 * professional title and bio), checks it and posts it as a multipart form. initView wires the
 * clicks, starts the title-list request that builds the bottom dialog, and builds the birth-date
 * picker. Values the user picks outside the text fields are kept in fields: the avatar path from
 * onActivityResult, and the title id and name from the dialog. A tap on the next button runs
 * checkInput and then registerCommit. On success it opens RegisterExperienceActivity and closes
 * this screen.
 */
package com.calnofen.doctor.ui.login

import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.utils.ACache
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.LineEditText
import com.landetia.views.roundeview.roundimage.RoundedImageView
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.ProferessModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.RegisterExperienceActivity
import com.calnofen.doctor.util.glideAvatar
import com.calnofen.doctor.util.MediaUtil
import com.calnofen.doctor.util.initBirthPicker
import com.calnofen.doctor.util.picture.intentCamera
import com.calnofen.doctor.widget.BottomDialog
import com.calnofen.doctor.widget.LoadingDialog
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.zhouyou.http.body.UIProgressResponseCallBack
import com.zhouyou.http.model.HttpParams

import java.io.File
import java.util.Date

class RegisterActivity : BaseModelActivity() {

    private lateinit var loadingDialog: LoadingDialog
    /**
     * Empty means no avatar has been chosen: checkInput rejects it, and registerCommit attaches a
     * file only when this is non-empty.
     */
    private var imgPath = ""
    /**
     * Set together with tagProName in onItemClick. The trailing cancel row carries an empty id, so
     * choosing it leaves the title counted as unselected.
     */
    private var tagProId = ""
    private var tagProName = ""
    /**
     * 1 and 2 come from the two radio buttons, and any other checked id gives 0, which checkInput
     * rejects; it starts at 1.
     */
    private var sex = 1                     // 性别
    private lateinit var content: AppCompatEditText
    /**
     * Stays null until the title request succeeds; onMultiClick then fetches again instead of
     * showing a dialog.
     */
    private var dialog : BottomDialog<ProferessModel.DataBean>? = null
    /**
     * Assigned by initTime during initView; birth_txt clicks call show() on it.
     */
    private lateinit var pickerView: TimePickerView
    private lateinit var limitTxt: AppCompatTextView

    override fun setContentView(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        super.initView()
        loadingDialog = LoadingDialog(this)
        findViewById<AppCompatButton>(R.id.register_next_btn).setOnClickListener(this)
        findViewById<RoundedImageView>(R.id.register_avatar_img).setOnClickListener(this)
        findViewById<AppCompatTextView>(R.id.professor_txt).setOnClickListener(this)
        findViewById<TextView>(R.id.birth_txt).setOnClickListener(this)
        // content and limitTxt must both be assigned before the watcher is attached, because
        // onTextChanged writes to limitTxt.
        val view = findViewById<View>(R.id.content_layout)
        content = view.findViewById(R.id.personal_msg_txt)
        limitTxt = view.findViewById(R.id.limit_txt)
        setTextWatcherListener(content)

        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, id ->
            sex = when(id){
                R.id.boy_button-> 1
                R.id.girl_button->2
                else -> 0
            }
        }

        // The dialog is built later, in the request's success callback, so a quick tap on the
        // title field may find it still null.
        professor()
        initTime()


    }


    /**
     * Rows are styled by index: row 0 is a grey, disabled header, the last row is the black cancel
     * entry and the rows between are blue titles. For example, three server titles give five rows:
     * 0 header, 1–3 titles, 4 cancel.
     */
    private fun initDialog(data: List<ProferessModel.DataBean>){
        dialog = BottomDialog<ProferessModel.DataBean>(this, data, object : BottomDialog.SelectCallBack<ProferessModel.DataBean> {
            override fun convert(
                textView: TextView,
                bean: ProferessModel.DataBean?,
                position: Int
            ) {
                // professor() always adds a header and a cancel row, so data.size-1 is at least 1
                // and never clashes with the position-0 branch.
                when(position){
                    0->{
                        textView.text = "请选择"
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        textView.setTextColor(resources.getColor(R.color.color_8F8F8F))
                        textView.isEnabled = false
                    }
                    data.size-1->{
                        textView.text = bean?.name
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                        textView.setTextColor(resources.getColor(R.color.colorBlack_1))
                        textView.isEnabled = true
                    }
                    else->{
                        textView.text = bean?.name
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        textView.setTextColor(resources.getColor(R.color.colorBlue_1))
                        textView.isEnabled = true
                    }
                }

            }

            override fun onItemClick(bean: ProferessModel.DataBean?, position: Int) {
                tagProId = bean?.id.toString()
                tagProName = bean?.name.toString()
                // Picking cancel puts the placeholder back on the label, while its empty id keeps
                // checkInput failing on the title.
                if(position == data.size -1){
                    findViewById<AppCompatTextView>(R.id.professor_txt).text = "请选择职称"
                }else{
                    findViewById<AppCompatTextView>(R.id.professor_txt).text = bean?.name
                }
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.register_avatar_img -> intentCamera()
            R.id.register_next_btn -> if (checkInput()) registerCommit()
            R.id.birth_txt->pickerView.show()
            // A null dialog means the earlier fetch failed or has not returned yet, so the tap
            // retries the request.
            R.id.professor_txt->{
                if(dialog == null){
                    professor()
                }else{
                    dialog?.show()
                }
            }
        }
    }

    /**
     * 注册提交
     */
    private fun registerCommit() {
        // The phone number is not typed on this screen; it is read from ACache under the key "user
        // phone".
        val phone = ACache.get(this).getAsString("user phone")
        // The file overload of HttpParams.put takes a progress callback, and this one ignores
        // progress.
        val back = object : UIProgressResponseCallBack() {
            override fun onUIResponseProgress(bytesRead: Long, contentLength: Long, done: Boolean) {}
        }


        val params = HttpParams()
        params.put("name", findViewById<LineEditText>(R.id.name_txt).text.toString())
        // The picker writes yyyy-MM-dd text here, and checkInput has already rejected the
        // placeholder.
        params.put("birthday", findViewById<TextView>(R.id.birth_txt).text.toString())
        params.put("sex",sex.toString())
        params.put("hospital", findViewById<LineEditText>(R.id.hospital_txt).text.toString())
        params.put("department",findViewById<LineEditText>(R.id.department_txt).text.toString())
        params.put("positionId", tagProId)
        params.put("position", tagProName)
        params.put("content", content.text.toString())
        params.put("phone", phone)

        if(imgPath.isNotEmpty()){
            val file = File(imgPath)
            // A chosen image that no longer exists on disk ends the commit silently: no request is
            // sent and no toast is shown.
            if(!file.exists()) return
            params.put("file", file, file.name, back)
        }

        AsyncEasyHttp.create(this)
            .post("doctor/info/update")
            .params(params)
            .loading(loadingDialog)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    startActivityForResult(
                        Intent(this@RegisterActivity, RegisterExperienceActivity::class.java),
                        200
                    )
                    // finish() takes this screen off the back stack right after starting the next
                    // one, so going back from there skips the form.
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    // For a no-data response, the body is read as a BaseModel and its message is
                    // shown as a toast.
                    val toObject = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(toObject.message)
                }

                override fun fail(ex: java.lang.Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * 获取职称
     */
    private fun professor() {
        // The response is cached under the endpoint path, and a fresh LoadingDialog is made on
        // each call instead of reusing loadingDialog.
        AsyncEasyHttp.create(this)
            .post("doctor/professors/getAllProfessor")
            .cacheKey("doctor/professors/getAllProfessor")
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    val model = JsonUtil.toObject(result,ProferessModel::class.java)
                    // Row 0 is the "请选择" header that initDialog draws and BottomDialog ignores.
                    model.data.add(0, ProferessModel.DataBean())
                    // The cancel entry is appended last, with an empty id, to match the last-row
                    // branches in initDialog.
                    val userTypeBean = ProferessModel.DataBean()
                    userTypeBean.name = "取消"
                    userTypeBean.id =""
                    model.data.add(userTypeBean)
                    initDialog(model.data)
                }

                override fun noDataSuccess(result: String) {
                    val toObject = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(toObject.message)
                }

                override fun fail(ex: java.lang.Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {

                }
            })
    }

    private fun setTextWatcherListener(edt: EditText) {
        edt.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(s: Editable) {

            }
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }
            // The counter shows the current length out of 200, and at 200 or more a toast appears
            // on every further change. The watcher only reports the length; it does not cut the
            // text.
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                val string = s.toString()
                val length = string.length
                limitTxt.text = "$length/200"
                if (length >= 200) {
                    ToastUtil.showShort("超出最大字符数")
                }
            }
        })

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful PictureSelector choose request is handled; other codes or a cancelled
        // pick leave imgPath unchanged.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            when (requestCode) {
                PictureConfig.CHOOSE_REQUEST -> {
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    if (selectList.isNotEmpty()) {
                        // Only the first selected item is used as the avatar.
                        val localMedia = selectList[0]
                        // The compressed copy is preferred; when it is null, the original path is
                        // resolved through MediaUtil.
                        imgPath = localMedia.compressPath
                            ?: MediaUtil().getRealPathFromURI(selectList[0].path, this)
                        glideAvatar(findViewById<RoundedImageView>(R.id.register_avatar_img), imgPath)
                    }
                }
            }
        }
    }

    /**
     * 校验数据
     */
    private fun checkInput(): Boolean {
        // Checks run in form order and only the first failure is shown. For example, with no
        // avatar and an empty name, only the avatar toast appears.
        when {
            TextUtils.isEmpty(imgPath) -> {
                ToastUtil.showShort("请上传头像信息")
                return false
            }
            TextUtils.isEmpty(findViewById<LineEditText>(R.id.name_txt).text) -> {
                ToastUtil.showShort("请输入姓名")
                return false
            }
            "请选择出生日期" ==  findViewById<TextView>(R.id.birth_txt).text-> {
                ToastUtil.showShort("请选择出生日期")
                return false
            }
            sex == 0-> {
                ToastUtil.showShort("请选择性别")
                return false
            }
            TextUtils.isEmpty(findViewById<LineEditText>(R.id.hospital_txt).text) -> {
                ToastUtil.showShort("请输入医院")
                return false
            }
            TextUtils.isEmpty(findViewById<LineEditText>(R.id.department_txt).text) -> {
                ToastUtil.showShort("请选择科室")
                return false
            }
            // Both title fields must be non-empty, so the cancel row's empty id fails here even
            // though its name is set.
            TextUtils.isEmpty(tagProId) || TextUtils.isEmpty(tagProName) -> {
                ToastUtil.showShort("请选择职称")
                return false
            }
            TextUtils.isEmpty(content.text.toString()) -> {
                ToastUtil.showShort("请输入个人简介")
                return false
            }
        }
        return true
    }

    /**
     * 初始化出生日期
     */
    private fun initTime() {
        // Picking a date replaces the placeholder text with the formatted date and switches the
        // colour from the placeholder style to black.
        pickerView = initBirthPicker(this,"请选择出生日期",object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                findViewById<TextView>(R.id.birth_txt).text = TimeUtil.getStringByFormat(date, "yyyy-MM-dd")
                findViewById<TextView>(R.id.birth_txt).setTextColor(resources.getColor(R.color.colorBlack_1))
            }
        })
    }



}
