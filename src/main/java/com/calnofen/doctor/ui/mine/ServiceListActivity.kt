/*
 * Shows the doctor's image-text consultation services as a paged, swipe-to-delete list, and opens
 * add or edit screens that trigger a reload when they return. initData builds the adapter, loads
 * the first page and wires pull-to-refresh and load-more, all of which go through getList. The
 * getList callback sets the loading view's state, records the returned page in pageNum, and either
 * replaces or appends the rows. Swiping a row reveals a delete button whose click sends the row's
 * id to deleteInfo, which removes the row locally only after the server answers with success.
 * pageNum is shared by refresh, load-more and that callback, so load-more asks for the page after
 * the last one the callback recorded.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.DisplayUtil
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.network.AsyncListEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.ImageBusinessesListModel
import com.calnofen.doctor.model.PersonImgBusinessesListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.PriceUtil
import com.calnofen.doctor.widget.BaseNetView
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_service_list.*
import java.io.Serializable

class ServiceListActivity: BaseModelActivity() {

    /**
     * Last page recorded by getList's callback; it starts at 1, so the first load-more asks for
     * page 2.
     */
    private var pageNum = 1
    private lateinit var adapter: BaseRecyclerAdapter<PersonImgBusinessesListModel>
    /**
     * Handed to the adapter at construction; the swipe menu reads it by position, and a successful
     * delete searches it by id.
     */
    private val list = mutableListOf<PersonImgBusinessesListModel>()
    private var editPosition = -1

    override fun initView() {
        super.initView()
        loading_view.setStatue(BaseNetView.LOADING)
        // The retry shown in the error state always restarts from the first page.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                getList(1)
            }
        })
        // The creator and listener are properties set when the activity is constructed, so they
        // already exist when initView runs.
        service_recycler.setSwipeMenuCreator(mSwipeMenuCreator)
        service_recycler.setOnItemMenuClickListener(mItemMenuClickListener)
        service_recycler.layoutManager = LinearLayoutManager(this)

        add_service_btn.setOnClickListener(this)

    }

    //创建Menu
    private val mSwipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->

        var width = DisplayUtil.dp2px(70f)

        // A single delete item, 70 dp wide and as tall as the row, is added to the right menu; no
        // left menu is ever filled.
        val deleteItem= SwipeMenuItem(this)
            .setBackground(R.drawable.selector_red)
            .setText("删除")
            .setTextColor(Color.WHITE)
            .setWidth(width)
            .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        rightMenu.addMenuItem(deleteItem)

    }

    //Menu点击监听
    private val mItemMenuClickListener = OnItemMenuClickListener { menuBridge, adapterPosition ->
        menuBridge.closeMenu()
        //获取菜单方向
        val direction = menuBridge.direction
        // Only right-menu clicks delete. adapterPosition indexes list as it is at tap time, and
        // the id is read now, so the later callback can find the row even if positions have
        // shifted.
        if (direction == SwipeRecyclerView.RIGHT_DIRECTION) {
            deleteInfo(adapterPosition, list[adapterPosition].id.toString())
        }
    }


    override fun initData() {
        super.initData()
        adapter = object : BaseRecyclerAdapter<PersonImgBusinessesListModel>(this,
            list, R.layout.item_service_list){
            override fun convert(
                holder: BaseRecyclerHolder,
                item: PersonImgBusinessesListModel,
                pos: Int,
                isScrolling: Boolean
            ) {
                holder.setText(R.id.service_name_txt, item.name)
                holder.setText(R.id.cycle_txt, "服务周期：" + item.cycle + "天")
                holder.setText(R.id.price_txt, "¥" + PriceUtil().getPrice(item.price,100))
            }
        }
        // The tapped row goes to the edit screen as a Serializable under request code 1; a result
        // code of 200 makes onActivityResult reload page 1.
        adapter.setOnItemClickListener { parent, itemView, model, position ->
            editPosition = position
            val bundle = Bundle()
            bundle.putSerializable("key consultation info", model as Serializable)
            val intent = Intent(this, EditPersonImgServiceActivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent, 1)
        }
        service_recycler.adapter = adapter
        // Page 1 is requested before the refresh and load-more listeners are attached.
        getList(pageNum)
        refreshOrLoad()
    }

    private fun refreshOrLoad() {
        business_refresh_layout.setOnRefreshListener {
            pageNum = 1
            getList(pageNum)
            // The indicator closes as soon as the request is sent; the rows only change later,
            // when the callback runs.
            business_refresh_layout.finishRefresh()
        }
        business_refresh_layout.setOnLoadMoreListener {
            // Asks for the page after pageNum without changing it. pageNum only moves in the
            // callback: for example, 1 becomes 2 once page 2 returns with a next-page or last-page
            // flag.
            getList(pageNum + 1)
            business_refresh_layout.finishLoadMore()
        }
    }

    private fun getList(pageNumber: Int) {
        val params = HttpParams()
        params.put("pageNum", pageNumber.toString())
        // Each page holds 20 rows.
        params.put("pageSize", "20")
        AsyncListEasyHttp.create(this, ImageBusinessesListModel::class.java)
            .post("doctor/businesses/query/imageText")
            .params(params)
            .execute(object : AsyncListEasyHttp.EasyHttpCallBack{
                override fun success(
                    isIsLastPage: Boolean,
                    page: Int,
                    hasNextPage: Boolean,
                    json: String
                ) {
                    loading_view.setStatue(BaseNetView.GONE)

                    val type = object : TypeToken<List<PersonImgBusinessesListModel>>(){}.type
                    val list: List<PersonImgBusinessesListModel> = Gson().fromJson(json, type)
                    // Both flags set pageNum to the returned page. If the server sets neither,
                    // pageNum stays put, and the next load-more asks for the same page again.
                    if (hasNextPage) {
                        //还有下一页
                        pageNum = page
                    } else if (isIsLastPage) {
                        //当前是最后一页
                        pageNum = page
                    }

                    // Page 1 replaces all rows, whether it comes from a refresh, a retry or a
                    // return from an edit or add screen; any other page is appended.
                    if (page == 1) {
                        adapter.initData(list)
                    } else {
                        adapter.updateData(list)
                    }
                }

                // An empty result shows the no-data view but leaves the rows already in the
                // adapter untouched.
                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.NO_DATA)
                }

                override fun loginCallBack() {

                }

                // Both exceptions and server-reported failures end in the same error view, which
                // offers the retry above.
                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun requestFail(message: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

            })
    }

    private fun deleteInfo(position: Int, businessesId: String) {
        val params = HttpParams()
        params.put("id", businessesId)
        AsyncEasyHttp.create(this)
            .post("doctor/businesses/delete")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    // The row is found again by its id, as other deletes or a reload since the tap
                    // may have moved it or already taken it away.
                    val index = list.indexOfFirst { it.id.toString() == businessesId }
                    if (index < 0) return
                    list.removeAt(index)
                    adapter.notifyItemRemoved(index)
                    // Rebinds the rows from the removed index onward, so their positions match the
                    // shorter list.
                    adapter.notifyItemRangeChanged(index, list.size)
                }

                override fun loginCallBack() {

                }

                override fun noDataSuccess(result: String) {
                    // The body is parsed as BaseModel, and the server's message is shown as a
                    // toast.
                    val model = JsonUtil.toObject(result, BaseModel::class.java)
                    ToastUtil.showShort(model.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

            })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.add_service_btn -> {
                // Adding uses the same request code as editing, so both end in a page-1 reload on
                // result 200.
                startActivityForResult(Intent(this, AddImgServiceActivity::class.java), 1)
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_service_list
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any request that returns result code 200 reloads from page 1; other codes, such as a
        // cancelled screen, leave the list as it is.
        if (200 == resultCode) {
            getList(1)
        }
    }
}
