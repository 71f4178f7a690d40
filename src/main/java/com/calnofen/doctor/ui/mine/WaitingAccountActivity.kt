/*
 * Shows a total of money waiting to be collected and a paged list of orders, each fetched by its
 * own POST request through AsyncEasyHttp. Each request clears its finish flag when it starts, and
 * its callbacks set its finish and error flags and then call isError. isError changes the screen
 * state only once both requests have reported back. The current list page is held in page:
 * pull-to-refresh resets it to 1, load-more asks for page + 1, and the list response decides
 * whether page moves.
 */
package com.calnofen.doctor.ui.mine

import android.annotation.SuppressLint
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.AccountMoneyModel
import com.calnofen.doctor.model.OrderMoneyListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_waiting_account.*

class WaitingAccountActivity : BaseModelActivity() {
    // Assigned in initData before the first requests go out; the list callback fills it through
    // initData or updateData.
    private lateinit var adapter: BaseRecyclerAdapter<OrderMoneyListModel.DataBean.ListBean>
    // finish1 and error1 belong to waitingMoney; finish2 and error2 belong to waitingList. isError
    // reads all four.
    private var finish1 = false
    private var finish2 = false
    private var error1 = false
    private var error2 = false
    // Only reset here or moved to the server's pageNum, so a load-more request that gets no usable
    // reply leaves it unchanged.
    private var page = 1

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()
        waiting_account_back_img.setOnClickListener(this)

        StatusBarUtil.setNoStatusBar(this)
        val layoutManager = LinearLayoutManager(this)
        waiting_account_recycler.layoutManager = layoutManager
        loading_view.setLoading(false)
        // Resets to the first page and reruns both requests, so both finish flags drop to false
        // and isError waits for two fresh results.
        loading_view.setReLoadDataListener {
            page = 1
            waitingList(page)
            waitingMoney()
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()
        val dataList = mutableListOf<OrderMoneyListModel.DataBean.ListBean>()
        adapter =
            object : BaseRecyclerAdapter<OrderMoneyListModel.DataBean.ListBean>(this, dataList, R.layout.item_waiting_money) {
                override fun convert(
                    holder: BaseRecyclerHolder,
                    bean: OrderMoneyListModel.DataBean.ListBean,
                    position: Int,
                    isScrolling: Boolean
                ) {
                    holder.setText(R.id.item_waiting_name_txt, bean.typeName)
                    holder.setText(R.id.item_waiting_num_txt, "订单编号：${bean.orderNumber}")
                    holder.setText(R.id.item_waiting_time_txt, bean.createdAt)
                    holder.setText(R.id.item_waiting_money_txt, "+${bean.price}")
                }

            }
        waiting_account_recycler.adapter = adapter
        waitingMoney()
        waitingList(page)

        // Only the list request is rerun here, so isError combines the new list result with the
        // money flags left by the last waitingMoney call.
        waiting_account_refresh.setOnRefreshListener {
            page = 1
            waitingList(page)
            waiting_account_refresh.finishRefresh()
        }
        waiting_account_refresh.setOnLoadMoreListener {
            waitingList(page + 1)
            waiting_account_refresh.finishLoadMore()
        }
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.waiting_account_back_img -> {
                finish()
            }
        }
    }

    /**
     * 待计收金额
     */
    @SuppressLint("SetTextI18n")
    private fun waitingMoney() {
        finish1 = false
        AsyncEasyHttp.create(this).post("orders/getMoneyCountToBeCollect").execute(object : AsyncEasyHttp.EasyHttpCallBack {
            override fun loginCallBack() {
            }

            override fun success(result: String) {
                // isError runs before the body is parsed, so the error or normal view is chosen
                // before the amount text is set.
                finish1 = true
                error1 = false
                isError()
                val data = JsonUtil.toObject(result, AccountMoneyModel::class.java)
                waiting_money_txt.text = "¥${data.data}"
            }

            override fun noDataSuccess(result: String) {
                finish1 = true
                error1 = true
                isError()
            }

            override fun fail(ex: Exception) {
                finish1 = true
                error1 = true
                isError()
            }

        })
    }

    /**
     * 待计收列表
     */
    @SuppressLint("SetTextI18n")
    private fun waitingList(currentPage: Int) {
        finish2 = false
        val httpParams = HttpParams()
        httpParams.put("pageNum", currentPage.toString())
        // Pages hold 10 orders each.
        httpParams.put("pageSize", "10")
        AsyncEasyHttp.create(this).post("orders/getOrdersToBeCollect")
            .params(httpParams)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun loginCallBack() {
                }

                override fun success(result: String) {
                    finish2 = true
                    error2 = false
                    isError()
                    val data = JsonUtil.toObject(result, OrderMoneyListModel::class.java)
                    // page follows pageNum only when the server sets one of these flags. For
                    // example, if page is 1 and a page-2 reply has neither flag set, page stays 1
                    // and initData is used instead of updateData.
                    if (data.data.isHasNextPage || data.data.isLastPage) {
                        page = data.data.pageNum
                    }
                    // The first page goes to initData and later pages go to updateData.
                    if (page == 1) {
                        adapter.initData(data.data.list)
                    } else {
                        adapter.updateData(data.data.list)
                    }

                    // A total of 0 or a null list shows the empty layout and hides the refresh
                    // container, even after a page has already been loaded.
                    if (data.data.total == 0
                        || data.data.list == null
                    ) {
                        no_data_layout.visibility = View.VISIBLE
                        waiting_account_refresh.visibility = View.GONE
                    } else {
                        no_data_layout.visibility = View.GONE
                        waiting_account_refresh.visibility = View.VISIBLE
                    }
                }

                override fun noDataSuccess(result: String) {
                    finish2 = true
                    error2 = true
                    isError()
                }

                override fun fail(ex: Exception) {
                    finish2 = true
                    error2 = true
                    isError()
                }

            })
    }

    // Does nothing until both requests have finished. If either one failed or returned no data, it
    // hides top_layout and puts loading_view into ERROR_DATA. Otherwise it shows top_layout and
    // hides the loading view.
    private fun isError() {
        if (finish1 && finish2) {
            if (error1 || error2) {
                top_layout.visibility = View.GONE
                loading_view.setStatue(BaseNetView.ERROR_DATA)
            } else {
                top_layout.visibility = View.VISIBLE
                loading_view.setStatue(BaseNetView.GONE)
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.activity_waiting_account
    }
}
