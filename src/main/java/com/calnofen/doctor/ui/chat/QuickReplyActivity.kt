/*
 * Shows the doctor's quick-reply templates and lets a tap send one as a chat message into the
 * conversation named by the launching intent's extras. initView reads the sender account and the
 * conversation extras, and initData wires the swipe menu, the adapter and the first getList call.
 * The list, its reload and the delete each call a server endpoint through AsyncEasyHttp with a
 * LoadingDialog. The shared list backs the adapter and is read by adapter position in the
 * swipe-menu and delete handlers. A result of 200 from the add screen triggers getList again.
 */
package com.calnofen.doctor.ui.chat

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ACache
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.params.IMConsultFormParams
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.QuickReply
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zhouyou.http.model.HttpParams

class QuickReplyActivity : BaseModelActivity() {
    override fun setContentView(): Int {
        return R.layout.activity_quick_reply_list
    }

    /**
     * @list 数据
     * @isLoading 是否正在加载
     */
    private lateinit var adapter: BaseRecyclerAdapter<QuickReply.DataBean>
    /**
     * Backing list handed to the adapter; the swipe creator and delete handlers index it by
     * adapter position, so it must stay aligned with the rows shown.
     */
    private var list = mutableListOf<QuickReply.DataBean>()
    /**
     * Cleared only by getList's login callback.
     */
    private var isLoading = true
    /**
     * 发送方  医生的IM账号
     */
    private var fromUser: String = ""

    /**
     * 会话带来的参数
     */
    private var conversationId = ""
    /**
     * These three values come from the launching intent and are copied into the ext payload of
     * every reply sent.
     */
    private var orderId = ""
    private var isGroup = false
    private var userIds = ""

