/*
 * Lists drugs from the server page by page, with keyword search, pull-to-refresh and load-more,
 * and opens a detail screen for a tapped drug. The first load, retry, search, refresh and
 * load-more all go through listPost. It posts the page number and the current search text, and its
 * callback turns the response into loading-view states and adapter contents. The shared page field
 * ties these together: resets set it to 1 before asking, load-more asks for page + 1, and only a
 * successful response assigns page. That value then decides whether the results replace or extend
 * the list.
 */
package com.calnofen.doctor.ui.find

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.edt.rightViewImgClick
import com.landetia.views.OnMultiClickListener
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.DrugHelperModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_helper.*

class DrugHelperActivity : BaseModelActivity() {

    // Current page number, assigned from the server's pageNum on a successful response that has a
    // next page or is the last page. Refresh, search and retry reset it to 1.
    private lateinit var adapter: BaseRecyclerAdapter<DrugHelperModel.DataBean.ListBean>
    private var page: Int = 1

    override fun setContentView(): Int {
        return R.layout.activity_helper
    }

    override fun initView() {
        super.initView()
        // The screen starts in the loading state, and only listPost's callbacks move the view out
        // of it.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // A retry restarts from the first page, using whatever keyword is in the search
                // box.
                page = 1
                listPost(page)
            }
        })
    }

    override fun initData() {
        super.initData()
        val list = arrayListOf<DrugHelperModel.DataBean.ListBean>()
        // The adapter starts empty, and rows arrive only through initData or updateData in
        // listPost's success callback.
        adapter = object : BaseRecyclerAdapter<DrugHelperModel.DataBean.ListBean>(
            baseContext, list, R.layout.item_helper
        ) {
            override fun convert(
                holder: BaseRecyclerHolder?,
                item: DrugHelperModel.DataBean.ListBean?,
                position: Int,
                isScrolling: Boolean
            ) {
                // Each row shows only the drug's name, and the !! throws if the holder or item is
                // null.
                holder!!.setText(R.id.item_helper_title, item!!.name)
            }
        }
        helper_recycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(baseContext)
        helper_recycler.adapter = adapter

        adapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<DrugHelperModel.DataBean.ListBean> {
            override fun onItemClick(
                parent: androidx.recyclerview.widget.RecyclerView,
                view: android.view.View,
                bean: DrugHelperModel.DataBean.ListBean,
                position: Int
            ) {
                val bundle = Bundle()
                // The detail screen gets the drug's id under this key, and 200 is the request code
                // it is started with.
                bundle.putInt("key drug id", bean.id)
                val intent = Intent(this@DrugHelperActivity, DrugDetailActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent, 200)
            }
        })

        // The first request uses page 1 and whatever the search box holds.
        listPost(page)
        helper_search_title_edt.rightViewImgClick(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Blank text is rejected with a short toast and no request is sent, so the current
                // list stays.
                if (TextUtils.isEmpty(helper_search_title_edt.text.toString())) {
                    ToastUtil.showShort("搜索内容不能为空")
                    return
                }
                // Loading is shown and the keyboard hidden before the first page for the new
                // keyword is requested.
                loading_view.setStatue(BaseNetView.LOADING)
                hideSoftInput()
                page = 1
                listPost(page)
            }
        })
        helper_search_title_edt.setOnEditorActionListener(object :
            android.widget.TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only the keyboard's search action is handled: returning true consumes it, while
                // other actions return false so the system handles them.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(helper_search_title_edt.text.toString())) {
                        ToastUtil.showShort("搜索内容不能为空")
                        return true
                    }
                    loading_view.setStatue(BaseNetView.LOADING)
                    hideSoftInput()
                    page = 1
                    listPost(page)
                    return true
                }
                return false
            }
        })

        helper_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                page = 1
                listPost(page)
                // finishRefresh is called right after the request is issued, not from its
                // callback, so the indicator does not wait for the response.
                helper_refresh.finishRefresh()
            }
        })
        helper_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                // page is not advanced here but only when the response arrives. For example, with
                // page 1 this asks for 2, the server answers with pageNum 2 and hasNextPage, page
                // becomes 2 and the new rows are appended.
                listPost(page + 1)
                helper_refresh.finishLoadMore()
            }
        })
    }

    /**
     * 用药助手列表
     */
    private fun listPost(pageNum: Int) {
        val params = HttpParams()
        // The page size is fixed at 20 and, like pageNum, sent as a string. Refresh and load-more
        // keep filtering by the current keyword.
        params.put("pageSize", "20")
        params.put("pageNum", "" + pageNum)
        params.put("keyword", helper_search_title_edt.text.toString())
        AsyncEasyHttp.create(this).post("doctor/drug/helper/getDrugTwosList").params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                // A response without data shows the data-error state and leaves the adapter as it
                // was.
                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun loginCallBack() {
                }

                override fun success(result: String) {
                    // The view is hidden first, so that the NO_DATA check at the end can override
                    // it for an empty result.
                    loading_view.setStatue(BaseNetView.GONE)
                    var dataBean = JsonUtil.toObject(result, DrugHelperModel::class.java).data
                    // page follows the server's pageNum only when either flag is set. Otherwise it
                    // keeps its earlier value, and that value picks between replacing and
                    // appending.
                    if (dataBean.isHasNextPage || dataBean.isIsLastPage) {
                        page = dataBean.pageNum
                    }
                    // Page 1 replaces the adapter contents and any later page is appended. A new
                    // search or retry resets page to 1 before it asks, as a refresh does.
                    if (page == 1) {
                        adapter.initData(dataBean.list)
                    } else {
                        adapter.updateData(dataBean.list)
                    }
                    // The empty state is shown when total is 0 and the list is null or empty.
                    if (dataBean.total == 0) {
                        if (dataBean.list.isNullOrEmpty()) {
                            loading_view.setStatue(BaseNetView.NO_DATA)
                            return
                        }
                    }
                }

                override fun fail(ex: Exception) {
                    // A failed request shows the network-error state and leaves page and the list
                    // unchanged.
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }
            })
    }
}
