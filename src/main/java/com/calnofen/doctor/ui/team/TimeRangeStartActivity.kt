/*
 * Lets the user pick a week day, hour and minute for the start of a time range on three LoopView
 * wheels, shown as a full-width dialog anchored to the bottom of the screen. Each wheel listener
 * updates the matching select field, and confirming passes the picks to TimeRangeEndActivity. When
 * that activity answers with result code 200, the week text and range string are copied into this
 * activity's own result and it finishes, so both screens close together.
 */
package com.calnofen.doctor.ui.team

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.calnofen.doctor.R
import com.calnofen.doctor.widget.wheelview.LoopView
import com.calnofen.doctor.widget.wheelview.OnItemSelectedListener

class TimeRangeStartActivity : Activity(), View.OnClickListener {

    private var activityCloseEnterAnimation: Int = 0
    private var activityCloseExitAnimation: Int = 0

    private val weekItems: MutableList<String> = mutableListOf()
    private val hourItems: MutableList<String> = mutableListOf()
    private val minuteItems: MutableList<String> = mutableListOf()

    private var selectWeek = ""
    private var selectWeekPosition = -1
    private var selectHour = ""
    private var selectMinute = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_range_start)

        // The theme's window animation style is resolved first, because the close enter and exit
        // animations are attributes of that style; 0 is kept when none is defined.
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

        initEvent()
        initTimeData()

        findViewById<LoopView>(R.id.wv_week).setItems(weekItems)
        // The defaults are the first day at position 0, hour index 7 ("07") and minute index 0
        // ("00"). They are stored by hand because the listeners fire only on change.
        findViewById<LoopView>(R.id.wv_week).setInitPosition(0)
        selectWeek = weekItems[0]
        selectWeekPosition = 0
        findViewById<LoopView>(R.id.wv_week).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectWeek = weekItems[index]
                selectWeekPosition = index
            }
        })
        findViewById<LoopView>(R.id.wv_hour).setItems(hourItems)
        findViewById<LoopView>(R.id.wv_hour).setInitPosition(7)
        // selectHour must match the wheel's initial position 7, or confirming without touching the
        // wheel would send a different hour than the one shown.
        selectHour = hourItems[7]
        findViewById<LoopView>(R.id.wv_hour).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectHour = hourItems[index]
            }
        })
        findViewById<LoopView>(R.id.wv_minute).setItems(minuteItems)
        findViewById<LoopView>(R.id.wv_minute).setInitPosition(0)
        selectMinute = minuteItems[0]
        findViewById<LoopView>(R.id.wv_minute).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectMinute = minuteItems[index]
            }
        })
    }

    private fun initEvent() {
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_ok).setOnClickListener(this)
    }

    /**
     * Rebuilds all lists: seven day names from Monday to Sunday, hours "00" to "23" and minutes
     * "00" to "59". The zero padding matches the "%02d" labels the end screen builds from these
     * values.
     */
    private fun initTimeData() {
        weekItems.clear()
        hourItems.clear()
        minuteItems.clear()
        weekItems.add("周一")
        weekItems.add("周二")
        weekItems.add("周三")
        weekItems.add("周四")
        weekItems.add("周五")
        weekItems.add("周六")
        weekItems.add("周日")

        for (i in 0..23) {
            hourItems.add(String.format("%02d", i))
        }
        for (i in 0..59) {
            minuteItems.add(String.format("%02d", i))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_cancel -> {
                finish()
            }
            R.id.tv_ok -> {
                val bundle = Bundle().apply {
                    putString("key businesses select weeks", selectWeek)
                    // The day index lets the end screen mark the same day in its seven-entry
                    // flags.
                    putInt("key businesses select week position", selectWeekPosition)
                    putString("key businesses select start hour", selectHour)
                    putString("key businesses select start minute", selectMinute)
                }
                val intent = Intent().apply {
                    putExtras(bundle)
                    setClass(this@TimeRangeStartActivity, TimeRangeEndActivity::class.java)
                }
                // Request code 1, though the result handler checks only the result code and data.
                startActivityForResult(intent, 1)
            }
            else -> {}
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelling on the end screen sends no 200 result, so this screen stays open for another
        // pick.
        if (200 == resultCode && data != null) {
            val intent = Intent().apply {
                putExtra("key businesses select weeks", data.getStringExtra("key businesses select weeks"))
                putExtra("key businesses select time range", data.getStringExtra("key businesses select time range"))
            }
            setResult(200, intent)
            finish()
        }
    }
}
