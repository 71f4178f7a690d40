/*
 * Shows one picture-and-text consultation order and lets the doctor act on it. The order id comes
 * from the launching intent, and getDetail fetches the order, fills the views and picks the
 * visible buttons from the order's state. Button clicks go through onMultiClick to accept, close
 * or delete the order, or to open the chat or chat-record screen. isChanged records any successful
 * change, and both the title-bar back and the hardware back key then return result code 200 to the
 * caller. loadSuccess controls whether the chat actions may read bean.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.ImagePreviewAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.OrderDetailModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.chat.ChatRecordActivity
import com.calnofen.doctor.ui.chat.GroupChatActivity
import com.calnofen.doctor.util.PriceUtil
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.MyGridView
import com.calnofen.doctor.widget.TitleValueView
import com.zhouyou.http.model.HttpParams
import java.io.Serializable

class PicOrderDetailActivity : BaseModelActivity() {
    /**
     * Becomes true only after a successful state change or delete, and is read on exit to decide
     * whether setResult(200) is called.
     */
    private var isChanged: Boolean = false
    /**
     * Must be set before initData calls getDetail, and it is assigned only when the launching
     * intent has extras; every request sends it as the "id" parameter.
     */
    private lateinit var id: String
    private lateinit var adapter: ImagePreviewAdapter
    /**
     * Holds the last successfully loaded order; it is lateinit, so it is read only behind the
     * loadSuccess check.
     */
    private lateinit var bean: OrderDetailModel.DataBean
    /**
     * True only while the latest detail request succeeded; noDataSuccess and fail reset it, so the
     * record and chat buttons do nothing after a failed reload.
     */
    private var loadSuccess = false

    override fun setContentView(): Int {
        return R.layout.activity_pic_order_detail
    }

    override fun initView() {
        super.initView()

        StatusBarUtil.setFakeBar(this, findViewById<View>(R.id.about_title_bar))

        // 订单id
        intent.extras?.let {
            // If extras exist but the key is missing, the id falls back to an empty string rather
            // than staying uninitialised.
            id = it.getString("key order id", "")
        }
        // 动态控件变化
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        // All six action buttons use this activity as their listener, and the handling is done by
        // the when block in onMultiClick.
        findViewById<Button>(R.id.cancel_order).setOnClickListener(this)
        findViewById<Button>(R.id.delete_order).setOnClickListener(this)
        findViewById<Button>(R.id.refuse_order).setOnClickListener(this)
        findViewById<Button>(R.id.accept_order).setOnClickListener(this)
        findViewById<Button>(R.id.view_record).setOnClickListener(this)
        findViewById<Button>(R.id.reply_patient).setOnClickListener(this)

        findViewById<BaseTitleBar>(R.id.title_bar).setLeftOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Without a change the caller gets no explicit result code, so it can skip
                // refreshing its list.
                if (isChanged) {
                    setResult(200)
                }
                finish()
            }
        })

    }

    override fun initData() {
        super.initData()
        // The adapter starts empty so that getDetail's success callback can fill it through
        // initData without replacing the grid's adapter.
        adapter = ImagePreviewAdapter(this, ArrayList())
        findViewById<MyGridView>(R.id.picture_recycler).adapter = adapter
        // This is the first load; later loads come from the reload listener below or after a
        // successful state change.
        getDetail()

        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getDetail()
            }

        })
    }

    /**
     * Both cancel and refuse pass 20, which changeOrderState maps to the close endpoint; accept
     * passes 10, which maps to the accept endpoint.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.cancel_order -> {
                // 结束订单
                changeOrderState(20)
            }
            R.id.delete_order -> {
                // 删除订单
                deleteOrder()
            }
            R.id.refuse_order -> {
                // 拒绝订单
                changeOrderState(20)
            }
            R.id.accept_order -> {
                // 接受订单
                changeOrderState(10)
            }
            R.id.view_record -> {
                // 查看聊天记录
                if (!loadSuccess) {
                    return
                }
                val bundle = Bundle()
                bundle.putString("key order id", bean.id.toString())
                bundle.putString("key order type name", bean.typeName)
                val intent = Intent(this@PicOrderDetailActivity, ChatRecordActivity::class.java)
                intent.putExtras(bundle)
                // This activity does not check the returned result here; the call only opens the
                // record screen with the order id and type name.
                startActivityForResult(intent, 200)
            }
            R.id.reply_patient -> {
                // 回复患者
                toChat()
            }
            else -> {
            }
        }
    }

    /**
     * Posts the order id to the details endpoint; on success it parses the JSON into
     * OrderDetailModel, stores the data in bean, writes the question, images, type, price and
     * cycle, and then sets the button visibility from isState.
     */
    private fun getDetail() {
        val map = HttpParams()
        map.put("id", id)
        AsyncEasyHttp.create(this)
                .post("doctor/orders/details")
                .params(map)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {

                    override fun success(result: String) {
                        // This flag is set before parsing, so a parse exception later in this
                        // method would still leave it true.
                        loadSuccess = true
                        // Failures set ERROR_DATA, whose reload listener calls getDetail again.
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        val model = JsonUtil.toObject(result, OrderDetailModel::class.java)
                        // bean is kept so that view_record and toChat can read the id,
                        // conversation and team fields later.
                        bean = model.data

                        // 刷新患者问题
                        findViewById<TextView>(R.id.patient_question).text = model.data.content

                        // 刷新图片
                        adapter.initData(model.data.imgUrlList)

                        // 门诊类型
                        findViewById<TitleValueView>(R.id.order_type).setValueText(model.data.typeName)

                        // 咨询费用
                        findViewById<TitleValueView>(R.id.order_price).setValueText(PriceUtil().getPrice(model.data.price, 100))

                        // 图文咨询服务周期
                        findViewById<TitleValueView>(R.id.order_cycle).setValueText(model.data.cycle.toString() + "天")

                        // 刷新按钮
                        when (model.data.isState) {
                            // Every branch sets all six buttons explicitly, so a refresh after
                            // accept or close fully replaces the earlier layout; state 5 shows
                            // only refuse and accept.
                            5 -> {
                                findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                                findViewById<Button>(R.id.reply_patient).visibility = View.GONE
                                findViewById<Button>(R.id.refuse_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.accept_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.delete_order).visibility = View.GONE
                                findViewById<Button>(R.id.view_record).visibility = View.GONE
                            }
                            // For state 10, cancel and reply are shown, and all other buttons are
                            // hidden.
                            10 -> {
                                findViewById<Button>(R.id.cancel_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.reply_patient).visibility = View.VISIBLE
                                findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                                findViewById<Button>(R.id.accept_order).visibility = View.GONE
                                findViewById<Button>(R.id.delete_order).visibility = View.GONE
                                findViewById<Button>(R.id.view_record).visibility = View.GONE
                            }
                            // State 15 shows delete and view record, which is the same set the
                            // else branch uses for any other value.
                            15 -> {
                                findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                                findViewById<Button>(R.id.reply_patient).visibility = View.GONE
                                findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                                findViewById<Button>(R.id.accept_order).visibility = View.GONE
                                findViewById<Button>(R.id.delete_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.view_record).visibility = View.VISIBLE
                            }
                            else -> {
                                findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                                findViewById<Button>(R.id.reply_patient).visibility = View.GONE
                                findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                                findViewById<Button>(R.id.accept_order).visibility = View.GONE
                                findViewById<Button>(R.id.delete_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.view_record).visibility = View.VISIBLE
                            }
                        }

                    }

                    // An empty-data response is treated like a failure, so the error view with its
                    // reload action is shown.
                    override fun noDataSuccess(result: String) {
                        loadSuccess = false
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(ex: Exception) {
                        loadSuccess = false
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun loginCallBack() {}
                })
    }

    /**
     * Maps the action code to an endpoint path and posts the order id with a loading dialog
     * attached. For example, the accept button passes 10, which sends a POST to
     * doctor/orders/accept. On success, the detail is reloaded so the buttons match the new state.
     */
    private fun changeOrderState(actionType: Int) {
        val url: String
        when (actionType) {
            10 -> url = "doctor/orders/accept"
            20 -> url = "doctor/orders/close"
            else -> {
                url = ""
            }
        }
        val map = HttpParams()
        map.put("id", id)
        AsyncEasyHttp.create(this)
                .post(url)
                .params(map)
                .loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // Reloading rather than editing views locally lets the server's new
                        // isState decide which buttons appear.
                        getDetail()
                        isChanged = true
                    }

                    override fun noDataSuccess(result: String) {
                        // On failure isChanged stays as it was and the detail is not reloaded, so
                        // the screen keeps the old state.
                        ToastUtil.showShort("订单状态修改失败，请稍后重试")
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("订单状态修改失败，请稍后重试")
                    }

                    override fun loginCallBack() {}
                })
    }

    /**
     * Posts the order id to the delete endpoint. On success it returns 200 at once and closes,
     * since there is no longer an order to show.
     */
    private fun deleteOrder() {
        val map = HttpParams()
        map.put("id", id)
        AsyncEasyHttp.create(this)
                .post("doctor/orders/delete")
                .params(map)
                .loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        isChanged = true
                        setResult(200)
                        finish()
                    }

                    override fun noDataSuccess(result: String) {
                        ToastUtil.showShort("删除订单失败，请稍后重试")
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("删除订单失败，请稍后重试")
                    }

                    override fun loginCallBack() {}
                })
    }

    /**
     * Back does the same as the title-bar back button, returning 200 only if isChanged. The method
     * returns false for every key, and keys other than back are not handled here.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChanged) {
                setResult(200)
            }
            finish()
        }
        return false
    }

    /**
     * Opens the group chat for this order with the conversation id, patient name, member list and
     * the order, patient and team ids from bean, but only after a successful load.
     */
    private fun toChat() {
        if (!loadSuccess) {
            return
        }
        val bundle = Bundle()
        bundle.putInt("chatType", 2)
        bundle.putString("userId", bean.conversationId)
        bundle.putString("key title", bean.patientName)
        bundle.putString("key order type name", bean.typeName)
        // The member list is cast to Serializable so it can be put into the bundle; the cast
        // throws if the runtime list type is not Serializable.
        bundle.putSerializable("key group member list", bean.imUserVOList as Serializable)

        bundle.putString("key order id", bean.id.toString())
        bundle.putString("key patient id", bean.patientInfoId)
        bundle.putInt("key team type id", bean.teamTypeId)
        bundle.putString("key team id", bean.teamId)

        val intent = Intent(this@PicOrderDetailActivity, GroupChatActivity::class.java)
        intent.putExtras(bundle)
        startActivityForResult(intent, 200)
    }

}
