/*
 * Lists collected articles fetched page by page from the doctor/articles/collects endpoint, twenty
 * per request, and opens a tapped article in MyWebView. initView prepares the status bar, the
 * loading overlay and the layout manager; initData then builds the adapter, loads the first page
 * and wires pull-to-refresh and load-more. Every load goes through myCollection, whose response
 * updates the shared page field and decides whether rows go to the adapter's initData or
 * updateData. Any return from the web screen reloads page one.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.ACache
import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.ArticleListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.web.MyWebView
import com.calnofen.doctor.widget.BaseNetView
import com.just.agentweb.AgentWebConfig
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_my_collection.*

class MyCollectionActivity : BaseModelActivity() {

    override fun setContentView(): Int = R.layout.activity_my_collection

    // Last page number taken from a response; load-more asks for page + 1, and this field only
    // moves once the reply arrives with a paging flag set.
    private var page = 1
    private lateinit var newAdapter: BaseRecyclerAdapter<ArticleListModel.DataBean.ListBean>

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, my_collection_status)
        // The overlay stays in LOADING until a callback in myCollection sets another state; its
        // reload action asks for page 1 without resetting page.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                myCollection(1)
            }

        })
        collection_recycler.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        super.initData()
        val dataList = mutableListOf<ArticleListModel.DataBean.ListBean>()
        // Each row binds the cover image through GlideUtil, the title, the author with a label
        // prefix and createdAt as plain text.
        newAdapter = object : BaseRecyclerAdapter<ArticleListModel.DataBean.ListBean>(
            this, dataList, R.layout.item_find_new
        ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                item: ArticleListModel.DataBean.ListBean, position: Int, isScrolling: Boolean
            ) {
                GlideUtil.glideImg(holder.getView(R.id.item_news_img), item.coverImage)
                holder.setText(R.id.item_new_title_txt, item.title)
                holder.setText(R.id.item_new_author_txt, "作者：${item.author}")
                holder.setText(R.id.item_new_time_txt, item.createdAt)
            }
        }
        collection_recycler.adapter = newAdapter
        myCollection(page)
        my_collection_refresh.setOnRefreshListener {
            page = 1
            myCollection(page)
            // The refresh indicator closes right after the request is sent, not when the response
            // comes back.
            my_collection_refresh.finishRefresh()
        }
        my_collection_refresh.setOnLoadMoreListener {
            // Requests the next page without changing page; with page at 3 this asks for 4, and
            // page becomes 4 only if the reply has hasNextPage or isIsLastPage set.
            myCollection(page + 1)
            my_collection_refresh.finishLoadMore()
        }
        newAdapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<ArticleListModel.DataBean.ListBean> {
            // Opens the article for a result with request code 200, passing the share and detail
            // links under string keys.
            override fun onItemClick(
                view: RecyclerView,
                itemView: View,
                bean: ArticleListModel.DataBean.ListBean,
                position: Int
            ) = startActivityForResult(Intent(this@MyCollectionActivity, MyWebView::class.java)
                .putExtras(Bundle().apply {
                    putString("key share url", bean.shareLink)
                    putString("key web url", bean.detailsLink)
                    // hand the login token to the web page as a cookie, only on the app's own API host
                    if (MyApplication.isApiHost(bean.detailsLink))
                        // The cookie is synced while the extras bundle is built, so it is set
                        // before the web screen starts.
                        AgentWebConfig.syncCookie(
                            bean.detailsLink,
                            "hyys_token=" + ACache.get(this@MyCollectionActivity).getAsString("user token")
                        )
                }), 200
            )
        })
    }

    // Sends pageNum as given with a fixed pageSize of 20; the shared page field changes only from
    // the response.
    private fun myCollection(pageNum: Int) {
        val params = HttpParams()
        params.put("pageNum", pageNum.toString())
        params.put("pageSize", "20")
        AsyncEasyHttp.create(this).post("doctor/articles/collects")
            .params(params).execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    JsonUtil.toObject(result, ArticleListModel::class.java).apply {
                        val listAllData = this@apply.data
                        // Adopts the server's pageNum only when one of the two flags is true;
                        // otherwise page keeps its old value and drives the choice below. With
                        // page at 2, a reply with pageNum 3 and hasNextPage true sets page to 3,
                        // so its rows go to updateData; a page-1 reply with either flag set goes
                        // to initData.
                        if (listAllData.isHasNextPage || listAllData.isIsLastPage)
                            page = listAllData.pageNum
                        if (page == 1)
                            newAdapter.initData(listAllData.list)
                        else
                            newAdapter.updateData(listAllData.list)
                        // Runs after the adapter call and switches the overlay from GONE to
                        // NO_DATA when total is 0 or the list is null.
                        if (listAllData.total == 0 || listAllData.list == null)
                            loading_view.setStatue(BaseNetView.NO_DATA)
                    }
                }

                // An empty-data reply shows ERROR_DATA, while an exception shows ERROR_NETWORK.
                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {
                }
            })
    }

    // Reloads page 1 on any return, whatever the request or result code.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        myCollection(1)
    }
}
