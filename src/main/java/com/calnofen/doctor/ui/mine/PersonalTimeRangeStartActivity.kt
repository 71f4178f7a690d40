/*
 * First step of a bottom-docked time range picker: the user picks a weekday and a start time on
 * three wheels, and confirm passes them on to PersonalTimeRangeEndActivity to choose the end. Each
 * wheel listener keeps its select field equal to the shown item, and the fields are seeded with
 * the initial positions, so a confirm made without scrolling still sends the defaults. When the
 * end step returns result code 200, this activity forwards the weekday text and the range string
 * to its own caller with the same code and closes.
 */
package com.calnofen.doctor.ui.mine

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

class PersonalTimeRangeStartActivity : Activity(), View.OnClickListener {
    private var weekItems = mutableListOf<String>()//星期
    private var hourItems = mutableListOf<String>()//小时
    private var minuteItems = mutableListOf<String>()//分钟
    private var selectWeek = ""//选中的星期
    private var selectWeekPosition = -1//选中的星期位置
    private var selectHour = ""//选中的小时数值
    private var selectMinute = ""//选中的分钟数值
    private var activityCloseEnterAnimation = 0
    private var activityCloseExitAnimation = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_range_start)

        // Reads the close enter and close exit animation ids from the theme's window animation
        // style, falling back to 0 when either is absent.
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
        // A full-width window with bottom gravity shows the activity as a sheet along the screen's
        // bottom edge.
        val layoutParams = window.attributes
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        window.attributes = layoutParams

        initEvent()
        initTimeData()
        findViewById<LoopView>(R.id.wv_week).setItems(weekItems)
        findViewById<LoopView>(R.id.wv_week).setInitPosition(0)
        // The select fields are seeded to match each wheel's initial position, so a confirm made
        // before any listener call sends what the wheels show.
        selectWeek = weekItems[0]
        selectWeekPosition = 0
        findViewById<LoopView>(R.id.wv_week).setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                selectWeek = weekItems[index]
                selectWeekPosition = index
            }
        })
        findViewById<LoopView>(R.id.wv_hour).setItems(hourItems)
        // Index 7 of the 00..23 list is "07", so the default start is 周一 07:00.
        findViewById<LoopView>(R.id.wv_hour).setInitPosition(7)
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
     * Hours and minutes are zero-padded with %02d, so the end step receives values like "07" and
     * "00" that match its own padded lists.
     */
    private fun initTimeData() {
        weekItems.clear()
        hourItems.clear()
        minuteItems.clear()
        // This order defines selectWeekPosition 0–6, which the end step uses to mark one of its
        // seven weekday flags.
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
        for (i in 0 until 60) {
            minuteItems.add(String.format("%02d", i))
        }
    }


    override fun onClick(v: View) {
        when (v.id) {
            R.id.tv_ok -> {
                var chooseResultBundle = Bundle()
                // These keys must match the ones PersonalTimeRangeEndActivity reads in onCreate.
                chooseResultBundle.putString("key businesses select weeks", selectWeek)
                chooseResultBundle.putInt("key businesses select week position", selectWeekPosition)
                chooseResultBundle.putString("key businesses select start hour", selectHour)
                chooseResultBundle.putString("key businesses select start minute", selectMinute)
                var intent = Intent()
                intent.putExtras(chooseResultBundle)
                intent.setClass(this, PersonalTimeRangeEndActivity::class.java)
                // This activity stays open beneath the end step and finishes only through
                // onActivityResult or cancel.
                this.startActivityForResult(intent, 1)
            }
            R.id.tv_cancel -> {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a 200 result closes this step; if the end step closes without setting a result, the
        // wheels here stay as they were.
        if (200 == resultCode && data != null) {
            var chooseResultIntent = Intent()
            // Relays both values unchanged, so the caller gets the end step's weekday text and its
            // "start-end" range string.
            chooseResultIntent.putExtra("key businesses select weeks", data.getStringExtra("key businesses select weeks"))
            chooseResultIntent.putExtra("key businesses select time range", data.getStringExtra("key businesses select time range"))
            setResult(200, chooseResultIntent)
            finish()
        }
    }
}
