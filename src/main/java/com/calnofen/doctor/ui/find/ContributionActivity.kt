/*
 * Shows a paged list of column submissions fetched from doctor/columns/list, twenty per request,
 * each row with its title, a status text and, when one was sent, a rejection reason. The page
 * field is the shared state. Reload, pull-to-refresh and a returning submit screen reset it to 1,
 * and load-more asks for the next number. columnList's success handler then decides from the
 * response whether the adapter's data is replaced or passed to updateData.
 */
package com.calnofen.doctor.ui.find

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.calnofen.doctor.widget.BaseNetView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.ColumnListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.columnStatusFilter
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_contribution.*

class ContributionActivity : BaseModelActivity() {

    // Assigned in initData, starting on an empty list, before the first request is sent, so the
    // response callbacks can use it.
    private lateinit var adapter: BaseRecyclerAdapter<ColumnListModel.DataBean.ListBean>

    override fun initView() {
        super.initView()
        commit_contribution_btn.setOnClickListener(this)
        // The loading state stays until the first response switches it; its reload action restarts
        // from page 1.
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener {
            page = 1
            columnList(page)
        }
    }

    override fun initData() {
        super.initData()
        val list = ArrayList<ColumnListModel.DataBean.ListBean>()
        adapter = object : BaseRecyclerAdapter<ColumnListModel.DataBean.ListBean>(
            baseContext, list, R.layout.item_contribution) {
            override fun convert(holder: BaseRecyclerHolder, item: ColumnListModel.DataBean.ListBean, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.item_column_title, item.title)
                holder.setText(R.id.item_column_reason, "审核未通过 原因：${item.content}")
                val isYes = item.isYes

                // Whatever columnStatusFilter returns for isYes and the status view becomes that
                // view's text.
                columnStatusFilter(isYes, holder.getView<TextView>(R.id.item_column_status))
                    .apply { holder.setText(R.id.item_column_status, this) }

                // The rejection reason is only shown when the server sent one
                if (item.content.isNullOrEmpty()) {
                    holder.getView<TextView>(R.id.item_column_reason).visibility = View.GONE
                }else{
                    holder.getView<TextView>(R.id.item_column_reason).visibility = View.VISIBLE
                }
            }
        }
        contribution_recycler.layoutManager = LinearLayoutManager(baseContext)
        contribution_recycler.adapter = adapter

        columnList(page)
        refreshLoad()
    }

    private var page = 1

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when(v.id){
            R.id.commit_contribution_btn ->{
                // The request code 10002 is sent here, while onActivityResult reacts to a result
                // code of 10002.
                startActivityForResult(Intent(this,CommitContributionActivity::class.java), 10002)
            }
        }
    }

    private fun refreshLoad() {
        column_refresh.setOnRefreshListener {
            page = 1
            columnList(page)
            column_refresh.finishRefresh()
        }

        column_refresh.setOnLoadMoreListener {
            // Only the requested number is page + 1; page itself moves only when the response's
            // pageNum is taken over.
            columnList(page + 1)
            column_refresh.finishLoadMore()
        }
    }

    private fun columnList(requestPage: Int){
        val params = HttpParams()
        params.put("pageNum",requestPage.toString())
        params.put("pageSize","20")
        AsyncEasyHttp.create(this)
            .post("doctor/columns/list")
            .params(params)
            .execute(object :AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    val model = JsonUtil.toObject(result, ColumnListModel::class.java)
                    val data = model.data

                    // Only take over the server's page number while paging is still meaningful
                    if(data.isHasNextPage || data.isIsLastPage){
                        page = data.pageNum
                    }
                    // Example: with page 1, load-more requests 2. A reply with pageNum 2 and
                    // hasNextPage true sets page to 2 and goes to updateData. A reply with neither
                    // flag leaves page at 1, so its list replaces the adapter's data.
                    if(page == 1){
                        adapter.initData(data.list)
                    }else{
                        adapter.updateData(data.list)
                    }

                    // The list is handed to the adapter before this check; the submit button stays
                    // visible in both branches, so a submission can be started even with an empty
                    // list.
                    if (data.total == 0 || data.list == null) {
                        loading_view.setStatue(BaseNetView.NO_DATA)

                        column_refresh.visibility = View.GONE
                        commit_contribution_btn.visibility = View.VISIBLE

                    } else {
                        column_refresh.visibility = View.VISIBLE
                        commit_contribution_btn.visibility = View.VISIBLE

                    }
                }

                override fun noDataSuccess(result: String) {
                    // A reply treated as having no data and a failed request both hide the list
                    // and the submit button, leaving only the error view with its reload action.
                    loading_view.setStatue(BaseNetView.ERROR_DATA)

                    column_refresh.visibility = View.GONE
                    commit_contribution_btn.visibility = View.GONE
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)

                    column_refresh.visibility = View.GONE
                    commit_contribution_btn.visibility = View.GONE
                }

                override fun loginCallBack() {

                }

            })

    }

    override fun setContentView(): Int = R.layout.activity_contribution

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any return with result code 10002 reloads the list from page 1, whatever the request
        // code.
        if(10002 == resultCode){
            page = 1
            columnList(page)
        }
    }
}
