/*
 * Edits an existing team image-and-text consultation service. initView loads the serialized model
 * from the intent extras into the form and builds the cycle picker. The save button runs
 * isComplete and then commitSave, which posts the edited values. The cycle field holds the chosen
 * number of days, with -1 meaning none chosen, and is read or written by the intent load, the
 * dialog callback, validation and save. The switches map to numeric codes both ways: isFree is 10
 * when checked and 5 otherwise, and isOpen is 5 when checked and 10 otherwise.
 */
package com.calnofen.doctor.ui.team

import android.text.InputFilter
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.params.EditTeamBusinessesServiceParams
import com.calnofen.doctor.model.ImageBusinessesListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.PriceUtil
import com.calnofen.doctor.widget.BottomDialog
import com.calnofen.doctor.widget.LoadingDialog
import com.kyleduo.switchbutton.SwitchButton

import java.math.BigDecimal
import java.util.ArrayList

/**
 * @desc: 团队 图文咨询 页面
 **/
class EditTeamImgServiceActivity : BaseModelActivity() {
    /**
     * Stays -1 until either the extras supply a cycle or the picker sets a day count; both
     * isComplete and commitSave refuse to proceed while it is -1.
     */
    private var cycle: Int = -1
    private lateinit var dialog: BottomDialog<String>
    /**
     * Assigned only inside the extras block of initView, and commitSave reads its id and
     * doctorTeamId.
     */
    private lateinit var bean: ImageBusinessesListModel

