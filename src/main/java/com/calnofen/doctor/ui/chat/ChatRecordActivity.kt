/*
 * Shows the paged chat history of one order as a list of bubbles. Messages whose sender equals the
 * cached IM account are drawn on the right, and all others on the left with the sender's name;
 * each row shows text, an image or a voice clip. The activity binds PlayService, and the
 * connection stores the service in AppCache, where the voice rows' click handlers read it. getList
 * posts the paging parameters and feeds each returned page into the adapter. Pull-to-refresh and
 * load-more both go through getList, and pageNum only moves when a request succeeds.
 */
package com.calnofen.doctor.ui.chat

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnofen.doctor.widget.BaseNetView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ACache
import com.landetia.utils.glide.GlideUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncListEasyHttp
import com.calnofen.doctor.model.IMChatRecord
import com.calnofen.doctor.model.IMChatRecordExt
import com.calnofen.doctor.service.PlayService
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.MediaUtil
import com.calnofen.doctor.util.chat.AppCache
import com.kevin.photo_browse.ImageBrowseIntent
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_chat_record_list.*

class ChatRecordActivity : BaseModelActivity() {

    // Last page number confirmed by a successful response; load-more asks for pageNum + 1 and
    // refresh resets it to 1.
    private var pageNum = 1

    private lateinit var adapter: BaseRecyclerAdapter<IMChatRecord>

    private var orderId = ""

    // Compared with each record's fromUser to decide whether a row is drawn on the right or the
    // left side.
    private var currentUser = ""

    // Created in initView just before binding and passed to unbindService in onDestroy.
    private lateinit var mPlayServiceConnection: PlayServiceConnection// 绑定服务

    override fun initView() {
        super.initView()
// 绑定service
        intent.setClass(this, PlayService::class.java)//绑定播放service
        mPlayServiceConnection = PlayServiceConnection()
        // The service connects asynchronously; until onServiceConnected runs, AppCache may hold no
        // service, and a voice row tap then does nothing.
        bindService(intent, mPlayServiceConnection, Context.BIND_AUTO_CREATE)

        // The list starts in the loading state, and the reload action retries from the first page.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener { getList(1) }
        val bundle = intent.extras
        if (bundle != null) {
            // getString returns a nullable value, so a missing key makes toString give the text
            // "null", and that text is sent as orderId.
            orderId = bundle.getString("key order id").toString()
            title_bar.setTitleText(bundle.getString("key order type name").toString())
        }
        currentUser = ACache.get(MyApplication.context).getAsString("im account") ?: ""
        // A missing or empty account ends the activity, but finish() does not return from
        // initView, so the lines above have already run.
        if ("" == currentUser) finish()
    }

