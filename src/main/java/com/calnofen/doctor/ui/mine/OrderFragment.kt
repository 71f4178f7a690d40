/*
 * Shows one tab of a doctor's paged order list and lets the doctor act on each order. initData
 * picks this tab's order state code from a string array by pager position, builds the row adapter
 * and loads page 1. getOrderList posts pageNum, a page size of 10 and that state, then either
 * replaces or appends rows. Row buttons are chosen by the order's type and isState, and they send
 * accept, complete, close or delete requests through changeOrderState and deleteOrder, or open
 * chat, call and record screens. Every successful change, and any screen returning result code
 * 200, resets pageNum to 1 and fetches the list again.
 */
package com.calnofen.doctor.ui.mine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.baseui.BaseFragment
import com.landetia.utils.DisplayUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.network.AsyncListEasyHttp
import com.calnofen.doctor.model.OrderListModel
import com.calnofen.doctor.ui.chat.ChatRecordActivity
import com.calnofen.doctor.ui.chat.GroupChatActivity
import com.calnofen.doctor.ui.chat.VideoCallActivity
import com.calnofen.doctor.ui.chat.VoiceCallActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.TitleValueView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.interfaces.OnConfirmListener
import com.ogaclejapan.smarttablayout.utils.v4.FragmentPagerItem
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.zhouyou.http.model.HttpParams
import java.io.Serializable
import java.lang.reflect.Type
import kotlin.math.roundToInt

class OrderFragment : BaseFragment() {
    
    override fun initView() {
        super.initView()
        requireView().findViewById<RecyclerView>(R.id.order_fragment_recycler).layoutManager = LinearLayoutManager(context)
        // The loading view starts in its loading state and is switched only by getOrderList's
        // callbacks: hidden on success, otherwise set to the no-data or error state.
        requireView().findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        // Retry asks for whatever pageNum holds when it is tapped, not always page 1. It reads the
        // lateinit state, so it must not fire before initData has set it.
        requireView().findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener { getOrderList(pageNum) }
    }
    
    /**
     * Server filter for this tab, taken from R.array.str_arr_order_code at the tab position and
     * sent with every list request.
     */
    private lateinit var state: String
    /**
     * Tab index from the pager arguments. Inside convert, the adapter's own position parameter
     * shadows it.
     */
    private var position: Int = 0
    /**
     * Page cursor shared by refresh, load-more, retry and the reloads after actions. It is set to
     * 1 when a reload starts and otherwise moves only when a page request succeeds.
     */
    private var pageNum = 1
    private lateinit var adapter: BaseRecyclerAdapter<OrderListModel>
    