    override fun initView() {
        super.initView()

        StatusBarUtil.setFakeBar(this, findViewById<View>(R.id.add_img_service_fake_status_bar))
        findViewById<View>(R.id.circle_day_txt).setOnClickListener(this)
        findViewById<View>(R.id.service_save_btn).setOnClickListener(this)

        intent.extras?.run {
            // The key must match the one the launching screen uses, and the cast throws if the
            // extra is another type.
            bean = getSerializable("key consultation info") as ImageBusinessesListModel
            findViewById<AppCompatEditText>(R.id.service_name_edt).setText(bean.name)
            findViewById<AppCompatTextView>(R.id.circle_day_txt).text = "${bean.cycle}天"
            cycle = bean.cycle
            // The stored price is passed through PriceUtil with factor 100 for display; commitSave
            // reverses this by multiplying the typed text by 100.
            findViewById<AppCompatEditText>(R.id.service_price_edt).setText(PriceUtil().getPrice(bean.price, 100))
            findViewById<AppCompatEditText>(R.id.service_content_edt).setText(bean.content)
            // The codes here mirror commitSave, so changing one side without the other flips the
            // switch meaning.
            findViewById<SwitchButton>(R.id.first_patient_btn).isChecked = 10 == bean.isFree
            findViewById<SwitchButton>(R.id.open_service_btn).isChecked = 5 == bean.isOpen
        }
        initDialog()

        // 价格最多保留两位小数，首位输入"."时补成"0."
        findViewById<AppCompatEditText>(R.id.service_price_edt).filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            return@InputFilter if (source == "." && dest.toString().isEmpty()) {
                "0."
            } else if (dest.toString().contains(".")) {
                // Once the text already holds a "." followed by two digits, any further keystroke
                // after the point is dropped by returning "", so at most two decimals are kept.
                val index = dest.toString().indexOf(".", 0, false)
                // Example: dest "12.34" gives index 2 and substring ".34" of length 3, so a
                // keystroke at dstart 4 is rejected, while one at dstart 1 is still allowed.
                if (dest.toString().substring(index).length == 3 && dstart > index) {
                    return@InputFilter ""
                }
                null
            } else {
                null
            }
        })

    }

    override fun setContentView(): Int {
        return R.layout.activity_team_edit_img_service
    }

    override fun onMultiClick(view: View) {
        super.onMultiClick(view)
        when (view.id) {
            // The dialog is created by initDialog during initView, so it exists before any click
            // arrives.
            R.id.circle_day_txt -> dialog.show()
            R.id.service_save_btn -> {
                if (isComplete()) {
                    commitSave()
                }
            }
        }
    }

    private fun initDialog() {
        val data = ArrayList<String>()
        data.add("请选择服务周期")
        data.add("1天")
        data.add("2天")
        data.add("3天")
        data.add("5天")
        data.add("7天")
        data.add("取消")
        // Row 0 is a grey header and the last row is a cancel entry, so only rows 1 to 5 are real
        // choices.
        dialog = BottomDialog(this, data, object : BottomDialog.SelectCallBack<String> {
            override fun convert(textView: TextView, bean: String, position: Int) {
                when (position) {
                    0 -> {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        textView.setTextColor(resources.getColor(R.color.color_8F8F8F))
                    }
                    // This evaluates to 6 with the seven fixed entries, so it tracks the cancel
                    // row if items are added.
                    data.size - 1 -> {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                        textView.setTextColor(resources.getColor(R.color.cancel_text_color))
                    }
                    else -> {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
                        textView.setTextColor(resources.getColor(R.color.colorBlue_1))
                    }
                }
                textView.text = bean
            }
            override fun onItemClick(bean: String, position: Int) {
                // The position maps to days rather than being used directly; for example, position
                // 4 gives 5 days. Tapping the header or cancel resets cycle to -1.
                cycle = when (position) {
                    1 -> 1
                    2 -> 2
                    3 -> 3
                    4 -> 5
                    5 -> 7
                    else -> -1
                }
                // After cancel the placeholder text is shown, while a header tap shows the header
                // text itself with cycle cleared.
                if (position == data.size - 1) {
                    findViewById<AppCompatTextView>(R.id.circle_day_txt).text = "点击选择"
                } else {
                    findViewById<AppCompatTextView>(R.id.circle_day_txt).text = bean
                }
            }
        })
    }

    private fun commitSave() {
        // This returns silently with no toast; the cycle case is already reported by isComplete.
        if (-1 == bean.doctorTeamId || -1 == cycle) {
            return
        }

        var isFree = 5
        if (findViewById<SwitchButton>(R.id.first_patient_btn).isChecked) {
            isFree = 10
        }

        var isOpen = 10
        if (findViewById<SwitchButton>(R.id.open_service_btn).isChecked) {
            isOpen = 5
        }

        val params = EditTeamBusinessesServiceParams()
        params.id = bean.id
        params.doctorTeamId = bean.doctorTeamId
        params.name = findViewById<AppCompatEditText>(R.id.service_name_edt).text.toString()
        // Example: "12.5" becomes 1250. toInt drops any fraction beyond two decimals, and text
        // BigDecimal cannot parse throws here.
        params.price = findViewById<AppCompatEditText>(R.id.service_price_edt).text.toString().let {
            val bigDecimal = BigDecimal(it)
            val result = bigDecimal.multiply(BigDecimal(100))
            result.toInt()
        }
        params.cycle = cycle
        params.content = findViewById<AppCompatEditText>(R.id.service_content_edt).text.toString()
        params.isFree = isFree
        params.isOpen = isOpen
        // Every save from this page sends type 2.
        params.type = 2
        AsyncEasyHttp.create(this)
                .post("doctor/team/businesses/update")
                .requestBody(params)
                .loading(LoadingDialog(this))
                .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // Result code 200 tells the caller the update went through, and the screen
                        // closes only on this path.
                        setResult(200)
                        finish()
                    }

                    // A response with no data is treated the same as a failure and keeps the
                    // screen open.
                    override fun noDataSuccess(result: String) {
                        ToastUtil.showShort("图文咨询保存失败，请稍后重试")
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("图文咨询保存失败，请稍后重试")
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    /**
     * The checks run in form order and stop at the first gap, so only one toast is shown per tap.
     */
    private fun isComplete(): Boolean {
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.service_name_edt).text)) {
            ToastUtil.showShort("请输入名称")
            return false
        }
        if (-1 == cycle) {
            ToastUtil.showShort("请选择业务周期")
            return false
        }
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.service_price_edt).text)) {
            ToastUtil.showShort("请输入定价")
            return false
        }
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.service_content_edt).text)) {
            ToastUtil.showShort("请输入服务介绍")
            return false
        }
        return true
    }

}
