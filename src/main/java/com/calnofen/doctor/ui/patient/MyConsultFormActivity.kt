/*
 * Shows the doctor a list of questionnaires from the server and, when one is tapped, sends it to
 * the current chat as an IM message. Tapping a row calls getInvestUrl, which asks the server for a
 * fill-in link for this order. If that succeeds, sendInvest posts the message and then closes the
 * screen with result 200. initView fills fromUser, conversationId, orderId, isGroup and userIds
 * from the cache and intent extras, and sendInvest reads them when it builds the message.
 */
package com.calnofen.doctor.ui.patient

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ACache
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.params.IMConsultFormParams
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.QuestionInvestDetail
import com.calnofen.doctor.model.QuestionListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_my_consult_form.*

class MyConsultFormActivity : BaseModelActivity() {

    // Set to true when a list request starts, and set back to false in each of that request's
    // callbacks.
    private var isLoading = true
    // The cached IM account under "im account". It becomes both the message sender and the fromId
    // in the extension data.
    private var fromUser = ""//from
    private var conversationId = ""//to
    private var orderId = ""
    private var isGroup = false
    private var userIds = ""
    // Created in initData before its first questionList call, because the success callback of
    // questionList writes into it.
    private lateinit var adapter: BaseRecyclerAdapter<QuestionListModel.DataBean>

    override fun setContentView(): Int = R.layout.activity_my_consult_form

    override fun initView() {
        super.initView()

        loading_view.setStatue(BaseNetView.LOADING)
        isLoading = true
        // Retry from the error states runs the same list request again.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                isLoading = true
                questionList()
            }
        })


        fromUser = ACache.get(MyApplication.context).getAsString("im account")

        intent.extras?.let {
            // Calling toString on a missing extra gives the text "null" rather than an empty
            // string, and that text is then sent with the message.
            conversationId = it.getString("userId").toString()//to
            orderId = it.getString("key order id").toString()
            // chat type 2 is a group chat
            isGroup = it.getInt("chatType") == 2
            userIds = it.getString("key user ids").toString()
        }

    }

    override fun initData() {
        super.initData()

        // Starts empty, and a successful list response replaces its contents through
        // adapter.initData.
        val data = ArrayList<QuestionListModel.DataBean>()
        form_recycler.layoutManager = LinearLayoutManager(baseContext)
        adapter = object : BaseRecyclerAdapter<QuestionListModel.DataBean>(
            baseContext, data, R.layout.item_trip_form
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                item: QuestionListModel.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.item_tips_title_txt,item.name)
            }

        }
        form_recycler.adapter = adapter
        // Issued only after the adapter exists, so the success callback can fill it.
        questionList()

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<QuestionListModel.DataBean> {
            override fun onItemClick(
                recyclerView: RecyclerView,
                itemView: View,
                bean: QuestionListModel.DataBean,
                position: Int
            ) {
                // The name is passed along because it becomes the visible text of the chat
                // message.
                getInvestUrl(bean.id.toString(), bean.name)
            }
        })

    }

    /**
     * 问卷调查列表
     */
    private fun questionList() {
        AsyncEasyHttp.create(this)
            .post("questionnaires/doctor/list")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Hides the loading view and replaces the list rows with model.data.
                    isLoading = false
                    loading_view.setStatue(BaseNetView.GONE)
                    val model = JsonUtil.toObject<QuestionListModel>(result, QuestionListModel::class.java)
                    adapter.initData(model.data)
                }

                // The server answered but had no rows, so the empty-data state is shown and retry
                // stays available.
                override fun noDataSuccess(result: String) {
                    isLoading = false
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    isLoading = false
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                // Only clears the flag, so the loading view stays in its LOADING state.
                override fun loginCallBack() {
                    isLoading = false
                }
            })
    }

    /**
     * 获取问卷详情Url
     */
    private fun getInvestUrl(questionnaireId: String, name: String) {
        val params = HttpParams()
        // The link is requested for this order and questionnaire pair.
        params.put("orderId", orderId)
        params.put("questionnaireId", questionnaireId)
        AsyncEasyHttp.create(this)
            .loading(LoadingDialog(this))
            .post("questionnaires/write/link")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    val detail = JsonUtil.toObject(result, QuestionInvestDetail::class.java)

                    // Sending happens only after the link arrives, and detail.data becomes the
                    // message url.
                    sendInvest(questionnaireId, name, detail.data)
                }

                // The server's own message is shown to the doctor.
                override fun noDataSuccess(result: String) {
                    val model = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(model.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {
                }
            })
    }

    /**
     * 发送问卷调查问题
     */
    private fun sendInvest(questionnaireId: String, name: String, link: String) {
        // The visible text wraps the questionnaire name; a name of Sleep gives 【点击填写问卷：Sleep】.
        val params = IMConsultFormParams()
        params.msg = "【点击填写问卷：$name】"
        params.fromUser = fromUser
        params.toUser = conversationId
        params.type = "txt"

        val bean = IMConsultFormParams.DataBean()
        // Picks the IM target type and the matching flag together; chatType 2 gives "chatgroups"
        // with "1", and any other value gives "users" with "0".
        if (isGroup) {
            params.targetType = "chatgroups"
            bean.isGroup = "1"
        } else {
            params.targetType = "users"
            bean.isGroup = "0"
        }
        bean.isQuestionnaire = "1"
        bean.questionnaireId = questionnaireId
        bean.orderId = orderId
        bean.conversationId = conversationId
        bean.fromId = fromUser
        bean.fromType = "1"
        bean.userIds = userIds
        bean.time = TimeUtil.getCurrentDay2()
        bean.url = link
        // The bean is serialised to JSON in ext, so the questionnaire id, order, link and group
        // flag travel with the message text.
        params.ext = Gson().toJson(bean)
        AsyncEasyHttp.create(this)
            .requestBody(params)
            .loading(LoadingDialog(this))
            .post("questionnaires/record/sendEasemobMsg")
            .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Result code 200 tells the calling screen the questionnaire was sent, before
                    // this screen closes.
                    setResult(200)
                    finish()
                    ToastUtil.showShort("发送成功")
                }

                // Any reply without data is treated as not sent, and the server's message is
                // shown.
                override fun noDataSuccess(result: String) {
                    val model = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(model.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {
                }
            })
    }

}
