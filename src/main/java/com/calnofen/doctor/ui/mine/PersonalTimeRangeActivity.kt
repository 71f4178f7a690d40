/*
 * Lets the user edit a list of business time ranges and hand the edited list back to the screen
 * that opened it. The list arrives in the intent extras and is shown in a swipe list whose
 * right-side menu deletes a row. A new range is appended when PersonalTimeRangeStartActivity
 * returns. The left title button returns the whole list with result code 200. The activity owns
 * timeList; every change to it is followed by an adapter notify call and checkList, so the list
 * and the empty view stay in step.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.landetia.utils.DisplayUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.PersonalTimeRangeAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.PersonTelOrVideoModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zhouyou.http.model.HttpParams
import java.io.Serializable
import kotlin.math.roundToInt

class PersonalTimeRangeActivity : BaseModelActivity() {

    /**
     * Assigned in initData; the menu listener and onActivityResult both use it, so they rely on
     * initData having run first.
     */
    lateinit var timeAdapter: PersonalTimeRangeAdapter

    /**
     * The one list that is shown, deleted from, appended to and returned, so an edit made here
     * reaches the caller when the screen closes.
     */
    val timeList = mutableListOf<PersonTelOrVideoModel.DataBean.BusinessTimesListBean>()

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.time_range_fake_status_bar))

        findViewById<SwipeRecyclerView>(R.id.time_recycler).setSwipeMenuCreator(mSwipeMenuCreator)
        findViewById<SwipeRecyclerView>(R.id.time_recycler).setOnItemMenuClickListener(mItemMenuClickListener)
    }

    override fun initData() {
        super.initData()
        // With no extras the list is left as it is. With extras it is replaced, not merged, using
        // the same key that the left button writes its result under.
        intent.extras?.also {
            timeList.clear()
            timeList.addAll(it.getSerializable("key businesses time list") as MutableList<PersonTelOrVideoModel.DataBean.BusinessTimesListBean>)
        }
        findViewById<BaseTitleBar>(R.id.edit_phone_video_title_bar).setRightBtnListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Request code 1 is never checked: onActivityResult acts on result code 200 from
                // any request.
                startActivityForResult(
                    Intent(
                        this@PersonalTimeRangeActivity,
                        PersonalTimeRangeStartActivity::class.java
                    ), 1
                )
            }
        })
        findViewById<BaseTitleBar>(R.id.edit_phone_video_title_bar).setLeftOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Sends back every row, including added rows that have not been saved to the
                // server. Deleted rows are already gone from the list at this point.
                val intent = Intent()
                intent.putExtra("key businesses time list", timeList as Serializable)
                setResult(200, intent)
                finish()
            }
        })
        timeAdapter = PersonalTimeRangeAdapter()
        //设置数据源
        timeAdapter.setList(timeList)
        findViewById<SwipeRecyclerView>(R.id.time_recycler).layoutManager = LinearLayoutManager(MyApplication.context)
        findViewById<SwipeRecyclerView>(R.id.time_recycler).adapter = timeAdapter
        // Shows the empty view at once when no ranges were passed in.
        checkList()

    }

    override fun setContentView(): Int {
        return R.layout.activity_team_time_range
    }

    /**
     * 菜单创建器。在Item要创建菜单的时候调用。
     */
    private val mSwipeMenuCreator =
        object : SwipeMenuCreator {
            override fun onCreateMenu(
                swipeLeftMenu: SwipeMenu,
                swipeRightMenu: SwipeMenu,
                viewType: Int,
            ) {
                // The delete button is 70dp wide, converted to pixels for the current screen
                // density.
                val width: Int = DisplayUtil.dp2px(70f)

                // MATCH_PARENT 自适应高度，保持和Item一样高
                val deleteItem = SwipeMenuItem(this@PersonalTimeRangeActivity)
                    .setBackground(R.drawable.selector_red)
                    .setText("删除")
                    .setTextColor(Color.WHITE)
                    .setWidth(width)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                swipeRightMenu.addMenuItem(deleteItem) // 在Item右侧添加一个菜单。
            }
        }


    /**
     * RecyclerView的Item的Menu点击监听。
     */
    private val mItemMenuClickListener =
        OnItemMenuClickListener { bridge, position ->
            bridge.closeMenu()

            // Menu items are only added on the right side, so only a right-side click does
            // anything.
            val direction: Int = bridge.direction // 左侧还是右侧菜单。

            if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
                // The bean is taken when the row is tapped. The confirm callback works on this
                // object rather than on the position, because the list can change while the dialog
                // is open.
                val bean = timeList[position]
                // The dialog is capped at 70% of the screen width; for example, a 1080 px screen
                // gives 756 px.
                XPopup.Builder(this)
                    .maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                    .asConfirm(
                        "温馨提示", "该时间段一经删除将不可恢复，是否确认删除？", "取消", "确定",
                        object : OnConfirmListener {
                            override fun onConfirm() {
                                //删除业务
                                // Rows added in onActivityResult have no id (0) and are only saved
                                // with the service, so they are dropped from the list alone.
                                if (bean.id == 0) {
                                    timeList.remove(bean)
                                    timeAdapter.notifyDataSetChanged()
                                    checkList()
                                    return
                                }
                                // Saved rows are deleted on the server by their id, sent as a
                                // string parameter.
                                val params = HttpParams()
                                params.put("id", bean.id.toString())
                                AsyncEasyHttp.create(this@PersonalTimeRangeActivity).post("doctor/businesses/time/delete").params(params)
                                    .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                                        override fun success(result: String) {
                                            // Runs only once the server confirms the delete, so
                                            // the row stays listed when the request fails. The row
                                            // is found again, as other deletes may have moved it.
                                            val index = timeList.indexOf(bean)
                                            timeList.removeAt(index)
                                            timeAdapter.notifyItemRemoved(index)
                                            checkList()
                                        }

                                        // A reply with no data counts as a failed delete: the row
                                        // stays listed and a retry message is shown.
                                        override fun noDataSuccess(result: String) {
                                            ToastUtil.showShort("删除失败，请稍后重试")
                                        }

                                        override fun fail(ex: Exception) {
                                            ToastUtil.showShort("删除失败，请稍后重试")
                                        }

                                        // A login callback leaves the list unchanged and shows no
                                        // message.
                                        override fun loginCallBack() {
                                        }
                                    })
                            }
                        }, null, false
                    )
                    .bindLayout(R.layout.layout_confirm_popup)
                    .show()
            }
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other result codes, such as a cancelled picker, add nothing. If data is null, both weeks
        // and times end up null.
        if (200 == resultCode) {
            val businessesTime =
                PersonTelOrVideoModel.DataBean.BusinessTimesListBean()
            // The new row gets status 1 and type 2, and its id is not set here. Only the picked
            // weeks and times come from the result.
            businessesTime.status = 1
            businessesTime.weeks = (data?.getStringExtra("key businesses select weeks"))
            businessesTime.times =
                (data?.getStringExtra("key businesses select time range"))
            businessesTime.type = 2
            timeList.add(
                businessesTime
            )
            // A full refresh is used even though only one row was appended at the end.
            timeAdapter.notifyDataSetChanged()
            checkList()
        }
    }


    /**
     * Call this after every change to timeList. An empty list shows the NO_DATA state, and any
     * other list hides the view.
     */
    fun checkList() {
        if (timeList.isEmpty()) {
            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
            findViewById<BaseNetView>(R.id.loading_view).visibility = View.VISIBLE
        } else findViewById<BaseNetView>(R.id.loading_view).visibility = View.GONE
    }

}
