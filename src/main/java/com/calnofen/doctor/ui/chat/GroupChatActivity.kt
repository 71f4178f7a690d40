/*
 * Runs one order's conversation. initView binds PlayService and reads the conversation, order,
 * chat type, title and member list from the extras. initData builds the adapter, marks the
 * conversation as read and loads every page of messages. Sending text, a quick reply or a consult
 * form all end in sent, which records an unread message for the other side and reloads from page
 * 1. Each row is drawn on the left or the right by comparing the message's sender with the IM
 * account cached under "im account".
 */
package com.calnofen.doctor.ui.chat

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.network.AsyncListEasyHttp
import com.calnofen.doctor.logic.params.IMConsultFormParams
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.IMChatRecord
import com.calnofen.doctor.service.PlayService
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.patient.MyConsultFormActivity
import com.calnofen.doctor.util.MediaUtil
import com.calnofen.doctor.util.chat.AppCache
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hyphenate.easeui.model.IMUser
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ACache
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_group_chat.*

/**
 * @des 图文咨询会话：显示订单会话的全部消息，医生发文字、快捷回复和问诊表；发出后记下对方未读，进入时清自己的未读
 */
class GroupChatActivity : BaseModelActivity() {

    // The doctor's own IM account. It is empty when nothing is cached, and then no message with a
    // non-empty sender counts as the doctor's own.
    private var fromUser = ""
    // The extra "userId" holds the conversation id, which is also the toUser of every message sent
    // from here.
    private var conversationId = ""
    private var orderId = ""
    // 2 means a group conversation. Any other value, including the 0 default for a missing extra,
    // is sent as a one-to-one chat.
    private var chatType = 0
    // Comma-separated IM user names of the members; for example, members a and b give "a,b". It is
    // empty when there is no list.
    private var userIds = ""
    private lateinit var adapter: BaseRecyclerAdapter<IMChatRecord>
    // Bound in initView and unbound in onDestroy; the connection class comes from
    // ChatRecordActivity.
    private val playServiceConnection = ChatRecordActivity.PlayServiceConnection()

    override fun setContentView(): Int = R.layout.activity_group_chat

    override fun initView() {
        super.initView()
        // voice rows play through PlayService, published in AppCache once bound (as in ChatRecordActivity)
        bindService(Intent(this, PlayService::class.java), playServiceConnection, Context.BIND_AUTO_CREATE)
        fromUser = ACache.get(MyApplication.context).getAsString("im account") ?: ""
        intent.extras?.let {
            conversationId = it.getString("userId", "")
            orderId = it.getString("key order id", "")
            chatType = it.getInt("chatType")
            chat_title_bar.setTitleText(it.getString("key title"))
            @Suppress("UNCHECKED_CAST", "DEPRECATION")
            val members = it.getSerializable("key group member list") as? List<IMUser>
            userIds = members.orEmpty().joinToString(",") { user -> user.imUserName }
        }
        chat_send_btn.setOnClickListener(this)
        chat_quick_reply_txt.setOnClickListener(this)
        chat_consult_form_txt.setOnClickListener(this)
        // The loading state shows until the first page answers, and the retry listener restarts
        // from page 1.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener { getList(1) }
    }

