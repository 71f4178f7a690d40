/*
 * Shows one library questionnaire's title, introduction and item list, and lets the doctor add it
 * to their own questionnaires. initData reads the title, introduction and integer id from the
 * extras, stores the id as a string, and fetches the details. The reload hook and the title bar's
 * right button both read that same id field. Fetched details replace the contents of the list the
 * adapter was built on, and then the adapter is notified. A successful add returns result code 200
 * and closes the screen. FormTableActivity forwards that code to its own caller.
 */
package com.calnofen.doctor.ui.patient

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.LibraryDetailAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.LibraryDetailModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams

/**
 * 量表库详情
 */
class LibraryDetailInfoActivity : BaseModelActivity() {
    /**
     * The adapter is built on this same instance, so updates must change it in place and then
     * notify the adapter.
     */
    private val list = mutableListOf<LibraryDetailModel.DataBean>()
    private lateinit var adapter: LibraryDetailAdapter
    /**
     * Starts empty and is set in initData. Until then, reload and add would send an empty id.
     */
    private var id = ""
    override fun setContentView(): Int {
        return R.layout.activity_library_detail_info
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setNoStatusBar(this@LibraryDetailInfoActivity)
        findViewById<BaseNetView>(R.id.loading_view).setLoading(false)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object :
            BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getDetail(id)
            }
        })
        // 添加到我的问卷
        findViewById<BaseTitleBar>(R.id.library_detail_title_bar).setRightBtnListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                addMine(id)
            }
        })
    }

    override fun initData() {
        super.initData()
        findViewById<RecyclerView>(R.id.library_info_recycler).layoutManager =
            LinearLayoutManager(this@LibraryDetailInfoActivity)
        adapter = LibraryDetailAdapter(this@LibraryDetailInfoActivity, list)
        findViewById<RecyclerView>(R.id.library_info_recycler).adapter = adapter
        intent.extras?.run {
            findViewById<BaseTitleBar>(R.id.library_detail_title_bar).setTitleText(getString("key list title"))
            findViewById<TextView>(R.id.library_detail_name).text = getString("key list title")
            // TextUtils.isEmpty treats a missing extra and an empty string alike. Both show the
            // placeholder introduction.
            if (TextUtils.isEmpty(getString("key list content"))) {
                findViewById<TextView>(R.id.library_describe_t).text = "暂无简介"
            } else {
                findViewById<TextView>(R.id.library_describe_t).text = getString("key list content")
            }
            // Bundle.getInt returns 0 for a missing key, so an absent id becomes "0". An id of 42
            // becomes "42".
            id = getInt("key list id").toString()
            getDetail(id)
        }
    }

    /**
     * Saves this questionnaire into the doctor's own list; result code 200 tells the list screens.
     */
    private fun addMine(id: String) {
        val httpParams = HttpParams()
        httpParams.put("id", id)
        AsyncEasyHttp.create(this)
            .post("questionnaires/doctor/save")
            .params(httpParams)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // The server's message is shown for both kinds of response. Only success sets
                    // result 200 and closes the screen.
                    ToastUtil.showShort(JsonUtil.toObject(result, BaseModel::class.java).message)
                    setResult(200)
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort(JsonUtil.toObject(result, BaseModel::class.java).message)
                }

                override fun fail(ex: Exception) {
                    // On a request failure a generic toast is shown and the screen stays open, so
                    // the button can be pressed again.
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {
                }
            })
    }

    private fun getDetail(id: String) {
        val httpParams = HttpParams()
        httpParams.put("id", id)
        AsyncEasyHttp.create(this)
            .post("questionnaires/details")
            .params(httpParams)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Set on every successful response, including a reload after an earlier
                    // failure or empty result.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val libraryDetailModel = JsonUtil.toObject(result, LibraryDetailModel::class.java)
                    // Clearing first keeps a reload from appending duplicate rows to those already
                    // shown.
                    list.clear()
                    list.addAll(libraryDetailModel.data)
                    adapter.notifyDataSetChanged()
                }

                override fun noDataSuccess(result: String) {
                    // The error states show the overlay, whose reload calls getDetail again with
                    // the stored id.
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
