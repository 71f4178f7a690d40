/*
 * Shows the questionnaire library as a list loaded from the server and opens a detail screen for
 * the tapped entry. initData builds the adapter over an empty list and then calls list(), whose
 * success callback fills that adapter. The BaseNetView overlay starts in LOADING and switches to
 * GONE, NO_DATA, ERROR_DATA or ERROR_NETWORK according to the outcome. Its reload hook calls
 * list() again. Tapping a row passes the entry's name, introduction and integer id to
 * LibraryDetailInfoActivity. A 200 result coming back from that screen is forwarded as this
 * screen's own result.
 */
package com.calnofen.doctor.ui.patient

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.QuestionListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView

/**
 * 量表库列表
 */
class FormTableActivity : BaseModelActivity() {
    /**
     * Assigned in initData before the first list() call. list()'s success callback writes into it,
     * so it must exist before any response arrives.
     */
    private lateinit var adapter: BaseRecyclerAdapter<QuestionListModel.DataBean>

    override fun setContentView(): Int {
        return R.layout.activity_form_table
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setNoStatusBar(this@FormTableActivity)
        findViewById<ImageView>(R.id.back_img).setOnClickListener(this)
        // Starts in LOADING so the overlay covers the empty list until the first response decides
        // its state.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object :
            BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                list()
            }
        })
    }

    override fun initData() {
        super.initData()
        // The adapter starts with no rows. adapter.initData later supplies the server's rows.
        val data = mutableListOf<QuestionListModel.DataBean>()
        findViewById<RecyclerView>(R.id.form_table_recycler).layoutManager =
            LinearLayoutManager(baseContext)
        adapter = object :
            BaseRecyclerAdapter<QuestionListModel.DataBean>(
                baseContext,
                data,
                R.layout.item_trip_form
            ) {
            override fun convert(
                holder: BaseRecyclerHolder,
                item: QuestionListModel.DataBean,
                position: Int,
                isScrolling: Boolean
            ) {
                // Each row shows only the name. The introduction and id are used only when opening
                // the detail screen.
                holder.setText(R.id.item_tips_title_txt, item.name)

            }
        }
        findViewById<RecyclerView>(R.id.form_table_recycler).adapter = adapter
        adapter.setOnItemClickListener(object :
            BaseRecyclerAdapter.OnItemClickListener<QuestionListModel.DataBean> {
            override fun onItemClick(
                parent: RecyclerView?,
                view: View?,
                item: QuestionListModel.DataBean,
                position: Int
            ) {
                val bundle = Bundle().apply {
                    putString("key list title", item.name)
                    putString("key list content", item.introduction)
                    // The id is stored as an Int, and LibraryDetailInfoActivity reads it back with
                    // getInt before converting it to a string.
                    putInt("key list id", item.id)
                }
                val intent = Intent(this@FormTableActivity, LibraryDetailInfoActivity::class.java)
                intent.putExtras(bundle)
                // Request code 200 is paired with the result code the detail flow may return; it is
                // passed on to this screen's caller, and the list here is not refreshed on return.
                startActivityForResult(intent, 200)
            }
        })
        list()
    }

    /**
     * back_img was given this activity as its click listener in initView, so its taps arrive here.
     */
    override fun onMultiClick(view: View) {
        super.onMultiClick(view)
        when (view.id) {
            R.id.back_img -> {
                finish()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so any child result of 200 is passed on to this screen's
        // caller.
        if (200 == resultCode) setResult(200)
    }

    private fun list() {
        // The library list is requested with no parameters.
        AsyncEasyHttp.create(this)
            .post("questionnaires/library/list")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Set before parsing, so an empty data list then overrides it with NO_DATA;
                    // reLoadData calls list() again.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val questionListModel = JsonUtil.toObject(result, QuestionListModel::class.java)
                    // A null or empty data list shows NO_DATA. Otherwise the rows are handed to
                    // the adapter.
                    if (questionListModel.data == null || questionListModel.data.size == 0) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                    } else {
                        adapter.initData(questionListModel.data)
                    }
                }

                override fun noDataSuccess(result: String) {
                    // A response without data is shown as a data error, and a thrown exception is
                    // shown as a network error. Both states offer reload, which calls list().
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {
                }
            })
    }
}
