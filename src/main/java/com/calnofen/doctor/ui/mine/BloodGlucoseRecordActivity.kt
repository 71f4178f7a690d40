/*
 * Lets the user choose a start and end date for blood glucose records using two date pickers. The
 * start defaults to TimeUtil.getNextDay(-15) and the end to the current day, both shown as
 * "yyyy/MM/dd". initData puts the defaults into the two text views and then builds each picker
 * seeded with its view's text. Each picker writes the date it returns back into its own text view.
 */
package com.calnofen.doctor.ui.mine

import android.view.View
import android.widget.TextView

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.utils.TimeUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.initBloodDatePicker

import java.util.Date

class BloodGlucoseRecordActivity : BaseModelActivity() {
    /**
     * Each default uses the same "yyyy/MM/dd" pattern the pickers write back, so the text format
     * stays the same after a selection.
     */
    private var startTime: String = TimeUtil.getStringByFormat(TimeUtil.getNextDay(-15), "yyyy/MM/dd")
    private var endTime: String = TimeUtil.getStringByFormat(TimeUtil.getCurrentDay(), "yyyy/MM/dd")
    private var startPickerView: TimePickerView? = null
    private var endPickerView: TimePickerView? = null

    override fun setContentView(): Int {
        return R.layout.activity_blood_glucose_record
    }

    override fun initData() {
        super.initData()
        findViewById<TextView>(R.id.start_time).text = startTime
        findViewById<TextView>(R.id.end_time).text = endTime

        // The picker takes its initial date from the view's current text, so it must be built
        // after the defaults are written above.
        startPickerView = initBloodDatePicker(this, "请选择开始日期", findViewById<TextView>(R.id.start_time).text.toString(), object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) { //选中事件回调
                findViewById<TextView>(R.id.start_time).text = TimeUtil.getStringByFormat(date, "yyyy/MM/dd")

            }
        })
        endPickerView = initBloodDatePicker(this, "请选择结束日期", findViewById<TextView>(R.id.end_time).text.toString(), object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) { //选中事件回调
                findViewById<TextView>(R.id.end_time).text = TimeUtil.getStringByFormat(date, "yyyy/MM/dd")

            }
        })
        // The pickers are built once in initData, and a tap only shows them; the safe call is a
        // no-op while a picker is still null.
        findViewById<TextView>(R.id.start_time).setOnClickListener { startPickerView?.show() }
        findViewById<TextView>(R.id.end_time).setOnClickListener { endPickerView?.show() }

    }
}
