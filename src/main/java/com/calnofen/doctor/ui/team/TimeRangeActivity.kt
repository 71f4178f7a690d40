/*
 * Shows the business time ranges that the caller passes in, lets the user add ranges through
 * TimeRangeStartActivity and delete them with a swipe menu, then returns the list to the caller.
 * All three paths share timeList, which backs the adapter. Each change to timeList is followed by
 * a notify call and then checkList, so the empty-state view stays in step. New ranges exist only
 * locally until the list goes back, while deletes first reach the server through a POST request.
 */
package com.calnofen.doctor.ui.team

import android.content.Intent
import android.graphics.Color
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.doctor.widget.BaseNetView
import com.landetia.utils.DisplayUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.TeamTimeRangeAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.TeamTelOrVideoBusinessesModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_team_time_range.*
import kotlin.math.roundToInt

class TimeRangeActivity : BaseModelActivity() {

    /**
     * Filled from the intent extra, added to when a picked range comes back, shrunk only after the
     * server confirms a delete, and sent back whole when leaving.
     */
    internal val timeList = ArrayList<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean>()

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.time_range_fake_status_bar))
        time_recycler.setSwipeMenuCreator(mSwipeMenuCreator)// 设置监听器。
        time_recycler.setOnItemMenuClickListener(mItemMenuClickListener)// 菜单点击监听。
    }

    override fun initData() {
        super.initData()
        // 接收intent
        val extras = intent.extras
        // Without extras the list keeps what it holds, which is nothing on a fresh activity, so
        // checkList then shows the empty view.
        if (extras != null) {
            this.timeList.clear()
            this.timeList.addAll(extras.getSerializable("key businesses time list") as List<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean>)
        }

        edit_phone_video_title_bar.setRightBtnListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val startIntent =
                    Intent(this@TimeRangeActivity, TimeRangeStartActivity::class.java)
                // Request code 1 is not checked in onActivityResult, which filters only on result
                // code 200.
                startActivityForResult(startIntent, 1)
            }
        })

        edit_phone_video_title_bar.setLeftOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                val intent = Intent()
                intent.putExtra("key businesses time list", timeList)
                // The caller must look for result code 200, not RESULT_OK, and it receives newly
                // added ranges that were never posted.
                setResult(200, intent)
                finish()
            }
        })

        // The adapter is built only after timeList has been filled from the extras, so the first
        // layout already shows the passed-in ranges.
        timeAdapter = TeamTimeRangeAdapter()
        timeAdapter.setList(timeList)
        time_recycler.layoutManager = LinearLayoutManager(MyApplication.context)
        time_recycler.adapter = timeAdapter

        checkList()
    }

    override fun setContentView(): Int {
        return R.layout.activity_team_time_range
    }

    private lateinit var timeAdapter: TeamTimeRangeAdapter

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result, such as leaving the picker without a choice, adds nothing; if data is
        // null, weeks and times both stay null.
        if (200 == resultCode) {
            val rangeBean = TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean()
            // Every range added here gets status 1 and type 2, and no id is set.
            rangeBean.status = 1
            rangeBean.weeks = data?.getStringExtra("key businesses select weeks")
            rangeBean.times = data?.getStringExtra("key businesses select time range")
            rangeBean.type = 2
            timeList.add(rangeBean)
            // A full refresh is used because the row is appended at the end; checkList then hides
            // the empty view once the list holds one entry.
            timeAdapter.notifyDataSetChanged()

            checkList()
        }
    }

    /**
     * Shows the empty-state view, NO_DATA, whenever the list is empty; call it after every add or
     * remove.
     */
    internal fun checkList() {
        if (timeList.isEmpty()) {
            loading_view.setStatue(BaseNetView.NO_DATA)
            loading_view.visibility = View.VISIBLE
        } else {
            loading_view.visibility = View.GONE
        }
    }

    /**
     * Each row gets one right-side delete item, 70 dp wide and as tall as the row.
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { menu, rightMenu, position ->
        val width = DisplayUtil.dp2px(70f)
        val deleteItem = SwipeMenuItem(this@TimeRangeActivity)// 创建一个菜单：删除。
            .setBackground(R.drawable.selector_red).setText(("删除")).setTextColor(Color.WHITE).setWidth(width).setHeight(
                RecyclerView.LayoutParams.MATCH_PARENT
            )
        rightMenu.addMenuItem(deleteItem)// 把"删除"这个Item添加到菜单右面的容器中。
    }
    private val mItemMenuClickListener = OnItemMenuClickListener { bridge, position ->
        bridge.closeMenu()
        val direction = bridge.direction // 左侧/右侧菜单。-1表示右侧菜单。

        // Only the right-side menu triggers a delete; any other direction is ignored.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            // The dialog is capped at 70% of screen width, so a 1080 px screen gives 756 px.
            XPopup.Builder(this)
                .maxWidth((DisplayUtil.getScreenWidth() * .7).roundToInt())
                .asConfirm("温馨提示", "该时间段一经删除将不可恢复，是否确认删除？",
                    "取消", "确定", object : OnConfirmListener {
                        override fun onConfirm() {
                            val params = HttpParams()
                            // The id goes through toInt before becoming text, so a value of 12.0
                            // is sent as "12".
                            params.put("id", timeList[position].id.toInt().toString())
                            AsyncEasyHttp.create(this@TimeRangeActivity)
                                .post("doctor/businesses/time/delete")
                                .params(params)
                                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                                    override fun success(result: String) {
                                        // The row is removed at the position captured when the
                                        // menu was tapped, and only after the server reports
                                        // success.
                                        timeList.removeAt(position)
                                        timeAdapter.notifyItemRemoved(position)
                                        checkList()
                                    }

                                    // The no-data reply and a failure show the same toast and
                                    // leave the list unchanged.
                                    override fun noDataSuccess(result: String) {
                                        ToastUtil.showShort("删除失败，请稍后重试")
                                    }

                                    override fun fail(ex: Exception) {
                                        ToastUtil.showShort("删除失败，请稍后重试")
                                    }

                                    // A login callback does nothing here, so the row stays in
                                    // place.
                                    override fun loginCallBack() {
                                    }
                                })
                        }
                    }, null, false)
                .bindLayout(R.layout.layout_confirm_popup)
                .show()
        }
    }
}
