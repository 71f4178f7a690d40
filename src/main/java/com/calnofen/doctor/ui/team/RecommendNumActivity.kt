package com.calnofen.doctor.ui.team

import android.annotation.SuppressLint

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.DoctorToDoctorModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog

/**
 * Lists the doctors who registered through this doctor's invitation. A status view shows loading,
 * empty and failure states.
 */
class RecommendNumActivity : BaseModelActivity() {
    private val list: MutableList<DoctorToDoctorModel.DataBean> = mutableListOf()
    private var adapter: BaseRecyclerAdapter<DoctorToDoctorModel.DataBean>? = null

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.recommend_num_fake_status_bar))
        // Status 0 is set before the first request. Later the callbacks set 5 on success, 2 on an
        // empty list, 4 on no data and 3 on failure.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(0)
        // Reload runs the same request again, so it follows the same status transitions.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getData()
            }
        })
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        super.initData()
        // The adapter wraps this same list instance, so changes made to the list are what it
        // binds.
        adapter = object : BaseRecyclerAdapter<DoctorToDoctorModel.DataBean>(this, list, R.layout.item_recommend_num) {
            override fun convert(holder: BaseRecyclerHolder, item: DoctorToDoctorModel.DataBean, position: Int, isScrolling: Boolean) {
                // Each row shows the doctor's name inside a fixed sentence, with the registration
                // time on a separate line.
                holder.setText(R.id.register_msg, "医生${item.name}已完成注册")
                holder.setText(R.id.register_time, item.time)
            }
        }
        findViewById<RecyclerView>(R.id.recommend_num_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recommend_num_recycler).adapter = adapter

        // The request runs only after the adapter and layout manager are attached.
        getData()
    }

    private fun getData() {
        AsyncEasyHttp.create(this)
            .post("doctor/teams/getDoctorToDoctorList")
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(5)
                    val data = JsonUtil.toObject(result, DoctorToDoctorModel::class.java)
                    // Clearing first means a reload replaces the rows instead of appending them.
                    list.clear()
                    data.data?.let { list.addAll(it) }
                    adapter?.notifyDataSetChanged()
                    // An empty result replaces status 5 with 2.
                    if (data.data == null || data.data.size == 0) {
                        findViewById<BaseNetView>(R.id.loading_view).setStatue(2)
                    }
                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(4)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(3)
                }

                override fun loginCallBack() {}
            })
    }

    override fun setContentView(): Int = R.layout.activity_recommend_num
}
