/*
 * Loads one existing schedule entry for editing and saves or deletes it through the doctor
 * schedule endpoints. The entry id comes from the launching intent's extras, and getInfo fills the
 * title, date, time and remark fields from the response. Saving sends those four fields back as a
 * single JSON string. Deleting first asks for confirmation in a popup and then posts the id. A
 * successful delete returns result code 201 and a successful save returns 10000, so the caller can
 * tell the two outcomes apart. The save button does nothing until a load has succeeded, and a
 * failed load leaves loading_view in an error state whose reload repeats the fetch.
 */
package com.calnofen.doctor.ui.patient

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatEditText
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.landetia.views.roundeview.RoundButton
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.params.ScheduleParams
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.SchedulesInfoModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.initDatePicker
import com.calnofen.doctor.util.initTimePicker
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_schedule_edit.*
import java.util.Date
import kotlin.math.roundToInt

class ScheduleEditActivity : BaseModelActivity() {

    /**
     * Stays null only when the activity starts with no extras at all; in that case delete does
     * nothing and save finishes without sending a request.
     */
    private var id: Int? = null
    private lateinit var datePickerView: TimePickerView
    private lateinit var timePickerView: TimePickerView

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.save_right_title_txt -> {
                // canClick becomes true only in getInfo's success callback, so a save tap before
                // the entry has loaded, or after a failed load, is silently ignored.
                if (!canClick)
                    return
                // checkNull already shows a toast naming the first missing field, so this branch
                // only needs to stop.
                if (checkNull())
                    return
                update(id)
            }
            R.id.schedule_left_title_txt -> finish()
            R.id.schedule_date_txt -> datePickerView.show()
            R.id.schedule_time_txt -> timePickerView.show()
            R.id.btn_delete -> {
                if (id == null)
                    return

                // The popup is capped at 70% of the screen width; on a 1080 px wide screen, 1080 *
                // 0.7 = 756 px.
                XPopup.Builder(this)
                    .maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                    .asConfirm("温馨提示",
                        "是否确认删除该日程？",
                        "取消", "确定",
                        object : OnConfirmListener {
                            override fun onConfirm() {
                                val httpParams = HttpParams()
                                httpParams.put("schedulesId", id.toString())
                                AsyncEasyHttp.create(this@ScheduleEditActivity)
                                    .post("doctor/schedules/deleteSchedules")
                                    .params(httpParams)
                                    .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                                        // Code 201 marks a deletion for the caller, which is
                                        // distinct from the 10000 that update sets after a save.
                                        override fun success(result: String) {
                                            setResult(201)
                                            finish()
                                        }

                                        // An empty-data reply and a request failure are both
                                        // reported as a failed delete, and the screen stays open.
                                        override fun noDataSuccess(result: String) {
                                            ToastUtil.showShort("删除失败，请稍后重试")
                                        }

                                        override fun fail(ex: Exception) {
                                            ToastUtil.showShort("删除失败，请稍后重试")
                                        }

                                        override fun loginCallBack() {
                                        }
                                    })
                            }
                        }, null, false).bindLayout(R.layout.layout_confirm_popup).show()

            }
        }
    }

    override fun initData() {
        super.initData()
        initDate()
        val bundle = intent.extras
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is absent, so id becomes non-null whenever any
            // extras are present, even without a schedule id.
            id = bundle.getInt("key schedule id")
            getInfo(id)
        }
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setNoStatusBar(this)
        schedule_left_title_txt.setOnClickListener(this)
        schedule_date_txt.setOnClickListener(this)
        schedule_time_txt.setOnClickListener(this)
        btn_delete.setOnClickListener(this)

        save_right_title_txt.setOnClickListener(this)
        // The loading overlay covers the form from the start; only getInfo's success callback
        // hides it.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getInfo(id)
            }
        })
    }

    override fun setContentView(): Int {
        return R.layout.activity_schedule_edit
    }

    private fun initDate() {
        // The field's current text is passed in once, when the picker is built; getInfo has not
        // filled the field yet at this point. Each selection is written back to the field as
        // yyyy-MM-dd.
        datePickerView = initDatePicker(this, "请选择日期", schedule_date_txt.text.toString(), object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                schedule_date_txt.text = TimeUtil.getStringByFormat(date, "yyyy-MM-dd")
            }
        })
        // Each time selection is written back as HH:mm, so update sends the date and time exactly
        // as the fields display them.
        timePickerView = initTimePicker(this, "请选择时间", "", object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                schedule_time_txt.text = TimeUtil.getStringByFormat(date, "HH:mm")
            }
        })
    }

    /**
     * Precondition: a missing id closes the screen instead of sending an update with no entry to
     * target.
     */
    private fun update(id: Int?) {
        if (id == null) {
            finish()
            return
        }
        val model = ScheduleParams()
        model.id = id
        model.weekTime = schedule_date_txt.text.toString()
        model.todayTime = schedule_time_txt.text.toString()
        model.title = edit_schedule_title_edt.text.toString()
        model.mark = schedule_mark_edt.text.toString()
        var params = HttpParams()
        // The whole ScheduleParams object travels as one JSON form field named jsonString, not as
        // separate parameters.
        params.put("jsonString", JsonUtil.toJson(model))
        AsyncEasyHttp.create(this)
            .post("doctor/schedules/updateSchedules")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // On success the server's own message is shown, then code 10000 tells the
                    // caller to refresh before the screen closes.
                    val baseMode = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(baseMode.message)
                    setResult(10000)
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    // An empty-data reply is still parsed as BaseModel so the server's explanation
                    // can be shown; the form stays open so the user can retry.
                    val baseMode = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(baseMode.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试！")
                }

                override fun loginCallBack() {
                }
            })
    }

    private var canClick = false

    private fun getInfo(id: Int?) {
        if (id == null) {
            finish()
        }
        val params = HttpParams()
        params.put("schedulesId", id.toString())
        AsyncEasyHttp.create(this)
            .post("doctor/schedules/getSchedulesInfo")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Empty data and failure keep the loading view shown, and the failure
                    // state offers the reload that calls getInfo again.
                    loading_view.setStatue(BaseNetView.GONE)
                    // This is the only place that enables saving, so the user cannot overwrite the
                    // entry with the blank form that exists before the data loads.
                    canClick = true

                    // Every field is overwritten from model.data, so a reload discards any edits
                    // made since the last fetch.
                    val model = JsonUtil.toObject(result, SchedulesInfoModel::class.java)
                    edit_schedule_title_edt.setText(model.data.title)
                    schedule_date_txt.setText(model.data.weekTime)
                    schedule_time_txt.setText(model.data.todayTime)
                    schedule_mark_edt.setText(model.data.mark)
                }

                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * return 空：true
     */
    private fun checkNull(): Boolean {
        // Fields are checked in the order title, date, time, remark, and only the first empty one
        // is reported. For example, a filled title with the date field still showing 请选择日期 returns
        // true with the date toast, and the time and remark fields are never checked.
        if (TextUtils.isEmpty(edit_schedule_title_edt.text.toString())) {
            ToastUtil.showShort("请输入标题")
            return true
        }
        // The date view can show its prompt text instead of a value, so that prompt counts as
        // empty just like blank text.
        if (TextUtils.isEmpty(schedule_date_txt.text.toString()) || "请选择日期" == schedule_date_txt.text.toString()) {
            ToastUtil.showShort("请选择日期")
            return true
        }
        // The time prompt is treated the same way as the date prompt.
        if (TextUtils.isEmpty(schedule_time_txt.text.toString()) || "请选择时间" == schedule_time_txt.text.toString()) {
            ToastUtil.showShort("请选择时间")
            return true
        }
        if (TextUtils.isEmpty(schedule_mark_edt.text.toString())) {
            ToastUtil.showShort("请输入备注")
            return true
        }
        return false
    }

}
