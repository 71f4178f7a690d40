/*
 * Shows notices from notices/getDoctorNoticesList in a list paged twenty per request, with
 * pull-to-refresh and load-more. initView prepares the loading overlay and a back button that
 * finishes with result code 201. initData builds the adapter, registers the refresh listeners and
 * loads the first page. getList makes every request, and its success callback updates the shared
 * pageNum and picks the adapter's initData or updateData from the page number reported with the
 * response.
 */
package com.calnofen.doctor.ui.mine

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncListEasyHttp
import com.calnofen.doctor.model.NoticeListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_notice.*

class NoticeActivity : BaseModelActivity() {
    // Page last adopted from a response; load-more requests pageNum + 1 and leaves this unchanged
    // until the reply arrives.
    private var pageNum = 1
    private lateinit var adapter: BaseRecyclerAdapter<NoticeListModel>
    override fun setContentView(): Int = R.layout.activity_notice

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, notice_title_bar)
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getList(1)
            }
        })
        notice_recycler.layoutManager = LinearLayoutManager(this)
        title_bar.setLeftOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                // Result code 201 is set before finish so the calling screen receives it.
                setResult(201)
                finish()
            }
        })
    }

    override fun initData() {
        super.initData()
        val dataList = mutableListOf<NoticeListModel>()
        adapter = object : BaseRecyclerAdapter<NoticeListModel>(this, dataList, R.layout.item_notice) {
            override fun convert(holder: BaseRecyclerHolder, bean: NoticeListModel, position: Int, isScrolling: Boolean) {
                // Only title and createdAt are shown, each looked up by id on itemView on every
                // bind.
                holder.itemView.findViewById<TextView>(R.id.title_txt).text = bean.title
                holder.itemView.findViewById<TextView>(R.id.time_txt).text = bean.createdAt
            }

        }
        notice_recycler.adapter = adapter
        // Registers the refresh and load-more listeners, then requests pageNum, which is still 1
        // here.
        refreshOrLoad()
        getList(pageNum)
    }

    private fun refreshOrLoad() {
        notice_refresh_layout.setOnRefreshListener {
            pageNum = 1
            getList(pageNum)
            // finishRefresh and finishLoadMore run right after the request is sent, so the
            // indicators close before data arrives.
            notice_refresh_layout.finishRefresh()
        }
        notice_refresh_layout.setOnLoadMoreListener {
            getList(pageNum + 1)
            notice_refresh_layout.finishLoadMore()
        }
    }

    private fun getList(requestPage: Int) {
        val params = HttpParams()
        params.put("pageNum", requestPage.toString())
        params.put("pageSize", "20")
        AsyncListEasyHttp.create(this, NoticeListModel::class.java)
                .post("notices/getDoctorNoticesList")
                .params(params)
                .execute(object : AsyncListEasyHttp.EasyHttpCallBack{
                    // The paging flags and page number arrive as separate arguments, and json is
                    // parsed as the list itself; the TypeToken keeps the element type so Gson
                    // yields List<NoticeListModel>.
                    override fun success(isIsLastPage: Boolean, page: Int, hasNextPage: Boolean, json: String) {
                        loading_view.setStatue(BaseNetView.GONE)
                        val type = object : TypeToken<List<NoticeListModel>>(){}.type
                        val listDataBean = Gson().fromJson<List<NoticeListModel>>(json, type)
                        // pageNum follows page only when a paging flag is set, but the adapter
                        // choice uses the reported page directly: a reply for page 1 goes to
                        // initData, and a reply for page 3 goes to updateData even if neither flag
                        // is set.
                        if (hasNextPage || isIsLastPage)
                            pageNum = page
                        if (page == 1)
                            adapter.initData(listDataBean)
                        else
                            adapter.updateData(listDataBean)
                    }

                    // A rejected request and an exception both show ERROR_DATA; only noDataSuccess
                    // shows NO_DATA.
                    override fun requestFail(message: String) {
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(ex: Exception) {
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun noDataSuccess(result: String) {
                        loading_view.setStatue(BaseNetView.NO_DATA)
                    }

                    override fun loginCallBack() {
                    }

                })
    }
}
