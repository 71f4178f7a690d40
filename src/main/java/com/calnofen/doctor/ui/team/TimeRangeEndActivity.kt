/*
 * Collects the end of a weekly time range once a start time is known, shown as a full-width dialog
 * anchored to the bottom of the screen. onCreate reads the chosen week day and start hour and
 * minute from the extras. It builds wheel lists that offer only times after that start, and wires
 * three LoopView wheels whose listeners keep the select fields current. A week-day picker can be
 * opened to replace the day text and the seven-entry states list. Confirming returns result code
 * 200 with the week text and a "start-end" range string.
 */
package com.calnofen.doctor.ui.team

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
import com.calnofen.doctor.widget.wheelview.LoopView
import com.calnofen.doctor.widget.wheelview.OnItemSelectedListener
import java.io.Serializable

class TimeRangeEndActivity : Activity(), View.OnClickListener {

    /**
     * Close enter and exit animation resource ids taken from the theme, 0 when the style defines
     * none.
     */
    private var activityCloseEnterAnimation: Int = 0
    private var activityCloseExitAnimation: Int = 0

    private val weekItems: MutableList<String> = mutableListOf()
    private val hourItems: MutableList<String> = mutableListOf()
    private val minuteItems: MutableList<String> = mutableListOf()
    /**
     * Copy of the minute list built for the start hour itself, which updateMinute restores after
     * another hour was shown; it stays empty when the start minute is 59.
     */
    private val initMinuteItems: MutableList<String> = mutableListOf()

    private var selectWeek = ""
    private var selectWeekPosition = -1

    private var startHour = "0"
    private var startMinute = "0"
    private var selectHour = ""
    private var selectMinute = ""

