/*
 * Lets a doctor view and edit the list of diseases they are good at, backed by one shared list,
 * selectData. initData loads the saved list from the server into selectData, and the RecyclerView
 * adapter shows that same list. Diseases come back from SearchDiseaseActivity through
 * onActivityResult, and the row delete buttons remove them, all changing selectData in place.
 * commitData sends the whole list back as JSON. On a load failure the loading view offers a retry,
 * which runs the same fetch again.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.google.gson.Gson
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.DiseaseModel
import com.calnofen.doctor.model.DoctorExperienceModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.SearchDiseaseActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams

class DoctorExperienceActivity : BaseModelActivity() {

    /**
     * Created in initView over selectData, so initView must run before any callback that calls
     * notifyDataSetChanged.
     */
    private lateinit var adapter: BaseRecyclerAdapter<DiseaseModel>

    /**
     * Single source of truth for the shown rows; the adapter, the fetch callback, the delete
     * buttons and onActivityResult all mutate this same instance rather than replacing it.
     */
    val selectData = mutableListOf<DiseaseModel>()


    override fun setContentView(): Int {
        return R.layout.activity_doctor_experience
    }

    override fun initView() {

        // Hint telling the user to search by typing one character and to add at least one disease.
        findViewById<TextView>(R.id.sub_title).text =
            "如查询高血压。只需在搜索框内输入\"高\"，系统会自动搜索带\"高\"字的病症，请至少添加一个擅长病症。"
        findViewById<AppCompatButton>(R.id.register_compete).setOnClickListener(this)
        findViewById<TextView>(R.id.search_doctor_content_edt).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.data_recycler).layoutManager =
            LinearLayoutManager(this)

        adapter =
            object :
                BaseRecyclerAdapter<DiseaseModel>(this, selectData, R.layout.item_disease) {
                override fun convert(
                    holder: BaseRecyclerHolder,
                    item: DiseaseModel,
                    position: Int,
                    isScrolling: Boolean
                ) {
                    holder.setText(R.id.disease_title_txt, item.diseaseName)
                    holder.getView<AppCompatImageView>(R.id.delete_disease_img)
                        .setOnClickListener(object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                // Deletion is refused when only one row is left, so the list can
                                // never be emptied from the UI; with three rows, deleting one
                                // leaves two.
                                if (1 == selectData.size) {
                                    ToastUtil.showShort("请至少保留一项擅长病症")
                                } else {
                                    // Uses the position captured at bind time;
                                    // notifyDataSetChanged rebinds every row, so the remaining
                                    // rows get fresh positions after a removal.
                                    selectData.removeAt(position)
                                    notifyDataSetChanged()
                                }
                            }

                        })
                }

            }

        findViewById<RecyclerView>(R.id.data_recycler).adapter = adapter

        findViewById<BaseNetView>(R.id.loading_view).setLoading(false)

        // A retry on the error state just repeats the initial fetch.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object :
            BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                disease()
            }

        })

    }

    override fun initData() {
        disease()
    }


    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.search_doctor_content_edt -> {
                // The request code matches the value that onActivityResult compares against
                // resultCode.
                startActivityForResult(
                    Intent(
                        this@DoctorExperienceActivity,
                        SearchDiseaseActivity::class.java
                    ), 10001
                )
            }
            R.id.register_compete -> {
                commitData()
            }
            else -> {}
        }
    }

    /**
     * 获取擅长病症
     */
    private fun disease() {
        // On success the server list replaces the local one entirely; any unsaved local additions
        // are lost.
        AsyncEasyHttp
            .create(this)
            .loading(LoadingDialog(this))
            .post("doctor/doctorDiseases/getDoctorDiseases")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    selectData.clear()
                    val model = JsonUtil.toObject(result, DoctorExperienceModel::class.java)
                    // The inclusive range 0..size-1 visits every entry; for an empty list it is
                    // 0..-1, which runs no iterations and leaves selectData empty.
                    for (i in 0..model.data.size.minus(1)) {
                        selectData.add(
                            DiseaseModel(
                                model.data[i].diseaseId,
                                model.data[i].diseaseName
                            )
                        )
                    }
                    adapter.notifyDataSetChanged()

                }

                override fun noDataSuccess(result: String) {
                    // A reply with no data and a transport failure are shown as different error
                    // states of the same loading view.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * 保存病症
     */
    private fun commitData() {
        // Guards the path where the list was never filled, for example after a failed fetch, since
        // row deletion alone cannot reach zero.
        if (selectData.size == 0) {
            ToastUtil.showShort("请至少保留一项擅长病症")
            return
        }
        val params = HttpParams()
        // The full current list is serialized, so the server receives the complete replacement set
        // rather than a diff.
        params.put("jsonString", Gson().toJson(selectData))
        params.put("type", "2")
        AsyncEasyHttp
            .create(this)
            .post("doctor/doctorDiseases/updateDoctorDiseases")
            .params(params)
            .loading(LoadingDialog(this))
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    Bundle().putString("intent identify status", "10")
                    // The screen closes only after a successful save; both failure paths keep the
                    // user here with a toast.
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("保存信息失败,请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("保存信息失败,请稍后重试")
                }

                override fun loginCallBack() {

                }
            })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result code is checked, and a null Intent is ignored.
        if (null != data && 10001 == resultCode) {
            val selectedData =
                data.getSerializableExtra("doctor search data") as MutableList<DiseaseModel>
            // Items that compare equal to returned ones are removed first, so re-selecting an
            // existing disease moves it to the end instead of adding it twice.
            selectData.removeAll(selectedData)
            selectData.addAll(selectedData)
            adapter.notifyDataSetChanged()
        }
    }
}
