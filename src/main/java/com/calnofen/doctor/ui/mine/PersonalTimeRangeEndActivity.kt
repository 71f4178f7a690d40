/*
 * Second step of a bottom-docked time range picker. It takes the weekday and start time chosen in
 * PersonalTimeRangeStartActivity and lets the user pick an end time on the same day, normally at
 * least one minute after the start; a 23:59 start is the one case where the end equals the start.
 * initTimeData trims the hour and minute wheels to start from the start time, and the hour wheel's
 * listener calls updateMinute to switch between the trimmed and full minute lists. The weekday row
 * opens TimeRangeWeekSelectActivity with a seven-slot states list and shows the weekdays it
 * returns. On confirm it returns result code 200 with the weekday text and a "start-end" range
 * string.
 */
package com.calnofen.doctor.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.landetia.utils.ToastUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.ui.team.TimeRangeWeekSelectActivity
import com.calnofen.doctor.widget.wheelview.LoopView
import com.calnofen.doctor.widget.wheelview.OnItemSelectedListener
import java.io.Serializable

class PersonalTimeRangeEndActivity : Activity(), View.OnClickListener {
    private var weekItems = mutableListOf<String>()//星期
    private var hourItems = mutableListOf<String>()//小时
    private var minuteItems = mutableListOf<String>()//分钟
    /**
     * Copy of the trimmed minute list for the start hour; it is filled only when the start minute
     * is not 59, and stays empty otherwise.
     */
    private var initMinuteItems = mutableListOf<String>()//起始小时下的初始分钟
    private var selectWeek = ""//点击选择刷新后的星期
    /**
     * Index 0–6, in the order of the start activity's week wheel, used to pre-mark one slot in
     * states; -1 means no slot is marked.
     */
    private var selectWeekPosition = -1//点击选择刷新后的星期位置
    /**
     * Arrives as a two-digit string such as "08", because the start activity formats it with %02d;
     * it is parsed with toInt() wherever it is compared.
     */
    private var startHour = "0"//原始起始时间之开始小时数值
    private var startMinute = "0"//原始起始时间之开始分钟数值
    private var selectHour = ""//点击选择刷新后的小时数值
    private var selectMinute = ""//点击选择刷新后的分钟数值
    private var states = mutableListOf<Boolean>()//点击星期周一到周日选中状态
    private var activityCloseEnterAnimation = 0
    private var activityCloseExitAnimation = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_range_end)

        // Looks up the theme's window animation style, then reads that style's close enter and
        // close exit animation ids, keeping 0 when either is absent.
        val typedArray = this.theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowAnimationStyle))
        val windowAnimationStyleResId = typedArray.getResourceId(0, 0)

        typedArray.recycle()
        val animationTypedArray = this.theme.obtainStyledAttributes(
            windowAnimationStyleResId,
            intArrayOf(
                android.R.attr.activityCloseEnterAnimation,
                android.R.attr.activityCloseExitAnimation
            )
        )
        activityCloseEnterAnimation = animationTypedArray.getResourceId(0, 0)
        activityCloseExitAnimation = animationTypedArray.getResourceId(1, 0)
        animationTypedArray.recycle()
        //设置对话框布局
        window.setGravity(Gravity.BOTTOM)
        // A full-width window with bottom gravity shows the activity as a sheet along the bottom
        // edge; the attributes must be assigned back for the width to apply.
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams


        if (this.intent.extras != null) {
            val bundle = intent.extras
            bundle?.let {
                // These keys match the bundle built by the start activity; the weekday is shown in
                // select_weeks at once, and that text is what confirm returns.
                selectWeek = it.getString("key businesses select weeks", null)
                selectWeekPosition = it.getInt("key businesses select week position")
                findViewById<TextView>(R.id.select_weeks).text = selectWeek
                startHour = it.getString("key businesses select start hour", null)
                startMinute = it.getString("key businesses select start minute", null)
            }
        }

        // initTimeData runs after the extras are read because it builds the lists from startHour
        // and startMinute, and the wheels are filled only after it.
        initEvent()
        initTimeData()
        initStates()
        findViewById<LoopView>(R.id.wv_week).setItems(weekItems)
        findViewById<LoopView>(R.id.wv_week).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectWeek = weekItems[index]
            }
        })
        findViewById<LoopView>(R.id.wv_hour).setItems(hourItems)
        // Each default is the first list item, which is the earliest allowed end: a start of 08:30
        // gives hours 08..23 and minutes 31..59, so 08:31.
        selectHour = hourItems[0]
        findViewById<LoopView>(R.id.wv_hour).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectHour = hourItems[index]
                // With a start minute of 59, initMinuteItems is never filled, so skipping here
                // keeps that empty list from being swapped in, as at a 23:59 start, where the only
                // hour equals the start hour.
                if (59 != startMinute.toInt()) {
                    updateMinute(selectHour.toInt())
                }
            }
        })
        findViewById<LoopView>(R.id.wv_minute).setItems(minuteItems)
        selectMinute = minuteItems[0]
        findViewById<LoopView>(R.id.wv_minute).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectMinute = minuteItems[index]
            }
        })
        if (!TextUtils.isEmpty(startHour) && !TextUtils.isEmpty(startMinute)) {
            if (59 == startMinute.toInt() && 23 != startHour.toInt()) {
                // Both branches resolve to index 0, because the lists already begin at the start
                // value plus one: a start of 08:59 gives hours "09".."23", and indexOf("09") = 0.
                findViewById<LoopView>(R.id.wv_hour).setInitPosition(hourItems.indexOf(String.format("%02d", startHour.toInt() + 1)))
            } else if (startMinute.toInt() < 59) {
                findViewById<LoopView>(R.id.wv_minute).setInitPosition(minuteItems.indexOf(String.format("%02d", startMinute.toInt() + 1)))
            }
        }
    }

    private fun initEvent() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.choose_weeks).setOnClickListener(this)
    }

    private fun initTimeData() {
        if (!TextUtils.isEmpty(startHour) && !TextUtils.isEmpty(startMinute)) {
            weekItems.clear()
            hourItems.clear()
            minuteItems.clear()
            weekItems.add(selectWeek)
            // A 23:59 start leaves no later minute that day, so 23:59 is the only choice.
            if (59 == startMinute.toInt() && 23 == startHour.toInt()) {
                hourItems.add("23")
                minuteItems.add("59")
            } else if (59 == startMinute.toInt()) {
                for (i in startHour.toInt() + 1..23) {
                    hourItems.add(String.format("%02d", i))
                }
                for (i in 0 until 60) {
                    minuteItems.add(String.format("%02d", i))
                }
            } else if (59 != startMinute.toInt()) {
                for (i in startHour.toInt()..23) {
                    hourItems.add(String.format("%02d", i))
                }
                for (i in startMinute.toInt() + 1..59) {
                    minuteItems.add(String.format("%02d", i))
                }
                initMinuteItems.clear()
                initMinuteItems.addAll(minuteItems)
            }
        }
    }

    /**
     * Switches the minute wheel between the trimmed list, used at the start hour, and the full
     * 00–59 list, used at any later hour. Comparing sizes skips the rebuild when the right list is
     * already shown. The selection is the minute the wheel shows, kept when nothing is rebuilt.
     */
    private fun updateMinute(currentHour: Int) {
        val currentMinuteSize = minuteItems.size
        // The trimmed list holds at most 59 items (a start minute of 00 gives 01..59), so its size
        // never equals 60, and the size check tells the two lists apart.
        if (currentHour == startHour.toInt() && currentMinuteSize != initMinuteItems.size) {
            minuteItems.clear()
            minuteItems.addAll(initMinuteItems)
            findViewById<LoopView>(R.id.wv_minute).setItems(minuteItems)
        } else if (currentHour != startHour.toInt() && currentMinuteSize != 60) {
            minuteItems.clear()
            for (i in 0 until 60) {
                minuteItems.add(String.format("%02d", i))
            }
            findViewById<LoopView>(R.id.wv_minute).setItems(minuteItems)
        }
        selectMinute = minuteItems[findViewById<LoopView>(R.id.wv_minute).value]
    }

    /**
     * Pre-marks the weekday picked in the start step so that the week selector opens with it
     * checked; without a position, all seven flags are false.
     */
    private fun initStates() {
        states.clear()
        if (-1 != selectWeekPosition) {
            for (i in 0..6) {
                if (selectWeekPosition == i) {
                    states.add(true)
                } else {
                    states.add(false)
                }
            }
        } else {
            for (i in 0..6) {
                states.add(false)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.choose_weeks -> {
                val chooseResultBundle = Bundle()
                chooseResultBundle.putSerializable("key businesses select week states", states as Serializable)
                val intent = Intent()
                intent.putExtras(chooseResultBundle)
                intent.setClass(this, TimeRangeWeekSelectActivity::class.java)
                this.startActivityForResult(intent, 2)
            }
            R.id.tv_ok -> {
                // Confirm checks the visible weekday text, not selectWeek, so it needs a weekday
                // shown there.
                if (TextUtils.isEmpty(findViewById<TextView>(R.id.select_weeks).text)) {
                    ToastUtil.showShort("请先选择时间")
                    return
                }
                var chooseResultIntent = Intent()
                chooseResultIntent.putExtra("key businesses select weeks", findViewById<TextView>(R.id.select_weeks).text)
                // For example, a start of 08:30 with the wheels on 09 and 15 gives "08:30-09:15".
                chooseResultIntent.putExtra("key businesses select time range", "$startHour:$startMinute-$selectHour:$selectMinute")
                setResult(200, chooseResultIntent)
                finish()
            }
            R.id.tv_cancel -> {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code is not checked; the only activity this class starts for a result is the
        // week selector, launched with code 2.
        if (200 == resultCode && data != null) {
            states.clear()
            states.addAll(data.getSerializableExtra("key businesses select week states") as MutableList<Boolean>)
            var selectWeeksList = data.getSerializableExtra("key businesses select weeks") as MutableList<String>
            // Strips the list's brackets, each "每" and every space: the list ["每周一", "每周三"] prints
            // as "[每周一, 每周三]" and becomes "周一,周三".
            findViewById<TextView>(R.id.select_weeks).text = selectWeeksList.toString().substring(1, selectWeeksList.toString().length - 1).replace("每", "").replace(" ", "")
        }
    }
}