    override fun initData() {
        super.initData()
        // This index also selects the order code below, so an index past the end of that array
        // throws.
        position = FragmentPagerItem.getPosition(arguments)
        // requireView and the resources used here need the fragment's view to exist already, so
        // this setup must run after the layout from setContentView is inflated.
        state = resources.getStringArray(R.array.str_arr_order_code)[position]
        // Rows start empty. getOrderList fills them through initData for page 1 and updateData for
        // later pages.
        adapter = object : BaseRecyclerAdapter<OrderListModel>(requireContext(), ArrayList(), R.layout.item_order) {
            override fun convert(
                holder: BaseRecyclerHolder,
                bean: OrderListModel,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.patient_name, bean.patientName)
                // doctor_name is only filled when the team type id is 5; any other order clears it,
                // as the row may be recycled from a team order.
                holder.setText(R.id.doctor_name, if (bean.teamTypeId == 5) bean.targetName else "")
                // Types 2, 3 and 4 set the icon and intention time; any other type changes
                // neither, so a recycled row keeps what its last order showed. Type 2 never sets
                // the call button text because every state branch below hides that button when the
                // type is 2.
                when (bean.type) {
                    //图文订单
                    2 -> {
                        holder.itemView.findViewById<ImageView>(R.id.iv_order_type).setImageResource(R.mipmap.zxdd_icon_pic)
                        holder.getView<TitleValueView>(R.id.intention_time).visibility = View.GONE
                    }
                    //电话订单
                    3 -> {
                        holder.itemView.findViewById<Button>(R.id.call_or_video).text = "拨打电话"
                        holder.itemView.findViewById<ImageView>(R.id.iv_order_type).setImageResource(R.mipmap.zxdd_icon_tel)
                        holder.getView<TitleValueView>(R.id.intention_time).visibility = View.VISIBLE
                        holder.getView<TitleValueView>(R.id.intention_time).setValueText(bean.intentionTime)
                    }
                    //视频订单
                    4 -> {
                        holder.itemView.findViewById<Button>(R.id.call_or_video).text = "拨打视频"
                        holder.itemView.findViewById<ImageView>(R.id.iv_order_type).setImageResource(R.mipmap.zxdd_icon_vedio)
                        holder.getView<TitleValueView>(R.id.intention_time).visibility = View.VISIBLE
                        holder.getView<TitleValueView>(R.id.intention_time).setValueText(bean.intentionTime)
                    }
                    
                }
                val text: String
                // isState picks both the visible buttons and the status label. Every branch writes
                // the visibility of all eight buttons, so a recycled row never keeps buttons from
                // its previous order. Any code other than 5, 10 and 15 is shown as closed.
                when (bean.isState) {
                    //待接受订单
                    5 -> {
                        holder.itemView.findViewById<Button>(R.id.finish_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.reply_patient).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.refuse_order).visibility = View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.accept_order).visibility = View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.delete_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.view_record).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                        text = "待接受"
                    }
                    //咨询中
                    10 -> {
                        // While consulting, type 2 gets cancel and reply, and every other type
                        // gets finish, call and cancel instead.
                        when(bean.type){
                            //图文订单
                            2 -> {
                                holder.itemView.findViewById<Button>(R.id.finish_order).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.cancel_order).visibility = View.VISIBLE
                                holder.itemView.findViewById<Button>(R.id.reply_patient).visibility = View.VISIBLE
                                holder.itemView.findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.accept_order).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.delete_order).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.view_record).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                            }
                            else -> {
                                holder.itemView.findViewById<Button>(R.id.finish_order).visibility = View.VISIBLE
                                holder.itemView.findViewById<Button>(R.id.reply_patient).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.accept_order).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.delete_order).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.view_record).visibility = View.GONE
                                holder.itemView.findViewById<Button>(R.id.call_or_video).visibility = View.VISIBLE
                                holder.itemView.findViewById<Button>(R.id.cancel_order).visibility = View.VISIBLE
                            }
                        }
                       
                        text = "咨询中"
                    }
                    //已完成
                    15 -> {
                        holder.itemView.findViewById<Button>(R.id.finish_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.reply_patient).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.accept_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.delete_order).visibility = View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                        // Once completed, only type 2 orders offer the record view next to delete.
                        when (bean.type){
                            //图文订单
                            2 -> holder.itemView.findViewById<Button>(R.id.view_record).visibility = View.VISIBLE
                            else -> holder.itemView.findViewById<Button>(R.id.view_record).visibility = View.GONE
                        }
                        text = "已完成"
                    }
                    //已关闭
                    else -> {
                        // Closed orders follow the same button rule as completed ones and differ
                        // only in the label.
                        holder.itemView.findViewById<Button>(R.id.finish_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.reply_patient).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.accept_order).visibility = View.GONE
                        holder.itemView.findViewById<Button>(R.id.delete_order).visibility = View.VISIBLE
                        holder.itemView.findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                        when (bean.type){
                            //图文订单
                            2 -> holder.itemView.findViewById<Button>(R.id.view_record).visibility = View.VISIBLE
                            else -> holder.itemView.findViewById<Button>(R.id.view_record).visibility = View.GONE
                        }
                        text = "已关闭"
                    }
                }
                holder.setText(R.id.consult_type,text)
                holder.itemView.findViewById<TitleValueView>(R.id.order_name).setValueText(bean.typeName)
                holder.itemView.findViewById<TitleValueView>(R.id.order_price).setValueText(bean.price)
                // Any sex code other than 1 is shown as 女. For example, sex 1 and age 30 give "男
                // 30岁".
                holder.itemView.findViewById<TitleValueView>(R.id.patient_info).setValueText((if (bean.sex == 1) "男" else "女") + " ${bean.age}岁")
                holder.itemView.findViewById<TitleValueView>(R.id.order_time).setValueText(bean.createdAt)
                holder.itemView.findViewById<TitleValueView>(R.id.patient_question).setValueText(bean.content)
                // Listeners are set again on every bind, so each one captures the bean currently
                // bound to that row.
                holder.itemView.findViewById<Button>(R.id.finish_order).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        // The dialog is capped at 70% of the screen width, rounded, so a
                        // 1080-pixel-wide screen gives 756. Only the confirm button sends the
                        // request, because the cancel listener is null.
                        XPopup.Builder(context).maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                            .asConfirm("温馨提示", "确认完成订单", "取消", "确定",
                                object : OnConfirmListener{
                                    override fun onConfirm() {
                                        // The id goes through toInt before toString, so the server
                                        // gets whole-number text. Every id this class sends uses
                                        // the same conversion. 15 maps to the complete endpoint.
                                        changeOrderState(bean.id.toInt().toString(),15)
                                    }
                                }, null, false)
                            .bindLayout(R.layout.layout_confirm_popup)
                            .show()
                    }
                })
                holder.itemView.findViewById<Button>(R.id.cancel_order).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        XPopup.Builder(context).maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                            .asConfirm("温馨提示", "是否取消订单", "取消", "确定",
                                object : OnConfirmListener{
                                    override fun onConfirm() {
                                        // Cancel and refuse both send 20, the close endpoint. They
                                        // differ only in their dialog text.
                                        changeOrderState(bean.id.toInt().toString(),20)
                                    }
                                }, null, false)
                            .bindLayout(R.layout.layout_confirm_popup)
                            .show()
                    }
                })
                holder.itemView.findViewById<Button>(R.id.delete_order).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        XPopup.Builder(context).maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                            .asConfirm("温馨提示", "是否删除订单", "取消", "确定",
                                object : OnConfirmListener{
                                    override fun onConfirm() {
                                        // Deleting goes through its own endpoint in deleteOrder,
                                        // not through changeOrderState.
                                        deleteOrder(bean.id.toInt().toString())
                                    }
                                }, null, false)
                            .bindLayout(R.layout.layout_confirm_popup)
                            .show()
                    }
                })
                holder.itemView.findViewById<Button>(R.id.refuse_order).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        XPopup.Builder(context).maxWidth((DisplayUtil.getScreenWidth() * 0.7).roundToInt())
                            .asConfirm("温馨提示", "是否拒绝该订单", "取消", "确定",
                                object : OnConfirmListener{
                                    override fun onConfirm() {
                                        changeOrderState(bean.id.toInt().toString(),20)
                                    }
                                }, null, false)
                            .bindLayout(R.layout.layout_confirm_popup)
                            .show()
                    }
                })
                holder.itemView.findViewById<Button>(R.id.accept_order).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        // Accept has no confirm dialog. For type 2 the chat opens right away,
                        // alongside the accept request rather than from its success callback.
                        changeOrderState(bean.id.toInt().toString(),10)
                        when(bean.type){
                            2 ->{
                                toChat(bean)
                            }
                        }
                    }
                })
                holder.itemView.findViewById<Button>(R.id.reply_patient).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        toChat(bean)
                    }
                })
                holder.itemView.findViewById<Button>(R.id.view_record).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        val bundle = Bundle()
                        // The record screen is started with request code 200. onActivityResult
                        // reloads only when the screen finishes with result 200.
                        bundle.putString("key order id", bean.id.toInt().toString())
                        bundle.putString("key order type name", bean.typeName)
                        startActivityForResult(Intent(context, ChatRecordActivity::class.java).putExtras(bundle), 200)
                    }
                })
                holder.itemView.findViewById<Button>(R.id.call_or_video).setOnClickListener(object : OnMultiClickListener() {
                    override fun onMultiClick(v: View) {
                        val bundle = Bundle()
                        // The call screens get the patient name as nickName and the conversation
                        // id as username, with isComingCall false for an outgoing call.
                        bundle.putString("nickName", bean.patientName)
                        bundle.putString("username", bean.conversationId)
                        bundle.putBoolean("isComingCall",false)
                        // Types other than 3 and 4 start nothing here. The button is hidden for
                        // type 2 in every state anyway.
                        when (bean.type){
                            3 ->startActivityForResult(Intent(context, VoiceCallActivity::class.java).putExtras(bundle), 200)
                            4 -> startActivityForResult(Intent(context, VideoCallActivity::class.java).putExtras(bundle), 200)
                        }

                    }
                })
            }
        }
        // Tapping a row opens the detail screen for its type with request code 1, 2 or 3, and any
        // other type does nothing. onActivityResult ignores the request code, so these screens
        // also trigger a reload if they return 200.
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<OrderListModel> {
            override fun onItemClick(parent: RecyclerView, view: View, model: OrderListModel, position: Int) {
                val bundle = Bundle()
                bundle.putString("key order id", model.id.toInt().toString())
                when(model.type){
                    2 ->startActivityForResult(Intent(context, PicOrderDetailActivity::class.java).putExtras(bundle), 1)
                    3 ->startActivityForResult(Intent(context, TelOrderDetailActivity::class.java).putExtras(bundle), 2)
                    4 ->startActivityForResult(Intent(context, VideoOrderDetailActivity::class.java).putExtras(bundle), 3)
                }
            }
        })
        requireView().findViewById<RecyclerView>(R.id.order_fragment_recycler).adapter = adapter
        // The listeners are registered before the first fetch, and pageNum is still 1 here.
        refreshOrLoad()
        getOrderList(pageNum)
    }
    
    /**
     * Layout id handed to BaseFragment. It must contain every view id this class looks up.
     */
    override fun setContentView(): Int {
        return R.layout.order_fragment
    }
    
    /**
     * Pull-to-refresh resets pageNum and reloads page 1. Load-more asks for the next page without
     * touching pageNum, which moves only after that page comes back.
     */
    private fun refreshOrLoad() {
        requireView().findViewById<SmartRefreshLayout>(R.id.order_refresh_layout).setOnRefreshListener {
            pageNum = 1
            getOrderList(pageNum)
            // The indicator is closed as soon as the request is sent, not when the response
            // arrives; load-more below does the same.
            requireView().findViewById<SmartRefreshLayout>(R.id.order_refresh_layout).finishRefresh()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.order_refresh_layout).setOnLoadMoreListener {
            getOrderList(pageNum + 1)
            requireView().findViewById<SmartRefreshLayout>(R.id.order_refresh_layout).finishLoadMore()
        }
    }
    
    /**
     * requestPage is what the server is asked for, while pageNum is updated from the response's
     * page, not from this argument.
     */
    private fun getOrderList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "10")
        params.put("state", state)
        // context is cast to Activity, so this needs the fragment to be attached to an activity
        // host.
        AsyncListEasyHttp.create(context as Activity, OrderListModel::class.java).post("doctor/orders/list")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    requireView().findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    // TypeToken keeps the generic List<OrderListModel> type for Gson, which a
                    // plain class literal would lose to erasure.
                    val listType: Type = object : TypeToken<List<OrderListModel>>() {}.type
                    val list: List<OrderListModel> = Gson().fromJson(json, listType)
                    // pageNum moves to the returned page only when either flag is true. Example:
                    // with pageNum 2, load-more asks for 3; the reply has page 3 and hasNextPage
                    // true, so pageNum becomes 3 and the next load-more asks for 4.
                    if (hasNextPage || isIsLastPage) {
                        pageNum = page
                    }
                    // Page 1 replaces the rows and later pages are appended, so a reload after an
                    // action asks for page 1.
                    if (page == 1) {
                        adapter.initData(list)
                    } else {
                        adapter.updateData(list)
                    }
                }
                
                // No data changes only the status view, and rows already in the adapter stay.
                override fun noDataSuccess(result: String) {
                    requireView().findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                }
                
                // A server-side failure and an exception both show the error state, whose retry
                // requests pageNum again.
                override fun requestFail(message: String) {
                    requireView().findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }
                
                override fun fail(ex: Exception) {
                    requireView().findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }
                
                override fun loginCallBack() {}
            })
    }
    
    /**
     * Posts the order id to the endpoint for the target state. Callers in this class pass 10 from
     * accept, 15 from finish and 20 from cancel and refuse.
     */
    fun changeOrderState(orderId: String, orderState: Int) {
        val params = HttpParams()
        params.put("id", orderId)
        val url = when (orderState) {
            //接受订单
            10 -> "doctor/orders/accept"
            //完成订单
            15 -> "doctor/orders/complete"
            //关闭订单
            20 -> "doctor/orders/close"
            else -> ""
        }
        AsyncEasyHttp.create(context as Activity).post(url).params(params).loading(LoadingDialog(context))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // After a successful change the list is fetched again from page 1, so the row
                    // shows its new state.
                    pageNum = 1
                    getOrderList(pageNum)
                }
                
                // A no-data reply counts as a failed change and gets the same toast as an
                // exception, with no reload.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("订单状态修改失败，请稍后重试")
                }
                
                override fun fail(ex: Exception) {
                    ToastUtil.showShort("订单状态修改失败，请稍后重试")
                }
                
                override fun loginCallBack() {}
            })
    }
    
    /**
     * Posts only the order id to the delete endpoint. The delete button calls it after its confirm
     * dialog.
     */
    fun deleteOrder(orderId: String) {
        val params = HttpParams()
        params.put("id", orderId)
        AsyncEasyHttp.create(context as Activity).post("doctor/orders/delete").params(params)
            .loading(LoadingDialog(context))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The list is reloaded from page 1 after deleting, because the deleted row is
                    // never removed from the adapter directly.
                    pageNum = 1
                    getOrderList(pageNum)
                }
                
                // Both the no-data reply and an exception end with a toast and leave the list as
                // it was.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("删除订单失败，请稍后重试")
                }
                
                override fun fail(ex: Exception) {
                    ToastUtil.showShort("删除订单失败，请稍后重试")
                }
                
                override fun loginCallBack() {}
            })
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This checks the result code, not the request code, so any screen that finishes with 200
        // causes a reload from page 1.
        if (200 == resultCode) {
            pageNum = 1
            getOrderList(pageNum)
        }
    }
    
    //进入会话
    fun toChat(bean: OrderListModel) {
        // Builds the group chat extras from the order. The member list is stored through a
        // Serializable cast, which needs its runtime type to implement Serializable.
        val bundle = Bundle()
        bundle.putInt("chatType", 2)
        bundle.putString("userId", bean.conversationId)
        bundle.putString("key title", bean.patientName)
        bundle.putString("key order type name", bean.typeName)
        bundle.putSerializable("key group member list", bean.imUserVOList as Serializable)
        bundle.putString("key order id", bean.id.toInt().toString())
        bundle.putString("key patient id", bean.patientInfoId.toInt().toString())
        bundle.putInt("key team type id",  bean.teamTypeId)
        bundle.putString("key team id", bean.teamId.toInt().toString())
        // Both reply and accept on a type 2 order end here, with request code 200.
        startActivityForResult(Intent(context, GroupChatActivity::class.java).putExtras(bundle), 200)
    }
}
