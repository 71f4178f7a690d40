/*
 * Shows a paged list of help entries from the common/helps/list endpoint, twenty per page with
 * type 1, and opens a tapped entry's title and content in RichTextActivity. initList is the single
 * loading path: the first load, the retry of loading_view, pull-to-refresh and load-more all call
 * it. Its success callback advances page and decides whether the adapter's rows are replaced or
 * extended. loading_view starts in the loading state and is moved to hidden, no-data or error by
 * the outcome of each request. The help button opens QuestionDetailActivity with a fixed title.
 */
package com.calnofen.doctor.ui.patient

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.PatientHelperModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.web.RichTextActivity
import com.calnofen.doctor.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_patient_help.*

class PatientHelpActivity : BaseModelActivity() {

    // Last page number confirmed by a reply; load-more asks for page + 1, and the retry of
    // loading_view asks for page again.
    private var page = 1
    private lateinit var adapter: BaseRecyclerAdapter<PatientHelperModel.DataBean.ListBean>

    override fun setContentView(): Int {
        return R.layout.activity_patient_help
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.patient_help_fake_status_bar))
        findViewById<AppCompatButton>(R.id.help_btn).setOnClickListener(this)
        patient_helper_recycler.layoutManager = LinearLayoutManager(this)
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                // Retries with the page last confirmed by the server, which is 1 until a reply
                // moves it.
                initList(page)
            }

        })
    }

    override fun initData() {
        super.initData()
        val list = ArrayList<PatientHelperModel.DataBean.ListBean>()
        adapter = object : BaseRecyclerAdapter<PatientHelperModel.DataBean.ListBean>(baseContext, list, R.layout.item_helper) {
            override fun convert(holder: BaseRecyclerHolder, item: PatientHelperModel.DataBean.ListBean, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.item_helper_title, item.title)
            }
        }
        patient_helper_recycler.adapter = adapter
        // Resetting page to 1 first makes a later load-more continue from 2; finishRefresh runs
        // right after the request is sent, so the indicator does not wait for the reply.
        patient_helper_refresh.setOnRefreshListener {
            page = 1
            initList(page)
            patient_helper_refresh.finishRefresh()
        }
        // page is not changed here, only by a reply: with page 3 this asks for 4, and page becomes
        // 4 once a reply with pageNum 4 carries hasNextPage or lastPage.
        patient_helper_refresh.setOnLoadMoreListener {
            initList(page + 1)
            patient_helper_refresh.finishLoadMore()
        }
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<PatientHelperModel.DataBean.ListBean> {
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: PatientHelperModel.DataBean.ListBean?, position: Int) {
                val listBundle = Bundle()
                // bean!! throws if the adapter hands over a null item; title and content travel to
                // RichTextActivity under these two keys.
                listBundle.putString("key title", bean!!.title)
                listBundle.putString("key content", bean.content)
                val intent = Intent(this@PatientHelpActivity, RichTextActivity::class.java)
                intent.putExtras(listBundle)
                startActivityForResult(intent, 200)
            }
        })
        //请求网络
        initList(page)
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.help_btn -> {
                val bundle = Bundle()
                bundle.putString("key title", "反馈")
                startActivity(QuestionDetailActivity::class.java, bundle)
            }
        }
    }


    // Sends one page request with pageNum, the fixed pageSize and type as strings; the adapter and
    // loading_view are only touched in the callbacks below.
    private fun initList(pageNum: Int) {
        val mHttpParams = HttpParams()
        mHttpParams["pageNum"] = pageNum.toString()
        mHttpParams["pageSize"] = "20"
        //网络请求数据
        mHttpParams["type"] = "1"
        AsyncEasyHttp.create(this).post("common/helps/list")
                .params(mHttpParams)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // Set before parsing, so the loading view leaves its loading
                        // state even if the list turns out to be empty.
                        loading_view.setStatue(BaseNetView.GONE)

                        val model = JsonUtil.toObject(result, PatientHelperModel::class.java)

                        val bean = model.data

                        // page follows the reply only when a next page or the last page is
                        // flagged; with page 2 and a reply for pageNum 3 carrying neither flag,
                        // page stays 2 and the next load-more asks for 3 again.
                        if (bean.isHasNextPage || bean.isLastPage) {
                            page = bean.pageNum
                        }

                        // When the reply is page 1 the list is replaced, otherwise the new rows
                        // are appended.
                        if (bean.pageNum == 1) {
                            adapter.initData(bean.list)
                        } else {
                            adapter.updateData(bean.list)
                        }
                        // Checked after the adapter is fed, so NO_DATA overrides the GONE set
                        // above; a non-null list with total above zero leaves the view hidden.
                        if (bean.list == null || bean.total == 0) {
                            loading_view.setStatue(BaseNetView.NO_DATA)
                        }
                    }

                    override fun loginCallBack() {

                    }

                    // noDataSuccess and fail both put loading_view in the error state, from which
                    // its retry listener calls initList(page).
                    override fun noDataSuccess(result: String) {
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(ex: Exception) {
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }
                })
    }
}