    override fun initData() {
        super.initData()

        val list = ArrayList<IMChatRecord>()
        recycler.layoutManager = LinearLayoutManager(baseContext)

        // convert rebinds every view and listener on each call because holders are recycled
        // between records.
        adapter = object : BaseRecyclerAdapter<IMChatRecord>(this, list, R.layout.item_chat_record) {
            override fun convert(holder: BaseRecyclerHolder, item: IMChatRecord, position: Int, isScrolling: Boolean) {
                var recordExt: IMChatRecordExt
                val extType = object : TypeToken<IMChatRecordExt>() {}.type
                recordExt = IMChatRecordExt()
                // When ext is empty, a default IMChatRecordExt is used, so the questionnaire check
                // compares against its default fields.
                if (!TextUtils.isEmpty(item.ext)) {
                    recordExt = Gson().fromJson(item.ext, extType)
                }

                // Only one side's layout is visible per row; the other is set to GONE on every
                // bind.
                if (currentUser == item.fromUser) {
                    holder.getView<LinearLayout>(R.id.right_layout).visibility = View.VISIBLE
                    holder.getView<LinearLayout>(R.id.left_layout).visibility = View.GONE
                    GlideUtil.glideAvatar(holder.getView(R.id.right_head_img), item.fromUserHeadImg)
                    when (item.type) {
                        "txt" -> {
                            holder.setText(R.id.right_msg_txt, item.msg)
                            holder.getView<TextView>(R.id.right_msg_txt).visibility = View.VISIBLE
                            holder.getView<LinearLayout>(R.id.right_voice_layout).visibility = View.GONE
                            holder.getView<ImageView>(R.id.right_img).visibility = View.GONE

                            // The click listener is only set when the flag is "1" and cleared
                            // otherwise, so a recycled holder keeps no earlier questionnaire row's.
                            if (recordExt.isReadQuestionnaire == "1"){
                                holder.getView<TextView>(R.id.right_msg_txt).setOnClickListener{
                                    val bundle = Bundle()
                                    bundle.putString("key id", recordExt.questionnaireId)
                                    // Opens the questionnaire detail for the id taken from this
                                    // record's ext, using request code 200.
                                    startActivityForResult(Intent(this@ChatRecordActivity, QuestionInvestDetailActivity::class.java).putExtras(bundle),
                                        200)
                                }} else holder.getView<TextView>(R.id.right_msg_txt).setOnClickListener(null)
                        }
                        "img" -> {
                            holder.getView<TextView>(R.id.right_msg_txt).visibility = View.GONE
                            holder.getView<LinearLayout>(R.id.right_voice_layout).visibility = View.GONE
                            holder.getView<ImageView>(R.id.right_img).visibility = View.VISIBLE
                            GlideUtil.glideImg(holder.getView(R.id.right_img), item.url)
                            // Reset on every bind so the browser opens the url of the record
                            // currently bound to this holder.
                            holder.getView<ImageView>(R.id.right_img).setOnClickListener {
                                ImageBrowseIntent.showUrlImageBrowse(
                                    this@ChatRecordActivity,
                                    item.url
                                )
                            }
                        }
                        "audio" -> {
                            holder.getView<TextView>(R.id.right_msg_txt).visibility = View.GONE
                            holder.getView<LinearLayout>(R.id.right_voice_layout).visibility = View.VISIBLE
                            // The clip length is worked out from the url each time the row is
                            // bound.
                            holder.getView<TextView>(R.id.right_voice_length).text = MediaUtil().getMediaLength(item.url)
                            holder.getView<ImageView>(R.id.right_img).visibility = View.GONE
                            // Points the service at this row's voice icon and stops any running
                            // right-side animation. If something is playing, the tap stops it;
                            // otherwise it plays this url. A tap on a different row while audio
                            // plays therefore stops playback rather than switching to that clip.
                            holder.getView<LinearLayout>(R.id.right_voice_layout).setOnClickListener {
                                lateinit var playService: PlayService
                                if (null != AppCache.getPlayService()) {
                                    AppCache.getPlayService()
                                        .setImageView(holder.getView(R.id.right_voice_img))
                                    AppCache.getPlayService().stopPlayVoiceAnimation()
                                    playService = AppCache.getPlayService()
                                    if (playService.isPlaying) AppCache.getPlayService().stop() else AppCache.getPlayService().play(item.url)
                                }
                            }
                        }
                    }
                } else {
                    holder.getView<LinearLayout>(R.id.right_layout).visibility = View.GONE
                    holder.getView<LinearLayout>(R.id.left_layout).visibility = View.VISIBLE
                    GlideUtil.glideAvatar(holder.getView(R.id.left_head_img), item.fromUserHeadImg)
                    // The sender's name appears only on incoming rows; the right side has no name
                    // view set.
                    holder.getView<TextView>(R.id.left_name_txt).text = item.fromUserName
                    when (item.type) {
                        "txt" -> {
                            holder.getView<TextView>(R.id.left_msg_txt).visibility = View.VISIBLE
                            holder.setText(R.id.left_msg_txt, item.msg)
                            holder.getView<LinearLayout>(R.id.left_voice_layout).visibility = View.GONE
                            holder.getView<ImageView>(R.id.left_img).visibility = View.GONE
                            if (recordExt.isReadQuestionnaire == "1"){
                                holder.getView<TextView>(R.id.left_msg_txt).setOnClickListener{
                                    val bundle = Bundle()
                                    bundle.putString("key id", recordExt.questionnaireId)
                                    startActivityForResult(Intent(this@ChatRecordActivity, QuestionInvestDetailActivity::class.java).putExtras(bundle),
                                        200)
                                }} else holder.getView<TextView>(R.id.left_msg_txt).setOnClickListener(null)
                        }
                        "img" -> {
                            holder.getView<TextView>(R.id.left_msg_txt).visibility = View.GONE
                            holder.getView<LinearLayout>(R.id.left_voice_layout).visibility = View.GONE
                            holder.getView<ImageView>(R.id.left_img).visibility = View.VISIBLE
                            GlideUtil.glideImg(holder.getView(R.id.left_img), item.url)
                            holder.getView<ImageView>(R.id.left_img).setOnClickListener {
                                ImageBrowseIntent.showUrlImageBrowse(
                                    this@ChatRecordActivity,
                                    item.url
                                )
                            }
                        }
                        "audio" -> {
                            holder.getView<TextView>(R.id.left_msg_txt).visibility = View.GONE
                            holder.getView<LinearLayout>(R.id.left_voice_layout).visibility = View.VISIBLE
                            // The same clip-length value as on the right side, set here through
                            // the holder's setText helper.
                            holder.setText(R.id.left_voice_length, MediaUtil().getMediaLength(item.url))
                            holder.getView<LinearLayout>(R.id.left_voice_layout).setOnClickListener {
                                lateinit var playService: PlayService

                                if (null != AppCache.getPlayService()) {
                                    AppCache.getPlayService()
                                        .setImageView(holder.getView(R.id.left_voice_img))
                                    // Incoming voice rows use the left animation and playLeft, kept
                                    // apart from the outgoing side's stopPlayVoiceAnimation and
                                    // play.
                                    AppCache.getPlayService().stopPlayVoiceAnimationLeft()
                                    playService = AppCache.getPlayService()
                                    // The same toggle as on the right side: a tap stops any
                                    // current playback, otherwise it starts this url.
                                    if (playService.isPlaying) AppCache.getPlayService().stop() else AppCache.getPlayService().playLeft(item.url)
                                }
                            }
                            // The image view is hidden after the listener is set, so audio rows
                            // show only the voice layout.
                            holder.getView<ImageView>(R.id.left_img).visibility = View.GONE
                        }
                    }
                }
            }
        }
        // The adapter is attached before the first request, so the success callback can fill it.
        recycler.adapter = adapter
        getList(pageNum)
        refreshOrLoad()
    }