    override fun initData() {
        super.initData()
        chat_recycler.layoutManager = LinearLayoutManager(this)
        adapter = object : BaseRecyclerAdapter<IMChatRecord>(this, ArrayList(), R.layout.item_chat_record) {
            override fun convert(holder: BaseRecyclerHolder, item: IMChatRecord, position: Int, isScrolling: Boolean) {
                // A row is the doctor's own when its sender matches fromUser. It then uses the
                // right-side views, and otherwise the left-side ones.
                val mine = item.fromUser == fromUser
                holder.getView<View>(R.id.right_layout).visibility = if (mine) View.VISIBLE else View.GONE
                holder.getView<View>(R.id.left_layout).visibility = if (mine) View.GONE else View.VISIBLE
                holder.setText(R.id.left_name_txt, item.fromUserName)
                GlideUtil.glideAvatar(holder.getView(if (mine) R.id.right_head_img else R.id.left_head_img), item.fromUserHeadImg)
                val msg = if (mine) R.id.right_msg_txt else R.id.left_msg_txt
                val img = if (mine) R.id.right_img else R.id.left_img
                // The type "img" shows only the picture, "audio" shows only the voice block, and
                // any other type shows the text.
                val isImg = item.type == "img"
                val isAudio = item.type == "audio"
                val voice = holder.getView<View>(if (mine) R.id.right_voice_layout else R.id.left_voice_layout)
                voice.visibility = if (isAudio) View.VISIBLE else View.GONE
                holder.getView<View>(msg).visibility = if (isImg || isAudio) View.GONE else View.VISIBLE
                holder.getView<ImageView>(img).visibility = if (isImg) View.VISIBLE else View.GONE
                holder.setText(msg, item.msg)
                if (isImg) GlideUtil.glideImg(holder.getView(img), item.url)
                if (isAudio) {
                    // The length text is worked out from the clip's URL each time the row is
                    // bound.
                    holder.setText(if (mine) R.id.right_voice_length else R.id.left_voice_length, MediaUtil().getMediaLength(item.url))
                    voice.setOnClickListener {
                        // Taps that come before the service is bound and published are ignored.
                        val player = AppCache.getPlayService() ?: return@setOnClickListener
                        player.setImageView(holder.getView(if (mine) R.id.right_voice_img else R.id.left_voice_img))
                        // Sets the idle icon to this row's side, but the visible icon changes only
                        // if nothing is playing.
                        if (mine) player.stopPlayVoiceAnimation() else player.stopPlayVoiceAnimationLeft()
                        // Acts as a toggle: while any clip is playing or preparing, a tap stops
                        // it; otherwise this row's clip starts with its own side's icons.
                        if (player.isPlaying) player.stop() else if (mine) player.play(item.url) else player.playLeft(item.url)
                    }
                }
            }
        }
        chat_recycler.adapter = adapter
        // Clears the doctor's own unread count as the conversation opens, before the messages
        // load.
        markRead()
        getList(1)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.chat_send_btn -> send()
            // onActivityResult matches the request codes 1 and 2.
            R.id.chat_quick_reply_txt -> startActivityForResult(Intent(this, QuickReplyActivity::class.java).putExtras(chatExtras()), 1)
            R.id.chat_consult_form_txt -> startActivityForResult(Intent(this, MyConsultFormActivity::class.java).putExtras(chatExtras()), 2)
        }
    }

    // Gives the quick-reply and consult-form screens this conversation's ids, chat type and member
    // names.
    private fun chatExtras() = Bundle().apply {
        putString("userId", conversationId)
        putString("key order id", orderId)
        putInt("chatType", chatType)
        putString("key user ids", userIds)
    }

    /** Every page, one after the other, so the newest message is at the bottom. */
    private fun getList(page: Int) {
        val params = HttpParams()
        params.put("pageNum", page.toString())
        // Pages hold 20 messages each. For example, 45 messages arrive as pages 1, 2 and 3 (20, 20
        // and 5), and then the list scrolls to position 44.
        params.put("pageSize", "20")
        params.put("orderId", orderId)
        AsyncListEasyHttp.create(this, IMChatRecord::class.java).post("doctor/chatMessage/query").params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    val list = Gson().fromJson<List<IMChatRecord>>(json, object : TypeToken<List<IMChatRecord>>() {}.type)
                    // page here is the page the response reports. Page 1 replaces the rows and
                    // later pages append, so a reload after sent does not duplicate messages.
                    if (page == 1) adapter.initData(list) else adapter.updateData(list)
                    // Each page requests the next one only after it has arrived, which keeps the
                    // pages in order.
                    if (hasNextPage) getList(page + 1) else chat_recycler.scrollToPosition(adapter.itemCount - 1)
                }

                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    adapter.initData(null)
                }

                override fun requestFail(message: String) {
                    // Server errors and network errors show different loading-view states, and
                    // both keep the retry listener.
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {}
            })
    }

    private fun send() {
        val text = chat_input_edt.text.toString()
        // Blank input is refused, but the text is sent untrimmed.
        if (TextUtils.isEmpty(text.trim())) {
            ToastUtil.showShort("请输入消息内容")
            return
        }
        val params = IMConsultFormParams()
        params.msg = text
        params.fromUser = fromUser
        params.toUser = conversationId
        params.type = "txt"
        // chatType 2 addresses the group and anything else the single user; isGroup below follows
        // the same rule.
        params.targetType = if (chatType == 2) "chatgroups" else "users"
        val bean = IMConsultFormParams.DataBean()
        bean.isGroup = if (chatType == 2) "1" else "0"
        bean.orderId = orderId
        bean.conversationId = conversationId
        bean.fromId = fromUser
        bean.fromType = "1"
        bean.userIds = userIds
        bean.time = TimeUtil.getCurrentDay2()
        // The bean is serialized into ext as JSON, so its field names are what the server
        // receives.
        params.ext = Gson().toJson(bean)
        AsyncEasyHttp.create(this).requestBody(params).loading(LoadingDialog(this))
            .post("questionnaires/record/sendEasemobMsg")
            .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The input clears only on success, so text that failed to send stays for
                    // another try.
                    chat_input_edt.setText("")
                    sent()
                }

                override fun noDataSuccess(result: String) {
                    // On noDataSuccess the server's own message is shown as it is.
                    ToastUtil.showShort(JsonUtil.toObject(result, BaseModel::class.java).message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {}
            })
    }

    /** A message is out: the other side has one more unread, and the list shows it. */
    private fun sent() {
        unread("common/chat/unread/save")
        getList(1)
    }

    private fun markRead() = unread("common/chat/unread/update")

    private fun unread(url: String) {
        val params = HttpParams()
        params.put("conversationId", conversationId)
        params.put("orderId", orderId)
        // Every callback is empty, so the unread calls are fire and forget and their failures go
        // unseen.
        AsyncEasyHttp.create(this).post(url).params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun success(result: String) {}
            override fun noDataSuccess(result: String) {}
            override fun fail(ex: Exception) {}
            override fun loginCallBack() {}
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // a quick reply or a consult form went into the conversation
        if ((requestCode == 1 || requestCode == 2) && resultCode == 200) sent()
    }

    override fun onDestroy() {
        // Pairs with the bindService in initView.
        unbindService(playServiceConnection)
        super.onDestroy()
    }
}
