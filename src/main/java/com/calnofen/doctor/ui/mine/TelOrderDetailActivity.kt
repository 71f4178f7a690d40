/*
 * Shows one order's details and lets the user accept, close, complete or delete it, or start a
 * voice call. The order id comes from the launch extras. initView wires the buttons, and initData
 * builds the image adapter and calls getDetail, which posts the id and fills the text, images and
 * button visibility from the reply. changeOrderState and deleteOrder post the same id to other
 * endpoints. A success there sets isChanged, which makes the back arrow and back key return result
 * code 200 to the caller.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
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
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.OrderDetailModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.chat.VoiceCallActivity
import com.calnofen.doctor.util.PriceUtil
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.MyGridView
import com.calnofen.doctor.widget.TitleValueView
import com.zhouyou.http.model.HttpParams

class TelOrderDetailActivity : BaseModelActivity() {
    /**
     * Assigned only inside the extras block of initView, so the launching Intent must carry extras
     * before getDetail and the other requests read it.
     */
    private lateinit var orderId: String

    /**
     * Holds the reply's conversationId and is passed to VoiceCallActivity; it stays empty until a
     * detail loads, and while it is empty the call button does nothing.
     */
    private var username:String=""

    private var nickName:String=""

    private lateinit var adapter: ImagePreviewAdapter
    /**
     * Set after a successful state change or delete, and checked on leaving so the caller receives
     * result code 200 only when the order was altered here.
     */
    private var isChanged = false
    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.about_title_bar))
        intent.extras?.let {
            // If extras exist but lack this key, orderId becomes the empty default and is still
            // sent as the id.
            orderId = it.getString("key order id", "")
        }
        // The loading view stays in this state until getDetail reaches success (GONE) or
        // noDataSuccess/fail (ERROR_DATA).
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<Button>(R.id.cancel_order).setOnClickListener(this)
        findViewById<Button>(R.id.delete_order).setOnClickListener(this)
        findViewById<Button>(R.id.refuse_order).setOnClickListener(this)
        findViewById<Button>(R.id.accept_order).setOnClickListener(this)
        findViewById<Button>(R.id.finish_order).setOnClickListener(this)
        findViewById<Button>(R.id.call_or_video).setOnClickListener(this)
        // The title bar's back arrow follows the same exit rule as the back key in onKeyDown.
        findViewById<BaseTitleBar>(R.id.title_bar).setLeftOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                if (isChanged)
                    setResult(200)
                finish()
            }
        })
    }

    override fun initData() {
        super.initData()
        //图片
        val imgUrls = ArrayList<String>()
        // The adapter starts with an empty list and must exist before getDetail runs, because its
        // success callback refills it through initData.
        adapter = ImagePreviewAdapter(this, imgUrls)
        findViewById<MyGridView>(R.id.picture_recycler).adapter = adapter
        getDetail()
        // Retrying from the error state repeats the same detail request with the same orderId.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener { getDetail() }
    }

    override fun setContentView(): Int {
        return R.layout.activity_tel_order_detail
    }

    /**
     * Cancel and refuse both send state 20 and so reach the same close endpoint; accept sends 10
     * and finish sends 15.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.cancel_order -> {
                changeOrderState(20)
            }
            R.id.delete_order -> {
                deleteOrder()
            }
            R.id.refuse_order -> {
                changeOrderState(20)
            }
            R.id.accept_order -> {
                changeOrderState(10)
            }
            R.id.finish_order -> {
                changeOrderState(15)
            }
            R.id.call_or_video -> {
                if(TextUtils.isEmpty(username)){
                    return
                }
                // The finish button is made visible before the call screen opens, so it is still
                // there when this screen shows again.
                findViewById<Button>(R.id.finish_order).visibility=View.VISIBLE
                val bundle = Bundle()
                bundle.putString("username", username)
                bundle.putString("nickName", nickName)
                bundle.putBoolean("isComingCall", false)
                val intent = Intent(this, VoiceCallActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 200)
            }
        }

    }

    /**
     * Posts the order id and maps the reply onto the screen; it runs at start, on retry, and after
     * each successful state change.
     */
    private fun getDetail() {
        val params = HttpParams()
        params.put("id", orderId)
        AsyncEasyHttp.create(this).post("doctor/orders/details").params(params)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        val baseModel = JsonUtil.toObject(result, OrderDetailModel::class.java)
                        if (baseModel.data.orderQuestionList.isNotEmpty()) {
                            // The question text is built only when exactly four answers arrive.
                            // Answers 0 and 1 are shown as given. An empty answer 2 or 3 becomes
                            // the negative word, and a non-empty one is wrapped, e.g. "aspirin"
                            // becomes "有(aspirin)". The fifth entry uses data.content. With any
                            // other count, the text view is left as it was.
                            if (4 == baseModel.data.orderQuestionList.size) {
                                var describe = "1、本次患病多久了？\n   ${baseModel.data.orderQuestionList[0].answer}"
                                describe += "\n2、咨询的疾病名称或症状？\n   ${baseModel.data.orderQuestionList[1].answer}"
                                describe += "\n3、当前是否有正在使用的药物？\n   "
                                describe += if (TextUtils.isEmpty(baseModel.data.orderQuestionList[2].answer)) "没有"
                                else "有(${baseModel.data.orderQuestionList[2].answer})"
                                describe += "\n4、有无重大患病记录？\n   "
                                describe += if (TextUtils.isEmpty(baseModel.data.orderQuestionList[3].answer)) "无"
                                else "有(${baseModel.data.orderQuestionList[3].answer})"
                                describe += "\n5、请尽可能详细的描述病情？\n   ${baseModel.data.content}"
                                findViewById<TextView>(R.id.patient_question_describe).text = describe
                            }
                        }

                        adapter.initData(baseModel.data.imgUrlList)
                        findViewById<TitleValueView>(R.id.order_type).setValueText(baseModel.data.typeName)
                        findViewById<TitleValueView>(R.id.order_price).setValueText(PriceUtil().getPrice(baseModel.data.price,100))
                        findViewById<TitleValueView>(R.id.tel_time).setValueText(baseModel.data.intentionTime)
                        // conversationId is kept as the call target, and patientName is kept as
                        // the nickname shown to the call screen.
                        username =baseModel.data.conversationId
                        nickName =baseModel.data.patientName
                        // Every branch sets all six buttons, so a reload after a state change
                        // fully replaces the previous set. State 5 shows only refuse and accept,
                        // and state 10 shows finish, call and cancel. Any other state shows only
                        // delete.
                        when (baseModel.data.isState) {
                            5 -> {
                                findViewById<Button>(R.id.finish_order).visibility = View.GONE
                                findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                                findViewById<Button>(R.id.refuse_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.accept_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.delete_order).visibility = View.GONE
                                findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                            }
                            10 -> {
                                findViewById<Button>(R.id.finish_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                                findViewById<Button>(R.id.accept_order).visibility = View.GONE
                                findViewById<Button>(R.id.delete_order).visibility = View.GONE
                                findViewById<Button>(R.id.call_or_video).visibility = View.VISIBLE
                                findViewById<Button>(R.id.cancel_order).visibility = View.VISIBLE
                            }

                            else -> {
                                findViewById<Button>(R.id.finish_order).visibility = View.GONE
                                findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                                findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                                findViewById<Button>(R.id.accept_order).visibility = View.GONE
                                findViewById<Button>(R.id.delete_order).visibility = View.VISIBLE
                                findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                            }
                        }
                    }

                    // An empty detail reply is handled like a failure and shows the same ERROR_DATA state.
                    override fun noDataSuccess(result: String) {
                        // Together with fail, this leaves the loading view offering the retry
                        // listener set in initData.
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)

                    }

                    override fun loginCallBack() {
                    }

                    // A network failure also shows ERROR_DATA, from which the reload listener can
                    // retry.
                    override fun fail(ex: Exception) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    }

                })
    }


    /**
     * Maps the codes sent by onMultiClick to endpoints: 10 accept, 15 complete, 20 close.
     */
    private fun changeOrderState(state: Int) {
        val url = when (state) {
            10 -> "doctor/orders/accept"
            15 -> "doctor/orders/complete"
            20 -> "doctor/orders/close"
            else -> ""
        }
        val params = HttpParams()
        params.put("id", orderId)
        // A LoadingDialog is passed with the request here, unlike the detail request.
        AsyncEasyHttp.create(this).post(url).params(params).loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    // The detail is fetched again, so the buttons switch to the set for the
                    // order's new state.
                    override fun success(result: String) {
                        getDetail()
                        isChanged = true
                    }

                    // A reply without data is read as a BaseModel, and its message is shown. The
                    // detail is not reloaded and isChanged stays as it was.
                    override fun noDataSuccess(result: String) {
                        val baseModel = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(baseModel.message)
                    }

                    override fun loginCallBack() {
                    }

                    override fun fail(ex: Exception) {
                        // On failure only a network-error toast appears, and the screen keeps its
                        // current state.
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                })
    }

    /**
     * Posts the order id to the delete endpoint with a LoadingDialog, and finishes the screen only
     * when the delete succeeds.
     */
    private fun deleteOrder() {
        val params = HttpParams()
        params.put("id", orderId)
        AsyncEasyHttp.create(this).post("doctor/orders/delete").params(params).loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun loginCallBack() {

                    }

                    // A deleted order cannot be shown again, so the screen reports 200 and closes
                    // at once instead of reloading.
                    override fun success(result: String) {
                        isChanged = true
                        setResult(200)
                        finish()
                    }

                    override fun noDataSuccess(result: String) {
                        // As in changeOrderState, the server's message is shown and the screen
                        // stays open.
                        val baseModel = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(baseModel.message)
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("删除订单失败，请稍后重试")
                    }

                })
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key finishes the screen itself so a changed order reports 200, and returning
        // false leaves the event unconsumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChanged)
                setResult(200)
            finish()
        }
        return false
    }

}
