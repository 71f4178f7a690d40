/*
 * Collects a team's image-text consulting service (name, price, cycle, description and two
 * switches) and POSTs it to doctor/team/businesses/add/imageText. initView reads the team id from
 * the intent, builds the cycle dialog and installs a price input filter. Choosing a dialog row
 * sets the cycle field, and the save button validates through isComplete before commitSave sends
 * the request. On success the activity returns result code 200 and finishes; any other outcome
 * only shows a toast and keeps the form.
 */
package com.calnofen.doctor.ui.team

import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatTextView

import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.params.AddTeamImageServiceParams
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BottomDialog
import com.calnofen.doctor.widget.LoadingDialog
import com.kyleduo.switchbutton.SwitchButton

import java.math.BigDecimal
import java.util.ArrayList

class AddTeamImgServiceActivity : BaseModelActivity() {

    /**
     * This stays -1 only when the intent has no extras; with extras but no "key team id" entry,
     * Bundle.getInt returns 0.
     */
    private var teamId = -1
    /**
     * Holds the number of days in the chosen service cycle; it is null until a day row is picked,
     * and the header and cancel rows set it back to null.
     */
    private var cycle:Int?=null
    /**
     * Built once in initDialog, which initView calls, so the cycle click must not arrive before
     * initView has run.
     */
    private lateinit var dialog: BottomDialog<String>

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.add_img_service_fake_status_bar))
        findViewById<AppCompatTextView>(R.id.circle_day_txt).setOnClickListener(this)
        findViewById<Button>(R.id.service_save_btn).setOnClickListener(this)
        intent.extras?.let {
            teamId = it.getInt("key team id")
        }
        initDialog()
        val edt = findViewById<AppCompatEditText>(R.id.service_price_edt)
        // 价格最多保留两位小数，首位输入"."时补成"0."
        edt.filters = arrayOf(object : InputFilter {
            override fun filter(source: CharSequence?, start: Int, end: Int, dest: Spanned?, dstart: Int, dend: Int): CharSequence? {
                if (source == "." && dest.toString().isEmpty()) {
                    return "0."
                }
                // Only the text after an existing dot is limited; before the first dot is typed,
                // input passes unchanged.
                if (dest.toString().contains(".")) {
                    val index = dest.toString().indexOf(".", 0, false)
                    // The substring includes the dot, so length 3 means two decimals are already
                    // typed. For example, with "12.34" it is ".34", and further input after the
                    // point is rejected by returning "".
                    val temp = dest.toString().substring(index)
                    // The dstart > index check keeps editing left of the dot allowed, so "12.34"
                    // can still become "512.34".
                    if (temp.length == 3 && dstart > index) {
                        return ""
                    }
                }
                // Returning null accepts the typed text as it is.
                return null
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when(v.id){
            //选择服务周期
            R.id.circle_day_txt->{
                dialog.show()
            }
            R.id.service_save_btn->{
                // isComplete already reports a missing cycle; this check also lets cycle!! read
                // the mutable field without a null crash.
                if (isComplete() && cycle != null) {
                    commitSave(cycle!!)
                }

            }
        }
    }

    private fun initDialog(){
        // Row order matters: onItemClick maps positions 1 to 5 to days, and convert styles
        // position 0 and the last position differently, so adding or removing a row means updating
        // both.
        val items = ArrayList<String>()
        items.add("请选择服务周期")
        items.add("1天")
        items.add("2天")
        items.add("3天")
        items.add("5天")
        items.add("7天")
        items.add("取消")

        dialog = BottomDialog(this@AddTeamImgServiceActivity,items,object :BottomDialog.SelectCallBack<String>{
            override fun convert(textView: TextView, bean: String, position: Int) {
                // The header row (0) is small and grey, the cancel row (last) is larger in the
                // cancel colour, and the day rows in between are blue.
                when (position) {
                    0 -> {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
                        textView.setTextColor(resources.getColor(R.color.color_8F8F8F))
                    }
                    items.size - 1 -> {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16F)
                        textView.setTextColor(resources.getColor(R.color.cancel_text_color))
                    }
                    else -> {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
                        textView.setTextColor(resources.getColor(R.color.colorBlue_1))
                    }
                }
                textView.text = bean
            }

            override fun onItemClick(bean: String, position: Int) {
                // Days come from the row, not the position: row 4 ("5天") gives 5 and row 5 ("7天")
                // gives 7, while rows 0 and 6 give null.
                cycle = when (position) {
                    1 -> {
                        1
                    }
                    2 -> {
                        2
                    }
                    3 -> {
                        3
                    }
                    4 -> {
                        5
                    }
                    5 -> {
                        7
                    }
                    else -> {
                        null
                    }
                }
                // Cancel resets the label to the prompt text; the header row also clears cycle but
                // copies its own text into the label.
                if (position == items.size - 1)
                    findViewById<AppCompatTextView>(R.id.circle_day_txt).text = "点击选择"
                else
                    findViewById<AppCompatTextView>(R.id.circle_day_txt).text = bean
            }
        })
    }

    private fun commitSave(cycleVal: Int){
        // A checked first_patient_btn sends isFree 10 and an unchecked one 5; open_service_btn
        // maps the other way, with checked giving 5 and unchecked 10.
        val freeValue = if (findViewById<SwitchButton>(R.id.first_patient_btn).isChecked) 10 else 5
        val openValue = if (findViewById<SwitchButton>(R.id.open_service_btn).isChecked) 5 else 10
        val params = AddTeamImageServiceParams().apply {
            doctorTeamId = teamId
            name = findViewById<AppCompatEditText>(R.id.service_name_edt).text.toString()
            // Yuan text becomes an integer in hundredths: "12.34" × 100 = 1234, and "0.5" gives
            // 50; toInt drops any fraction left beyond that.
            price = BigDecimal(findViewById<AppCompatEditText>(R.id.service_price_edt).text.toString()).multiply(BigDecimal(100)).toInt()
            //周期
            cycle = cycleVal
            content = findViewById<AppCompatEditText>(R.id.service_content_edt).text.toString()
            isFree = freeValue
            isOpen = openValue
        }
        // A LoadingDialog is attached and the params go out as the request body through
        // executeBody.
        AsyncEasyHttp.create(this).post("doctor/team/businesses/add/imageText").requestBody(params).loading(LoadingDialog(this))
            .executeBody(object : AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    // The caller receives result code 200, which differs from RESULT_OK (-1).
                    setResult(200)
                    finish()
                }

                // No-data and failure show the same toast and leave the form filled, so the user
                // can tap save again.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("图文咨询新增失败，请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("图文咨询新增失败，请稍后重试")
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * Fields are checked in a fixed order and the first gap returns false, so each tap shows at
     * most one toast; the price is only checked for emptiness here.
     */
    private fun isComplete():Boolean{
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.service_name_edt).text)) {
            ToastUtil.showShort("请输入名称")
            return false
        }
        if (cycle == null) {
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

    override fun setContentView(): Int {
        return R.layout.activity_team_add_img_service
    }
}
