/*
 * Shows a doctor's offline clinic times as a list and lets the user change the noon, afternoon or
 * night entry of any row, then posts the whole list back. initData builds the adapter and starts
 * the fetch. A slot click in the adapter stores the row position, the slot label and the bean in
 * fields, then opens the dialog. The dialog's selection writes the chosen type into that row's map
 * under the slot label. Saving runs only while loadSuccess is true.
 */
package com.calnofen.doctor.ui.mine

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.DepartmentTimeAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.DepartmentTimeModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.setVisible
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.DateEventDialog
import com.calnofen.doctor.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_department_time.*

class LineDepartmentActivity : BaseModelActivity() {

    // Set to false before each fetch and on either error callback, and set to true only in the
    // fetch's success callback.
    private var loadSuccess: Boolean = false
    private lateinit var adapter: DepartmentTimeAdapter
    // Holds the localized slot label that is used as the key into a row's map. selectData must set
    // it before the dialog's selected callback reads it.
    private lateinit var time: String
    private var tagBean: DepartmentTimeModel.DataBean? = null
    private lateinit var dialog: DateEventDialog
    // Index into adapter.list of the row being edited. It defaults to 0 until a slot is clicked.
    private var tagPosition: Int = 0

    override fun initView() {
        super.initView()
        dialog = DateEventDialog(this)
        loading_view.setLoading(false)
        // The error view's reload action runs the same fetch again, which clears loadSuccess
        // first.
        loading_view.setReLoadDataListener(BaseNetView.ReLoadDataListener {
            departmentTime()
        })
    }

    override fun setContentView(): Int = R.layout.activity_department_time

    override fun initData() {
        super.initData()
        department_time_recycler.layoutManager = LinearLayoutManager(this)
        adapter = DepartmentTimeAdapter(this, mutableListOf())
        department_time_recycler.adapter = adapter

        departmentTime()

        adapter.setOnItemListener(object : DepartmentTimeAdapter.OnClickListener {
            override fun noonClick(position: Int, bean: DepartmentTimeModel.DataBean) {//中午
                // The map key comes from a string resource, so stored keys match the text of that
                // resource in the current locale.
                selectData(position, getString(R.string.str_noon), bean)
                dialog.show()
            }

            override fun afternoonClick(position: Int, bean: DepartmentTimeModel.DataBean) {//下午
                selectData(position, getString(R.string.str_afternoon), bean)
                dialog.show()
            }

            override fun nightClick(position: Int, bean: DepartmentTimeModel.DataBean) {//晚上
                selectData(position, getString(R.string.str_night), bean)
                dialog.show()
            }
        })

        dialog.setOnClickListener(object : DateEventDialog.OnClickListener {
            override fun selected(type: String) {
                // Changes only the in-memory row at tagPosition and redraws just that item.
                // Nothing reaches the server until save posts adapter.list.
                adapter.list[tagPosition].map[time] = type
                adapter.notifyItemChanged(tagPosition)
                dialog.dismiss()
            }

        })

        // event_layout is visible only while the dialog is showing and is hidden again on dismiss.
        dialog.setOnShowListener {
            setVisible(event_layout, View.VISIBLE)
        }

        dialog.setOnDismissListener {
            setVisible(event_layout, View.GONE)
        }

        department_time_bar.setRightBtnListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                // Taps before a load finishes, or after a load fails, do nothing.
                if (loadSuccess) {
                    save()
                }
            }
        })

    }

    // Stores the click context so the dialog's selected callback edits the correct row and slot.
    // Each click overwrites the previous values.
    private fun selectData(position: Int, timeSelect: String, bean: DepartmentTimeModel.DataBean) {
        this.tagPosition = position
        this.time = timeSelect
        this.tagBean = bean
    }

    /**
     * 获取科室出诊时间
     */
    private fun departmentTime() {
        // Cleared up front so save stays blocked while the request is in flight.
        loadSuccess = false
        val params = HttpParams()
        params.put("type", "1")
        AsyncEasyHttp.create(this@LineDepartmentActivity)
                .post("doctor/offline/time/getOfflineTimes")
                .params(params)
                .loading(LoadingDialog(this@LineDepartmentActivity))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // Set before parsing, so save is enabled as soon as this callback runs.
                        loadSuccess = true
                        loading_view.setStatue(BaseNetView.GONE)
                        val model = JsonUtil.toObject(result, DepartmentTimeModel::class.java)
                        val data = model.getData()
                        adapter.initData(data)
                    }

                    override fun fail(ex: Exception) {
                        loadSuccess = false
                        loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    // A response with no usable data counts as a failed load and shows the
                    // data-error state.
                    override fun noDataSuccess(result: String) {
                        loadSuccess = false
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun loginCallBack() {

                    }

                })
    }

    // Sends the full adapter.list, including every local edit, as the request body. On success it
    // shows the server message and closes the screen. On failure the screen stays open so the user
    // can try again.
    private fun save() {
        AsyncEasyHttp.create(this@LineDepartmentActivity)
                .post("doctor/offline/time/updateOfflineTimes")
                .requestBody(adapter.list)
                .loading(LoadingDialog(this@LineDepartmentActivity))
                .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.getMessage())
                        finish()
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                    // Shows the server's message but keeps the screen and its edits open.
                    override fun noDataSuccess(result: String) {
                        val model: BaseModel = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.getMessage())
                    }

                    override fun loginCallBack() {

                    }

                })
    }
}
