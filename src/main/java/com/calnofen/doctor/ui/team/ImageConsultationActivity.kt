/*
 * Shows a team's paged list of image-text service packages, lets a team leader add, edit or
 * swipe-delete them, and switches the screen between an empty prompt, the list and load or error
 * states. initView reads the state, team id and leader flag from the launching intent and sets the
 * first layout. initData then attaches the adapter and loads page 1. getList and
 * deleteConsultation post to the server and toggle the same group of views in their callbacks. The
 * add and edit screens are opened for a result, and a result code of 200 reloads the first page.
 */
package com.calnofen.doctor.ui.team

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.network.AsyncListEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.ImageBusinessesListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.PriceUtil
import com.calnofen.doctor.widget.BaseNetView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zhouyou.http.model.HttpParams

import java.io.Serializable
import java.lang.reflect.Type

class ImageConsultationActivity : BaseModelActivity() {
    //需要设置的状态，从上个页面传过来
    private var state = -1

    //请求的页面
    private var pageNum = 1

    //团队的ID
    private var teamId = -1

    //是否为团队负责人
    private var isLeader = false
    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.image_service_fake_status_bar))
        // If extras exist but lack a key, getInt returns 0, so state becomes 0 (the empty layout)
        // and teamId becomes 0, not -1. That means the -1 guards only catch a missing bundle.
        val bundle = intent.extras
        if (null != bundle) {
            //状态
            state = bundle.getInt(STATE)
            //团队的ID
            teamId = bundle.getInt(TEAM_ID)
            isLeader = bundle.getBoolean("key is doctor leader", false)
        }
        // Runs after isLeader is read, because setLayout uses it to decide whether the add button
        // is shown.
        setLayout(state)
        findViewById<View>(R.id.add_service_btn).setOnClickListener(this)

        findViewById<SwipeRecyclerView>(R.id.service_recycler).setSwipeMenuCreator(mSwipeMenuCreator)
        findViewById<SwipeRecyclerView>(R.id.service_recycler).setOnItemMenuClickListener(mItemMenuClickListener)
        findViewById<SwipeRecyclerView>(R.id.service_recycler).layoutManager = LinearLayoutManager(this)
        // The retry on the error view always asks for page 1 and does not reuse pageNum.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList(1)
            }

        })
    }

    /**
     * 菜单创建器。在Item填充到RecyclerView时，Item上面显示的具体菜单项
     */
    private val mSwipeMenuCreator = SwipeMenuCreator { _, swipeRightMenu, _ ->
        val width = DisplayUtil.dp2px(70f)
        val deleteItem = SwipeMenuItem(this@ImageConsultationActivity)
                .setBackground(R.drawable.selector_red)
                .setText("删除")
                .setTextColor(Color.WHITE)
                .setWidth(width)
                .setHeight(-1)
        // Non-leaders get no right menu, so for them there is no swipe path to deleteConsultation
        // at all.
        if (isLeader)
            swipeRightMenu.addMenuItem(deleteItem) // 在Item右侧添加一个菜单。
    }

    /**
     * Item点击监听
     */
    private val mItemMenuClickListener = OnItemMenuClickListener { bridge, adapterPosition ->
        bridge.closeMenu()

        val direction = bridge.direction// 左侧还是右侧菜单。
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            // adapterPosition indexes the field list, so that list must stay in step with the rows
            // the adapter shows.
            deleteConsultation(adapterPosition, list[adapterPosition].id.toString())
        }
    }

    override fun initData() {
        super.initData()
        // The adapter is built over the field list, which deleteConsultation later shrinks in
        // place.
        adapter = object : BaseRecyclerAdapter<ImageBusinessesListModel>(this, list, R.layout.item_image_consultation) {
            override fun convert(holder: BaseRecyclerHolder, item: ImageBusinessesListModel, position: Int, isScrolling: Boolean) {
                holder.apply {
                    this.setText(R.id.image_person_txt, item.name)
                    this.setText(R.id.cycle_txt, "服务周期：" + item.cycle + "天")
                    // item.price and 100 go to PriceUtil, and the result is shown after a yuan
                    // sign.
                    this.setText(R.id.price_txt, "¥" + PriceUtil().getPrice(item.price, 100))
                }
            }

        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<ImageBusinessesListModel> {
            override fun onItemClick(parent: RecyclerView?, view: View?, model: ImageBusinessesListModel?, position: Int) {
                // Editing requires both a known team and the leader flag; other users can only
                // view the rows.
                if (-1 == teamId || !isLeader) return
                val bundle = Bundle()
                //传一个图文业务包过去
                bundle.putSerializable("key consultation info", model as Serializable)
                // Request code 2. onActivityResult checks only the result code, so edit and add
                // are handled alike.
                startActivityForResult(Intent(this@ImageConsultationActivity, EditTeamImgServiceActivity::class.java).putExtras(bundle), 2)
            }
        })
        findViewById<SwipeRecyclerView>(R.id.service_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.service_recycler).adapter = adapter

        // The load-more listener is attached before the first request goes out.
        refreshOrLoad()
        getList(pageNum)
    }

    private fun refreshOrLoad() {
        findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).setOnLoadMoreListener {
            // Asks for the page after the last one recorded. finishLoadMore is called at once,
            // without waiting for the response.
            getList(pageNum + 1)
            findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).finishLoadMore()
        }
    }

    private lateinit var adapter: BaseRecyclerAdapter<ImageBusinessesListModel>
    private val list: MutableList<ImageBusinessesListModel> = ArrayList()
    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        //每页二十条
        params.put("pageSize", "20")
        params.put("teamId", teamId.toString())
        AsyncListEasyHttp.create(this, ImageBusinessesListModel::class.java)
                .post("doctor/team/businesses/query/imageText").params(params)
                .execute(object : AsyncListEasyHttp.EasyHttpCallBack {
                    override fun success(isLastPage: Boolean, page: Int,
                                         hasNextPage: Boolean, json: String) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        if (isLeader) findViewById<Button>(R.id.add_service_btn).visibility = View.VISIBLE
                        else findViewById<Button>(R.id.add_service_btn).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).visibility = View.VISIBLE
                        val gson = Gson()
                        val type: Type = object : TypeToken<List<ImageBusinessesListModel?>?>() {}.type
                        // This local list shadows the field of the same name; only the adapter
                        // receives the parsed rows.
                        val list: List<ImageBusinessesListModel> = gson.fromJson(json, type)
                        //表明需要下一次请求
                        if (hasNextPage || isLastPage) pageNum = page
                        // Page 1 goes to initData and later pages go to updateData. Reloads from
                        // retry or from onActivityResult always go through initData.
                        if (page == 1) adapter.initData(list)
                        else adapter.updateData(list)
                    }

                    // The request succeeded but returned no rows, so the empty prompt replaces the
                    // list. The add button stays available to a leader.
                    override fun noDataSuccess(result: String) {
                        //成功，但是没有返回数据表明，没有业务，则显示界面提示，管理员显示创建按钮
                        findViewById<BaseNetView>(R.id.loading_view).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.info_txt).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.image_introduction).visibility = View.VISIBLE
                        //默认显示这个布局
                        if (isLeader) findViewById<Button>(R.id.add_service_btn).visibility = View.VISIBLE
                        else findViewById<Button>(R.id.add_service_btn).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).visibility = View.GONE
                    }

                    // This is a transport failure. The error view offers a retry, and the list and
                    // add button are hidden.
                    override fun fail(ex: Exception) {
                        findViewById<LinearLayout>(R.id.info_txt).visibility = View.GONE
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                        findViewById<Button>(R.id.add_service_btn).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).visibility = View.GONE
                    }

                    // The server answered but reported an error. The views are hidden the same way
                    // as in fail; only the error view's status differs.
                    override fun requestFail(message: String) {
                        findViewById<LinearLayout>(R.id.info_txt).visibility = View.GONE
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                        findViewById<Button>(R.id.add_service_btn).visibility = View.GONE
                        findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).visibility = View.GONE
                    }

                    override fun loginCallBack() {}

                })
    }

    private fun deleteConsultation(position: Int, id: String) {
        val params = HttpParams()
        params.put("id", id)
        params.put("teamId", teamId.toString())
        AsyncEasyHttp.create(this@ImageConsultationActivity).post("doctor/team/businesses/delete")
                .params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // The row is removed locally only after the server confirms, using the
                        // position captured when the menu was tapped.
                        list.removeAt(position)
                        adapter.notifyItemRemoved(position)
                        // This rebinds the rows after the removed one so their positions match the
                        // list again.
                        adapter.notifyItemRangeChanged(position, list.size)
                        // Deleting the last row shows the same empty prompt as noDataSuccess in
                        // getList.
                        if (list.isEmpty()) {
                            //成功，但是没有返回数据表明，没有业务，则显示界面提示，管理员显示创建按钮
                            findViewById<BaseNetView>(R.id.loading_view).visibility = View.GONE
                            findViewById<LinearLayout>(R.id.info_txt).visibility = View.VISIBLE
                            findViewById<TextView>(R.id.image_introduction).visibility = View.VISIBLE
                            //默认显示这个布局
                            if (isLeader) findViewById<Button>(R.id.add_service_btn).visibility = View.VISIBLE
                            else findViewById<Button>(R.id.add_service_btn).visibility = View.GONE
                            findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).visibility = View.GONE
                        }
                    }

                    override fun noDataSuccess(result: String) {
                        // The reply body is parsed as BaseModel and its message is shown. The list
                        // is left unchanged.
                        val model: BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                    }

                    override fun fail(ex: Exception) { // 错误提示
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                    override fun loginCallBack() {}

                })
    }


    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        //只有负责人才能添加
        if (R.id.add_service_btn == v.id && -1 != teamId && isLeader) {
            //直接跳转到添加图文业务的页面
            val bundle = Bundle()
            bundle.putInt(TEAM_ID, teamId)
            // Request code 1. The team id goes with the extras under the same key this screen
            // reads in initView.
            startActivityForResult(Intent(this, AddTeamImgServiceActivity::class.java).putExtras(bundle), 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so a 200 from either the add or the edit screen triggers a
        // reload.
        if (200 == resultCode) {
            //修改界面
            setLayout(1)
            getList(1)
        }
    }

    private fun setLayout(state: Int) {
        // Button visibility follows isLeader for every state value, including ones that match
        // neither branch below.
        if (isLeader) findViewById<Button>(R.id.add_service_btn).visibility = View.VISIBLE
        else findViewById<Button>(R.id.add_service_btn).visibility = View.GONE
        if (0 == state) {
            //这意味着没有图文业务，只显示中间的界面，
            findViewById<LinearLayout>(R.id.info_txt).visibility = View.VISIBLE
            findViewById<TextView>(R.id.image_introduction).visibility = View.VISIBLE
            findViewById<BaseNetView>(R.id.loading_view).visibility = View.GONE
            findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).visibility = View.GONE
            findViewById<SwipeRecyclerView>(R.id.service_recycler).visibility = View.GONE
        } else if (1 == state) {
            //这意味着有图文业务，显示recycleview，下拉刷新布局
            findViewById<LinearLayout>(R.id.info_txt).visibility = View.GONE
            findViewById<TextView>(R.id.image_introduction).visibility = View.GONE
            findViewById<BaseNetView>(R.id.loading_view).visibility = View.VISIBLE
            findViewById<SmartRefreshLayout>(R.id.business_refresh_layout).visibility = View.VISIBLE
            findViewById<SwipeRecyclerView>(R.id.service_recycler).visibility = View.VISIBLE
            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_image_service_list
    }

    companion object {
        /**
         * STATE is public so callers can put the initial state into the intent. TEAM_ID is private
         * and is used only inside this class.
         */
        const val STATE = "key consultation state"
        private const val TEAM_ID = "key team id"
    }
}
