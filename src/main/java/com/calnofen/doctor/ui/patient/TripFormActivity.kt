/*
 * Shows the doctor's questionnaire list and opens screens to view a questionnaire, add one or open
 * the form table. initData sets up the recycler adapter and calls questionList, which posts to the
 * list endpoint and switches the BaseNetView between its loading, error and hidden states. The
 * isLoading flag stays true while that request is pending, and onMultiClick ignores the two header
 * buttons until it turns false. Any child screen that returns result code 200 triggers a fresh
 * load.
 */
package com.calnofen.doctor.ui.patient

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.QuestionListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView

/**
 * 问卷列表
 */
class TripFormActivity : BaseModelActivity() {
    /**
     * Assigned in initData before the first questionList call, because the success callback writes
     * into it.
     */
    private lateinit var adapter: BaseRecyclerAdapter<QuestionListModel.DataBean>
    /**
     * Starts true so that header clicks are ignored until the first list request answers.
     */
    private var isLoading: Boolean = true

    override fun setContentView(): Int {
        return R.layout.activity_trip_form
    }

    override fun initView() {
        super.initView()
        // Both layouts use this activity as their click listener, and onMultiClick handles their
        // ids.
        findViewById<RelativeLayout>(R.id.form_table_layout).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.red_question_layout).setOnClickListener(this)
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        isLoading = true
        // The reload action on the error view repeats the list request.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                isLoading = true
                questionList()
            }
        })
    }

    override fun initData() {
        super.initData()
        // Starts empty, and the server reply replaces it through adapter.initData.
        val data: MutableList<QuestionListModel.DataBean> = ArrayList()
        findViewById<RecyclerView>(R.id.form_recycler).layoutManager = LinearLayoutManager(baseContext)
        adapter = object : BaseRecyclerAdapter<QuestionListModel.DataBean>(baseContext, data, R.layout.item_trip_form) {
            override fun convert(holder: BaseRecyclerHolder, item: QuestionListModel.DataBean, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.item_tips_title_txt, item.name)
            }
        }
        findViewById<RecyclerView>(R.id.form_recycler).adapter = adapter
        questionList()
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<QuestionListModel.DataBean> {
            override fun onItemClick(parent: RecyclerView?, itemView: View?, item: QuestionListModel.DataBean, position: Int) {
                // Passes the questionnaire's name, introduction and id to the detail screen under
                // these keys.
                val bundle = Bundle()
                bundle.putString("key list title", item.name)
                bundle.putString("key list content", item.introduction)
                bundle.putInt("key list id", item.id)
                val intent = Intent(this@TripFormActivity, LibraryDetailInfoActivity::class.java)
                intent.putExtras(bundle)
                // onActivityResult reloads the list only when this screen returns result code 200.
                startActivityForResult(intent, 200)
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        // Clicks made while a list request is pending are dropped.
        if (isLoading) {
            return
        }
        when (v.id) {
            R.id.red_question_layout -> {
                // This request code differs from the others, but onActivityResult does not check
                // request codes.
                startActivityForResult(Intent(this@TripFormActivity, NewAddLibraryActivity::class.java), 2)
            }
            R.id.form_table_layout -> {
                startActivityForResult(Intent(this@TripFormActivity, FormTableActivity::class.java), 200)
            }
            else -> {
            }
        }
    }

    private fun questionList() {
        isLoading = true
        AsyncEasyHttp.create(this).post("questionnaires/doctor/list")
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun noDataSuccess(result: String) {
                        // isLoading is cleared in every callback, so the header buttons unlock
                        // whatever the outcome.
                        isLoading = false
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun success(result: String) {
                        isLoading = false
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                        val model = JsonUtil.toObject(result, QuestionListModel::class.java)
                        adapter.initData(model.data)
                    }

                    override fun loginCallBack() {
                        // Only the flag is cleared here, and the loading view keeps its last
                        // state.
                        isLoading = false
                    }

                    override fun fail(ex: Exception) {
                        isLoading = false
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only result code 200 triggers a reload, and since the request code is not checked, a
        // return from any of the three screens counts.
        if (200 == resultCode) {
            questionList()
        }
    }
}