    /**
     * 刷新和加载监听
     */
    private fun refreshOrLoad() {
        refresh_layout.setOnRefreshListener {
            // Reset before the request, so a refresh always starts again from page 1.
            pageNum = 1
            getList(pageNum)
            // finishRefresh is called as soon as getList returns rather than from its callbacks.
            refresh_layout.finishRefresh()
        }
        refresh_layout.setOnLoadMoreListener {
            // pageNum is not changed here; the success callback advances it only when the server
            // reports a page.
            getList(pageNum + 1)
            refresh_layout.finishLoadMore()
        }
    }

    /**
     * 获取数据
     */
    private fun getList(requestPage : Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        // The page size is fixed at 20 records and is sent as a string like the other parameters.
        params.put("pageSize", "20")
        params.put("orderId", orderId)
        AsyncListEasyHttp.create(this, IMChatRecord::class.java)
            .post("doctor/chatMessage/query")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                    // The reload listener requests page 1.
                    loading_view.setStatue(BaseNetView.GONE)
                    val type = object : TypeToken<List<IMChatRecord>>() {}.type
                    // The callback delivers the raw json list, which is parsed here into
                    // IMChatRecord items.
                    val new_list = Gson().fromJson<List<IMChatRecord>>(json, type)
                    // For example, with pageNum 1, load-more requests page 2; a reply for page 2
                    // with hasNextPage true sets pageNum to 2, so the next load-more asks for 3.
                    // If both flags are false, pageNum stays and the next load-more asks for page
                    // 2 again.
                    if (hasNextPage || isIsLastPage) pageNum = page
                    // A first-page response goes to initData and any later page goes to
                    // updateData.
                    if (page == 1) adapter.initData(new_list)
                    else adapter.updateData(new_list)
                }

                override fun noDataSuccess(result: String) {
                    // This runs for whatever page was requested, including a load-more page, and
                    // the adapter's list is left unchanged.
                    loading_view.setStatue(BaseNetView.NO_DATA)
                }

                override fun requestFail(message: String) {
                    // A server-side failure and an exception (below) both show the same error
                    // view, whose reload action asks for page 1.
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                // Nothing is done on the login callback.
                override fun loginCallBack() {}
            })
    }

    // Layout that holds loading_view, title_bar, recycler and refresh_layout.
    override fun setContentView(): Int {
        return R.layout.activity_chat_record_list
    }

    override fun onDestroy() {
        // Unbinds the connection created in initView before the base class tears down.
        unbindService(mPlayServiceConnection)
        super.onDestroy()
    }

    // 播放服务
    internal class PlayServiceConnection : ServiceConnection {
        /**
         * The binder is cast to PlayService.PlayBinder, and a binder of any other type throws
         * here. The service goes into AppCache, where the adapter's voice click handlers pick it
         * up.
         */
        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            val playService = (service as PlayService.PlayBinder).service
            AppCache.setPlayService(playService)
        }

        /**
         * Nothing is cleared here, so AppCache keeps the last service reference after a
         * disconnect.
         */
        override fun onServiceDisconnected(name: ComponentName) {
        }
    }

}