    override fun initView() {
        super.initView()
        findViewById<BaseNetView>(R.id.loading_view)
            .setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
                override fun reLoadData() {
                    getList()
                }
            })
        // The doctor's IM account, read from ACache under the key "im account", becomes the sender
        // of each reply.
        fromUser = ACache.get(MyApplication.context).getAsString("im account")
        val bundle = intent.extras
        if (bundle != null) {
            // Calling toString on a nullable String turns a missing key into the text "null", not
            // an empty string; the same holds for the next lines.
            conversationId = bundle.getString("userId").toString()
            orderId = bundle.getString("key order id").toString()
            // Only chatType 2 counts as a group; any other value, including an absent key read as
            // 0, means a one-to-one chat.
            isGroup = 2 == bundle.getInt("chatType")
            userIds = bundle.getString("key user ids").toString()
        }
        findViewById<TextView>(R.id.add_quick_reply)
            .setOnClickListener(this)
    }
    override fun initData() {
        super.initData()
        //设置菜单创建器。
        findViewById<SwipeRecyclerView>(R.id.recycler).setSwipeMenuCreator(mSwipeMenuCreator)
        //设置菜单Item点击监听。
        findViewById<SwipeRecyclerView>(R.id.recycler).setOnItemMenuClickListener(mItemMenuClickListener)
        // Menu creator and listener are attached before the adapter, and getList runs only after
        // the adapter field is assigned, because its success callback calls adapter.initData.
        findViewById<SwipeRecyclerView>(R.id.recycler).layoutManager = LinearLayoutManager(baseContext)
        /**
         * 设置适配器
         */
        adapter = object : BaseRecyclerAdapter<QuickReply.DataBean>(baseContext, list, R.layout.item_quick_reply) {
            override fun convert(
                holder: BaseRecyclerHolder?,
                item: QuickReply.DataBean?,
                position: Int,
                isScrolling: Boolean
            ) {
                holder?.setText(R.id.tv_content, item?.content)
            }
        }
        findViewById<SwipeRecyclerView>(R.id.recycler).adapter = adapter
        getList()
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<QuickReply.DataBean> {
            override fun onItemClick(parent: RecyclerView?, itemView: View?, item: QuickReply.DataBean?, position: Int) {
                // A tap sends that row's text straight into the conversation.
                sendReply(item?.content)
            }

        })
    }

    /**
     * Three outcomes map to loading-view states: data hides the overlay and shows the add button,
     * an empty result shows ERROR_DATA, and a failure shows ERROR_NETWORK; both error states hide
     * the add button. The overlay's reload button calls this method again.
     */
    private fun getList() {
        AsyncEasyHttp.create(this)
            .post("doctor/quick/replies/getList")
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The add button is shown only in the data case.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    findViewById<TextView>(R.id.add_quick_reply).visibility = View.VISIBLE
                    // The response is parsed as QuickReply, and its data list goes to the adapter.
                    val model = JsonUtil.toObject(result, QuickReply::class.java)
                    adapter.initData(model.data)
                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    findViewById<TextView>(R.id.add_quick_reply).visibility = View.GONE
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    findViewById<TextView>(R.id.add_quick_reply).visibility = View.GONE
                }

                override fun loginCallBack() {
                    isLoading = false
                }

            })
    }
    /**
     * 发送快捷回复
     */
    private fun sendReply(content: String?) {
        // Builds a txt message from the doctor account to conversationId, with target type
        // chatgroups or users chosen by isGroup.
        val params = IMConsultFormParams()
        // A null content throws NullPointerException here, before any request is made.
        params.setMsg(content!!)
        params.setFromUser(fromUser)
        params.setToUser(conversationId)
        params.setType("txt")
        if (isGroup) {
            params.setTargetType("chatgroups")
        } else {
            params.setTargetType("users")
        }
        val dataBean = IMConsultFormParams.DataBean()
        // The ext payload's group flag is the string "1" for a group and "0" otherwise.
        if (isGroup) {
            params.setTargetType("chatgroups")
            dataBean.setIsGroup("1")
        } else {
            params.setTargetType("users")
            dataBean.setIsGroup("0")
        }
        dataBean.setOrderId(orderId)
        dataBean.setConversationId(conversationId)
        dataBean.setFromId(fromUser)
        // The ext records the sender type as "1" and the time from TimeUtil.getCurrentDay2.
        dataBean.setFromType("1")
        dataBean.setUserIds(userIds)
        dataBean.time = TimeUtil.getCurrentDay2()
        // The ext goes out as a single JSON string built by Gson from dataBean.
        params.setExt(Gson().toJson(dataBean))
        AsyncEasyHttp.create(this)
            .requestBody(params)
            .loading(LoadingDialog(this))
            .post("questionnaires/record/sendEasemobMsg")
            .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Result code 200 tells the caller the message was sent before this screen
                    // closes.
                    setResult(200)
                    finish()
                    ToastUtil.showShort("发送成功")
                }

                override fun noDataSuccess(result: String) {
                    // When the server answers without data, its BaseModel message is shown as the
                    // reason.
                    val model = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(model.message)
                }

                override fun loginCallBack() {
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

            })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            /**
             * 跳转到添加页面
             */
            R.id.add_quick_reply -> {
                // Request code 1 pairs with the check in onActivityResult.
                startActivityForResult(
                    Intent(this,AddQuickReplyActivity::class.java)
                    , 1
                )

            }
        }
    }
    /**
     * 删除菜单
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { _: SwipeMenu, swipeRightMenu: SwipeMenu, position: Int ->
        val width = DisplayUtil.dp2px(70f)
        val deleteItem = SwipeMenuItem(this)
            .setBackground(R.drawable.selector_red)
            .setText("删除")
            .setTextColor(Color.WHITE)
            .setWidth(width)
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        if (list[position].isCanDelete) {
            swipeRightMenu.addMenuItem(deleteItem)
        }
    }
    /**
     * 删除菜单点击
     */
    private val mItemMenuClickListener = OnItemMenuClickListener { menuBridge: SwipeMenuBridge, position: Int ->
        // 先关闭菜单。
        menuBridge.closeMenu()
        val direction: Int = menuBridge.direction // 左侧还是右侧菜单。
        // Direction and isCanDelete are checked again, so only a right-side menu on a deletable
        // row issues a delete.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION && list[position].isCanDelete) {
            // The id is passed through toInt then toString, so the request sends its integer text
            // form.
            deleteInfo(position, list[position].id.toInt().toString())
        }
    }

    /**
     * 删除接口
     */
    private fun deleteInfo(position: Int, id: String) {
        // The id is posted as a form parameter; the position captured at swipe time is used on
        // success to remove the row.
        val params = HttpParams()
        params.put("id", id)
        AsyncEasyHttp.create(this)
            .params(params)
            .loading(LoadingDialog(this))
            .post("doctor/quick/replies/delete")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    list.removeAt(position)
                    // Removes from the backing list and notifies only that row, instead of
                    // fetching the whole list again.
                    adapter.notifyItemRemoved(position)
                    ToastUtil.showShort("删除成功")
                }

                override fun noDataSuccess(result: String) {
                    // An empty answer and a network failure show the same failure toast.
                    ToastUtil.showShort("删除失败，请稍后重试")
                }

                override fun loginCallBack() {
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("删除失败，请稍后重试")
                }
            })
    }

    //接收点击添加之后的回调。
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a return from the add screen (request 1) that reports success (200) reloads the
        // list.
        if (1 == requestCode && 200 == resultCode) {
            getList()
        }
    }

}
