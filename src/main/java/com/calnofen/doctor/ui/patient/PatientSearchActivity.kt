/*
 * Lets the user search patients by name and open one patient's details. Three triggers all call
 * searchPatient: the name field's right-side image, the keyboard's search action and the loading
 * view's reload. searchPatient rejects empty text, puts the loading view into LOADING and posts
 * the name to doctor/patients/search. The JSON reply is parsed into SearchNameModel and handed to
 * the adapter, whose rows open PatientInformationActivity with the patient's fields in a Bundle.
 * The adapter is created in initData before the listeners that search are registered, so a search
 * never runs without it.
 */
package com.calnofen.doctor.ui.patient

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.StringUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.edt.rightViewImgClick
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.OnMultiClickListener
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.SearchNameModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.sexFilter
import com.calnofen.doctor.util.showSoftInputFromWindow
import com.calnofen.doctor.widget.BaseNetView
import com.zhouyou.http.model.HttpParams

/**
 * 功能 : 患者搜索
 */
class PatientSearchActivity : BaseModelActivity() {

    /**
     * Created in initData; search results reach it through its initData call, and its rows are
     * what the item click listener receives.
     */
    private lateinit var adapter: BaseRecyclerAdapter<SearchNameModel.DataBean>
    /**
     * Starts empty and serves only as the adapter's initial list; search results go to the adapter
     * directly and are never stored in this field.
     */
    private var list: List<SearchNameModel.DataBean> = arrayListOf()

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.search_cancel_txt).setOnClickListener(this)
        showSoftInputFromWindow(findViewById(R.id.search_name_edt), this)
    }

    override fun initData() {
        super.initData()
        adapter = object : BaseRecyclerAdapter<SearchNameModel.DataBean>(baseContext, list, R.layout.item_search_patient) {
            override fun convert(holder: BaseRecyclerHolder, bean: SearchNameModel.DataBean, position: Int, isScrolling: Boolean) {
                GlideUtil.glide(R.mipmap.icon_common_user, holder.getView(R.id.item_search_avatar_img) as ImageView, bean.ossHeadimgurl)
                holder.setText(R.id.item_patient_name_txt, bean.name)
                // A null label and an empty label both show the fallback text, since
                // TextUtils.isEmpty accepts null.
                if (TextUtils.isEmpty(bean.label)) {
                    holder.setText(R.id.item_patient_label_txt, "备注：无")
                } else {
                    holder.setText(R.id.item_patient_label_txt, "备注：${bean.label}")
                }
                // Sex text, spacer and age are joined into one line; the item click handler
                // rebuilds the same string for the Bundle.
                holder.setText(R.id.item_patient_sex_txt, sexFilter(bean.sex) + StringUtil.appendSpace(2) + "${bean.age}岁")
                holder.setText(R.id.item_team_name_txt, bean.teamName)

            }
        }
        findViewById<RecyclerView>(R.id.patient_search_recycler).layoutManager = LinearLayoutManager(baseContext)
        findViewById<RecyclerView>(R.id.patient_search_recycler).adapter = adapter

        // Tapping the field's right-side image runs the same path as the keyboard search action:
        // hide the keyboard, then search.
        findViewById<AppCompatEditText>(R.id.search_name_edt).rightViewImgClick(object : OnMultiClickListener() {
            override fun onMultiClick(v: View?) {
                hideSoftInput()
                searchPatient()
            }
        })

        findViewById<AppCompatEditText>(R.id.search_name_edt).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Only IME_ACTION_SEARCH is consumed; returning false for other actions lets the
                // system handle them as usual.
                return if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput()
                    searchPatient()
                    true
                } else {
                    false
                }
            }
        })

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<SearchNameModel.DataBean> {
            override fun onItemClick(parent: RecyclerView?, view: View?, bean: SearchNameModel.DataBean, position: Int) {
                val bundle = Bundle()
                // Ids go through string templates, so a null teamId or id arrives as the text
                // "null" rather than as a missing key.
                bundle.putString("key team id", "${bean.teamId}")
                bundle.putString("key patient id", "${bean.id}")
                bundle.putString("key patient name", bean.name)
                bundle.putString("key patient avatar", bean.ossHeadimgurl)
                bundle.putString("key patient sex age", sexFilter(bean.sex) + StringUtil.appendSpace(2) + "${bean.age}岁")
                startActivity(PatientInformationActivity::class.java, bundle)
            }
        })

        // Reload repeats the search with whatever text the field holds at that moment.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                searchPatient()
            }
        })
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        // Only the cancel text, registered as a click target in initView, is handled here; it
        // closes the screen.
        when (v.id) {
            R.id.search_cancel_txt -> finish()
        }
    }

    /**
     * 搜索功能
     */
    private fun searchPatient() {
        // isEmpty rejects only a zero-length string, so input made of spaces, e.g. "  ", is still
        // sent to the server.
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.search_name_edt).text.toString())) {
            ToastUtil.showShort("搜索内容不能为空")
            return
        } else {
            // LOADING is set before the request, and each of success, noDataSuccess and fail then
            // replaces it with another state.
            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
            val params = HttpParams()
            params.put("name", findViewById<AppCompatEditText>(R.id.search_name_edt).text.toString())
            AsyncEasyHttp.create(this)
                    .post("doctor/patients/search")
                    .params(params)
                    .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                        override fun success(result: String) {
                            // Applied first. An empty result then overrides it with NO_DATA, so
                            // only a non-empty result leaves GONE in place.
                            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                            val model = JsonUtil.toObject(result, SearchNameModel::class.java)
                            // With no matches the adapter is not refilled, so it keeps the rows
                            // from any earlier search.
                            if (model.data.size == 0) {
                                findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.NO_DATA)
                            } else {
                                adapter.initData(model.data)
                            }
                        }

                        // A reply without usable data and a failed request show different states,
                        // ERROR_DATA and ERROR_NETWORK, on the same loading view.
                        override fun noDataSuccess(result: String) {
                            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                        }

                        override fun fail(ex: Exception) {
                            findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                        }

                        // Left empty, so on this path the loading view stays in LOADING.
                        override fun loginCallBack() {
                        }
                    })
        }
    }

    override fun setContentView(): Int = R.layout.activity_patient_search
}
