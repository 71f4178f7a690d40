/*
 * Shows one month's completed orders as a paged list, together with that month's total earnings.
 * Opening the screen builds the month picker and the list, then loads the current month through
 * getData, which starts the list request and the total request side by side. The shared fields
 * dateTime and page drive both requests, and refresh, load-more, the picker and the reload button
 * all lead back into getMonthList or getData. The finish and error flags let isError wait until
 * both callbacks have returned before it shows either the content or the error view.
 */
package com.calnofen.doctor.ui.mine

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.TimeUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.AccountMoneyModel
import com.calnofen.doctor.model.OrderMoneyListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.initMonthPicker
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_month_detail.*

import java.util.ArrayList
import java.util.Date

class MonthDetailActivity : BaseModelActivity() {

    /**
     * Six digits, the four-digit year followed by the two-digit month. It is lateinit and first
     * set by initMonthData, so the refresh and load-more listeners depend on initList having
     * already run.
     */
    private lateinit var dateTime: String
    /**
     * Page number of the list currently shown. It returns to 1 for a new month or a refresh, and a
     * successful response may overwrite it with the server's pageNum.
     */
    private var page = 1
    private lateinit var timePickerView: TimePickerView
    private lateinit var adapter: BaseRecyclerAdapter<OrderMoneyListModel.DataBean.ListBean>

    override fun setContentView(): Int {
        return R.layout.activity_month_detail
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setNoStatusBar(this)
        month_money_back_img.setOnClickListener(this)
        month_txt.setOnClickListener(this)
        month_list_recycler.layoutManager = LinearLayoutManager(this)
        loading_view.setLoading(false)
        // Retries both requests for the month and page currently stored.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getData()
            }
        })


    }

    override fun initData() {
        super.initData()
        monthDialog()
        // initList has to run before any request starts, because both the list callbacks and the
        // picker clear or fill the adapter.
        initList()

        // Setting page to 1 makes the success callback replace the rows instead of adding to them.
        // finishRefresh runs straight away and does not wait for the response.
        month_money_refresh.setOnRefreshListener {
            page = 1
            getMonthList(dateTime, page)
            month_money_refresh.finishRefresh()
        }

        // Asks for the next page without changing page. The field moves forward only when a
        // response reports its pageNum, so a failed load-more requests the same page again next
        // time.
        month_money_refresh.setOnLoadMoreListener {
            getMonthList(dateTime, page + 1)
            month_money_refresh.finishLoadMore()
        }
    }

    private fun initList() {
        adapter = object : BaseRecyclerAdapter<OrderMoneyListModel.DataBean.ListBean>(this, ArrayList(), R.layout.item_waiting_money) {
            override fun convert(holder: BaseRecyclerHolder, bean: OrderMoneyListModel.DataBean.ListBean, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.item_waiting_name_txt, bean.typeName)
                holder.setText(R.id.item_waiting_num_txt, "订单编号：${bean.orderNumber}")
                holder.setText(R.id.item_waiting_time_txt, bean.createdAt)
                holder.setText(R.id.item_waiting_money_txt, "+${bean.price}")
            }

        }

        month_list_recycler.adapter = adapter

        // This is called only after the adapter is attached, so the first responses find it ready.
        initMonthData()
    }

    private fun initMonthData() {
        val mDate = Date(System.currentTimeMillis())
        val year = TimeUtil.getStringByFormat(mDate, "yyyy")
        val month = TimeUtil.getStringByFormat(mDate, "MM")
        month_txt.text = "${year}年${month}月"
        page = 1
        // For example, year "yyyy" and month "07" join into "yyyy07", the value sent as dateTime.
        dateTime = "$year$month"
        getData()
    }

    private fun getData() {
        getMonthList(dateTime, page)
        getMonthMoney(dateTime)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.month_money_back_img -> {
                finish()
            }
            R.id.month_txt -> {
                timePickerView.show()
            }
        }
    }

    private fun monthDialog() {
        timePickerView = initMonthPicker(this, "选择月份", object : OnTimeSelectListener {
            override fun onTimeSelect(date: Date?, v: View?) {
                val time = TimeUtil.getStringByFormat(date, "yyyy年MM月")
                month_txt.text = time
                val year = TimeUtil.getStringByFormat(date, "yyyy")
                val month = TimeUtil.getStringByFormat(date, "MM")
                page = 1
                dateTime = "$year$month"

                // Empties the list at once, so the old month's rows are not visible while the new
                // month loads.
                adapter.initData(null)
                getData()
            }

        })
    }

    /**
     * finish1 and error1 track the list request, and finish2 and error2 track the total request. A
     * finish flag is false while its request is running, and an error flag is true if that request
     * ended without data.
     */
    private var finish1 = false
    private var finish2 = false
    private var error1 = false
    private var error2 = false

    private fun getMonthList(dateTime: String, pageNum: Int) {
        finish1 = false
        val params = HttpParams()
        params.put("dateTime", dateTime)
        params.put("pageNum", pageNum.toString())
        // The page size is fixed, so each load-more adds at most 10 rows.
        params.put("pageSize", "10")
        AsyncEasyHttp.create(this).post("orders/getOrdersCompleteByMonth")
                .params(params)
                .loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        finish1 = true
                        error1 = false
                        isError()

                        val model = JsonUtil.toObject(result, OrderMoneyListModel::class.java)
                        // page is set only when the response reports a last page or a next page.
                        // If both are false, page keeps its earlier value. For example, asking for
                        // page 3 and getting pageNum 3 with hasNextPage true sets page to 3.
                        if (model.data.isLastPage || model.data.isHasNextPage) {
                            page = model.data.pageNum
                        }

                        // Page 1 replaces every row through initData. Later pages are passed to
                        // updateData.
                        if (page == 1) {
                            adapter.initData(model.data.list)
                        } else {
                            adapter.updateData(model.data.list)
                        }

                        // A total of 0 or a null list swaps the refresh layout for the no-data
                        // layout.
                        if (model.data.total == 0 || model.data.list == null) {
                            no_data_layout.visibility = View.VISIBLE
                            month_money_refresh.visibility = View.GONE
                        } else {
                            no_data_layout.visibility = View.GONE
                            month_money_refresh.visibility = View.VISIBLE
                        }
                    }

                    override fun loginCallBack() {
                    }

                    // A response without data is treated the same as a failure for the combined
                    // page state.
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

    private fun getMonthMoney(dateTime: String) {
        finish2 = false
        // The total is reset before the request, so a failed request shows ¥0.00 and not the
        // previous month's amount.
        month_money_txt.text = "¥0.00"
        val params = HttpParams()
        params.put("dateTime", dateTime)
        AsyncEasyHttp.create(this).post("orders/getMoneyCountCompleteByMonth")
                .params(params)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        finish2 = true
                        error2 = false
                        isError()
                        val model = JsonUtil.toObject(result, AccountMoneyModel::class.java)
                        month_money_txt.text = "¥${model.data}"
                    }

                    override fun loginCallBack() {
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

    // Updates the page state once both the list and the month total requests have finished
    private fun isError() {
        // Whichever callback returns second decides the outcome. For example, if the list succeeds
        // first, nothing changes yet. If the total then fails, top_layout is hidden and the error
        // view appears.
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

}
