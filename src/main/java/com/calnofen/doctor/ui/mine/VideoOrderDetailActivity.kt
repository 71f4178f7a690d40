/*
 * Shows one video-consultation order, loaded by the id passed in the intent, and lets the doctor
 * accept, refuse, cancel, complete or delete it, or start a video call. initView reads the id and
 * wires the buttons. initData creates the image adapter and calls getDetail, which fills the views
 * and shows only the buttons that fit the order's state. changeOrderState re-runs getDetail after
 * a success so the buttons match the new state. Every successful change sets isChanged, which the
 * title-bar back button and the back key turn into result code 200 on exit.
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
import com.calnofen.doctor.ui.chat.VideoCallActivity
import com.calnofen.doctor.util.PriceUtil
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.MyGridView
import com.calnofen.doctor.widget.TitleValueView
import com.zhouyou.http.model.HttpParams

class VideoOrderDetailActivity : BaseModelActivity() {

    private lateinit var adapter: ImagePreviewAdapter
    /**
     * Assigned only when the intent carries extras (empty string if the key is absent); getDetail,
     * changeOrderState and deleteOrder all read it, so the activity must be started with extras or
     * the first read throws.
     */
    private lateinit var orderId: String
    /**
     * Set true after any successful state change or deletion; read when leaving to decide whether
     * to report result 200.
     */
    private var isChanged = false
    /**
     * Holds the order's conversationId, sent as "username" to VideoCallActivity; stays empty until
     * getDetail succeeds, and while empty the call button does nothing.
     */
    private var username = ""
    private var nickName = ""

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.about_title_bar))
        val extras = intent.extras
        if (extras != null) {
            orderId = extras.getString("key order id", "")
        }
        // Stays in the loading state until getDetail switches it to GONE or ERROR_DATA.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        // All six buttons send clicks to this activity; they are told apart by id in onMultiClick.
        findViewById<Button>(R.id.cancel_order).setOnClickListener(this)
        findViewById<Button>(R.id.delete_order).setOnClickListener(this)
        findViewById<Button>(R.id.refuse_order).setOnClickListener(this)
        findViewById<Button>(R.id.accept_order).setOnClickListener(this)
        findViewById<Button>(R.id.finish_order).setOnClickListener(this)
        findViewById<Button>(R.id.call_or_video).setOnClickListener(this)
        findViewById<BaseTitleBar>(R.id.title_bar).setLeftOnClickListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Same exit rule as onKeyDown: report 200 only when something changed, otherwise
                // finish with no explicit result.
                if (isChanged)
                    setResult(200)
                finish()
            }
        })
    }

    override fun initData() {
        super.initData()
        // Starts empty and must exist before getDetail runs, because the success callback fills it
        // with the order's image URLs.
        adapter = ImagePreviewAdapter(this, arrayListOf())
        findViewById<MyGridView>(R.id.picture_recycler).adapter = adapter
        getDetail()
        // Tapping retry on the error view sends the same detail request again.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object :
            BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getDetail()
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.delete_order -> {
                //删除订单
                deleteOrder()
            }
            // Cancel and refuse both post to the close endpoint (state 20); they differ only in
            // which order state shows them (10 and 5 respectively).
            R.id.cancel_order -> {
                //取消订单
                changeOrderState(20)
            }
            R.id.refuse_order -> {
                //拒绝订单
                changeOrderState(20)
            }
            R.id.accept_order -> {
                //接受订单
                changeOrderState(10)
            }
            R.id.finish_order -> {
                //完成订单
                changeOrderState(15)
            }
            R.id.call_or_video -> {
                //视频问诊
                if (TextUtils.isEmpty(username)) return
                // Makes sure the finish button is showing when the doctor comes back from the
                // call, whatever its visibility was before.
                findViewById<Button>(R.id.finish_order).visibility = View.VISIBLE
                val bundle = Bundle()
                bundle.putString("username", username)
                bundle.putString("nickName", nickName)
                bundle.putBoolean("isComingCall", false)
                val intent = Intent(this, VideoCallActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 200)
            }
        }
    }

    /**
     * Posts the order id to the details endpoint. On success it parses an OrderDetailModel, fills
     * the text and image views, stores the call identifiers and picks the buttons from isState. An
     * empty result or a failure puts the loading view into its error state, which offers a reload.
     */
    private fun getDetail() {
        val params = HttpParams()
        params.put("id", orderId)
        AsyncEasyHttp.create(this).post("doctor/orders/details")
            .params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val model = JsonUtil.toObject(result, OrderDetailModel::class.java)
                    //问诊内容
                    val orderQuestionList = model.data.orderQuestionList
                    // The questionnaire text is built only when there are exactly four answers;
                    // any other count leaves the view's text unchanged. Answers 0 and 1 are
                    // inserted as they are, and answers 2 and 3 become "没有"/"无" when empty or
                    // "有(answer)" otherwise. For example, an answer 2 of "aspirin" gives
                    // "有(aspirin)". The fifth item comes from content.
                    if (orderQuestionList.isNotEmpty() && 4 == model.data.orderQuestionList.size) {
                        var describe = "1、本次患病多久了？\n   " + model.data.orderQuestionList[0].answer
                        describe += "\n2、咨询的疾病名称或症状？\n   " + model.data.orderQuestionList[1].answer
                        describe += "\n3、当前是否有正在使用的药物？\n   "
                        describe += if (TextUtils.isEmpty(model.data.orderQuestionList[2].answer)) {
                            "没有"
                        } else {
                            "有(" + model.data.orderQuestionList[2].answer + ")"
                        }
                        describe += "\n4、有无重大患病记录？\n   "
                        describe += if (TextUtils.isEmpty(model.data.orderQuestionList[3].answer)) {
                            "无"
                        } else {
                            "有(" + model.data.orderQuestionList[3].answer + ")"
                        }
                        describe += ("\n5、请尽可能详细的描述病情？\n   " + model.data.content)
                        findViewById<TextView>(R.id.patient_question_describe).text = describe
                    }
                    //图片
                    adapter.initData(model.data.imgUrlList)
                    //订单类型
                    findViewById<TitleValueView>(R.id.order_type).setValueText(model.data.typeName)
                    //价格
                    findViewById<TitleValueView>(R.id.order_price).setValueText(
                        PriceUtil().getPrice(
                            model.data.price,
                            100
                        )
                    )
                    //时间
                    findViewById<TitleValueView>(R.id.tel_time).setValueText(model.data.intentionTime)
                    //视频
                    username = model.data.conversationId
                    nickName = model.data.patientName
                    //按订单状态显示按钮
                    when (model.data.isState) {
                        5 -> {
                            //等待确认,显示拒绝和确认
                            findViewById<Button>(R.id.finish_order).visibility = View.GONE
                            findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                            findViewById<Button>(R.id.refuse_order).visibility = View.VISIBLE
                            findViewById<Button>(R.id.accept_order).visibility = View.VISIBLE
                            findViewById<Button>(R.id.delete_order).visibility = View.GONE
                            findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                        }
                        10 -> {
                            //待问诊,显示完成问诊、视频和取消
                            findViewById<Button>(R.id.finish_order).visibility = View.VISIBLE
                            findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                            findViewById<Button>(R.id.accept_order).visibility = View.GONE
                            findViewById<Button>(R.id.delete_order).visibility = View.GONE
                            findViewById<Button>(R.id.call_or_video).visibility = View.VISIBLE
                            findViewById<Button>(R.id.cancel_order).visibility = View.VISIBLE
                        }
                        15 -> {
                            //已问诊
                            findViewById<Button>(R.id.finish_order).visibility = View.GONE
                            findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                            findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                            findViewById<Button>(R.id.accept_order).visibility = View.GONE
                            findViewById<Button>(R.id.delete_order).visibility = View.VISIBLE
                            findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                        }
                        else -> {
                            //其他状态只显示删除
                            findViewById<Button>(R.id.finish_order).visibility = View.GONE
                            findViewById<Button>(R.id.cancel_order).visibility = View.GONE
                            findViewById<Button>(R.id.refuse_order).visibility = View.GONE
                            findViewById<Button>(R.id.accept_order).visibility = View.GONE
                            findViewById<Button>(R.id.delete_order).visibility = View.VISIBLE
                            findViewById<Button>(R.id.call_or_video).visibility = View.GONE
                        }
                    }
                }

                // An empty result is treated like a failure, so the user can reload.
                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * Maps 10 to accept, 15 to complete and 20 to close. Any other value gives an empty URL, but
     * every caller passes only 10, 15 or 20. On success the activity stays open and refetches the
     * detail, which redraws the buttons for the new state.
     */
    private fun changeOrderState(state: Int) {
        val url = when (state) {
            //接受
            10 -> "doctor/orders/accept"
            //完成
            15 -> "doctor/orders/complete"
            //关闭
            20 -> "doctor/orders/close"
            else -> {
                ""
            }
        }
        val params = HttpParams()
        params.put("id", orderId)
        // A LoadingDialog is attached while the request runs.
        AsyncEasyHttp.create(this).post(url).params(params).loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                // The refetch is started before the flag is set; isChanged is read only on exit,
                // so the order does not matter here.
                override fun success(result: String) {
                    getDetail()
                    isChanged = true
                }

                override fun noDataSuccess(result: String) {
                    // When there is no data, the server's message is parsed from the result and
                    // shown to the user.
                    val model = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(model.message)
                }

                override fun fail(ex: Exception) {
                    // Network failures show a fixed retry message and leave the screen unchanged.
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * Posts the order id to the delete endpoint. On success it reports 200 and closes straight
     * away instead of refetching.
     */
    private fun deleteOrder() {
        val params = HttpParams()
        params.put("id", orderId)
        AsyncEasyHttp.create(this).post("doctor/orders/delete").params(params)
            .loading(LoadingDialog(this)).execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    isChanged = true
                    setResult(200)
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    // When there is no data, the server's message is shown and the screen stays
                    // open.
                    val model = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(model.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("删除订单失败，请稍后重试")
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * Any back-key press finishes the activity, reporting 200 only if something changed. Every
     * key, back or not, returns false without calling super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isChanged)
                setResult(200)
            finish()
        }
        return false
    }

    /**
     * Supplies the layout resource that the base class inflates.
     */
    override fun setContentView(): Int {
        return R.layout.activity_video_order_detail
    }

}