    /**
     * One flag per week day, seven in all, sent to the week-select activity and replaced by its
     * result.
     */
    private var states: MutableList<Boolean> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_range_end)

        // The theme's window animation style is resolved first, because the close animations are
        // attributes of that style and not of the theme directly.
        val array = theme.obtainStyledAttributes(intArrayOf(android.R.attr.windowAnimationStyle))
        val animationStyleId = array.getResourceId(0, 0)
        array.recycle()

        val animation = theme.obtainStyledAttributes(
            animationStyleId,
            intArrayOf(android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation)
        )
        activityCloseEnterAnimation = animation.getResourceId(0, 0)
        activityCloseExitAnimation = animation.getResourceId(1, 0)
        animation.recycle()

        // 设置从底部弹出
        window.setGravity(Gravity.BOTTOM)

        val attr = window.attributes
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = attr

        // The week and start time must be read before initTimeData and initStates, which build the
        // wheel lists and day flags from them.
        intent.extras?.apply {
            selectWeek = getString("key businesses select weeks", null)
            selectWeekPosition = getInt("key businesses select week position")
            findViewById<TextView>(R.id.select_weeks).text = selectWeek
            startHour = getString("key businesses select start hour", null)
            startMinute = getString("key businesses select start minute", null)
        }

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
        // The wheel listener fires only on change, so the first item is stored as the default
        // selection.
        selectHour = hourItems[0]
        findViewById<LoopView>(R.id.wv_hour).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectHour = hourItems[index]
                // With a start minute of 59 the minute list already holds 00 to 59 for every
                // offered hour, so no swap is needed.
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
        // Moves the wheels to the first time after the start: for 10:59 the hour wheel points at
        // "11", and for 10:30 the minute wheel points at "31"; both are index 0 of the lists
        // initTimeData built.
        if (!TextUtils.isEmpty(startHour) && !TextUtils.isEmpty(startMinute)) {
            if (59 == startMinute.toInt() && 23 != startHour.toInt()) {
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

    // The end time offered always lies after the chosen start time
    private fun initTimeData() {
        // There are three cases by start time. 23:59 leaves only 23:59. A minute of 59 starts the
        // hours at the next hour with all 60 minutes. Otherwise hours start at the start hour and
        // minutes at the next minute, so 10:30 gives hours 10–23 and minutes 31–59. Nothing is
        // built when either start value is empty.
        if (!TextUtils.isEmpty(startHour) && !TextUtils.isEmpty(startMinute)) {
            weekItems.clear()
            hourItems.clear()
            minuteItems.clear()
            // The week wheel shows only the day chosen on the start screen.
            weekItems.add(selectWeek)
            if (59 == startMinute.toInt() && 23 == startHour.toInt()) {
                hourItems.add("23")
                minuteItems.add("59")
            } else if (59 == startMinute.toInt()) {
                for (i in startHour.toInt() + 1..23) {
                    hourItems.add(String.format("%02d", i))
                }
                for (i in 0..59) {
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
     * Swaps the minute list when the hour wheel crosses the start hour. For a start of 10:30,
     * picking 11 finds 29 entries rather than 60 and rebuilds 00–59; going back to 10 finds 60
     * rather than 29 and restores 31–59. The size checks skip the rebuild when the right list is
     * already shown.
     */
    private fun updateMinute(currentHour: Int) {
        val size = minuteItems.size
        if (currentHour == startHour.toInt() && size != initMinuteItems.size) {
            minuteItems.clear()
            minuteItems.addAll(initMinuteItems)
            findViewById<LoopView>(R.id.wv_minute).setItems(minuteItems)
        } else if (currentHour != startHour.toInt() && size != 60) {
            minuteItems.clear()
            for (i in 0..59) {
                minuteItems.add(String.format("%02d", i))
            }
            findViewById<LoopView>(R.id.wv_minute).setItems(minuteItems)
        }
        // The selection follows the minute the wheel shows, whether or not its list was swapped.
        selectMinute = minuteItems[findViewById<LoopView>(R.id.wv_minute).value]
    }

    /**
     * Builds seven day flags with only the start screen's day set, so position 2 gives false,
     * false, true, false, false, false, false; all seven are false when no position was passed.
     */
    private fun initStates() {
        states.clear()
        if (-1 != selectWeekPosition) {
            for (i in 0..6) {
                states.add(selectWeekPosition == i)
            }
        } else {
            for (i in 0..6) {
                states.add(false)
            }
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                finish()
            }
            R.id.choose_weeks -> {
                // The current flags go to the week picker so it opens with the same days marked.
                val bundle = Bundle().apply {
                    putSerializable("key businesses select week states", states as Serializable)
                }
                val intent = Intent().apply {
                    putExtras(bundle)
                    setClass(this@TimeRangeEndActivity, TimeRangeWeekSelectActivity::class.java)
                }
                // Request code 2, though onActivityResult checks only the result code and data.
                startActivityForResult(intent, 2)
            }
            R.id.tv_ok -> {
                // Confirm is refused with a toast while the week text is empty.
                if (TextUtils.isEmpty(findViewById<TextView>(R.id.select_weeks).text)) {
                    ToastUtil.showShort("请先选择时间")
                } else {
                    val intent = Intent().apply {
                        putExtra("key businesses select weeks", findViewById<TextView>(R.id.select_weeks).text)
                        // Start and end are joined as "hour:minute-hour:minute", for example
                        // "10:30-11:00".
                        putExtra("key businesses select time range", "$startHour:$startMinute" + "-" + "$selectHour:$selectMinute")
                    }
                    // 200 is the code the start screen looks for before passing the result on.
                    setResult(200, intent)
                    finish()
                }
            }
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (200 == resultCode && data != null) {
            // The picker returns both the new flags and the chosen day names.
            val selectWeekStates = data.getSerializableExtra("key businesses select week states") as MutableList<Boolean>
            states.clear()
            states.addAll(selectWeekStates)
            val selectWeekSelectItems = data.getSerializableExtra("key businesses select weeks") as MutableList<String>
            // Drops the brackets and spaces that the list's toString adds, along with the
            // character 每, so ["每周一", "每周三"] becomes "周一,周三".
            findViewById<TextView>(R.id.select_weeks).text =
                selectWeekSelectItems.toString().substring(1, selectWeekSelectItems.toString().length - 1).replace("每", "").replace(" ", "")
        }
    }
}
