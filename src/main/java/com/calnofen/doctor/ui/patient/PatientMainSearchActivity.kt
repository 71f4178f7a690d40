/*
 * Lets the user search patients by name and open one of the results. Tapping the edit text's
 * right-side icon or pressing the keyboard's search action hides the keyboard and calls
 * searchPatient. searchPatient posts the entered text to doctor/patients/search and gives the
 * parsed rows to the adapter. The loading view is shared by every search: it switches to loading
 * before each request, and its reload listener runs the same search again after an error. Tapping
 * a row opens PatientInformationActivity with that patient's details, and the cancel text finishes
 * the screen.
 */
package com.calnofen.doctor.ui.patient

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.TextView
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
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.SearchNameModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.sexFilter
import com.calnofen.doctor.util.showSoftInputFromWindow
import com.calnofen.doctor.widget.BaseNetView
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_patient_main_search.*

/**
 * Describe: 患者列表搜索页面
 */
class PatientMainSearchActivity : BaseModelActivity() {

    // Built in initData, so it is lateinit and must not be touched before initData has run.
    private lateinit var adapter: BaseRecyclerAdapter<SearchNameModel.DataBean>
    // Backing list handed to the adapter constructor; it starts empty, so no rows appear until a
    // search succeeds.
    private var list: MutableList<SearchNameModel.DataBean> = mutableListOf()

    override fun setContentView(): Int {
        return R.layout.activity_patient_main_search
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.fake_status_bar))
        // The activity itself is the listener; the cancel id is checked in onMultiClick below.
        search_cancel_txt.setOnClickListener(this)
        showSoftInputFromWindow(search_name_edt,this)
    }

    override fun initData() {
        super.initData()
        adapter = object : BaseRecyclerAdapter<SearchNameModel.DataBean>(baseContext,list,R.layout.item_search_patient){
            override fun convert(holder: BaseRecyclerHolder, item: SearchNameModel.DataBean, position: Int, isScrolling: Boolean) {
                GlideUtil.glide(R.mipmap.icon_common_user,holder.getView<ImageView>(R.id.item_search_avatar_img), item.ossHeadimgurl)
                holder.setText(R.id.item_patient_name_txt,item.name)
                // TextUtils.isEmpty treats null as empty too, so a missing label shows "备注：无"
                // rather than a blank.
                if(TextUtils.isEmpty(item.label)){
                    holder.setText(R.id.item_patient_label_txt,"备注：无")
                }else{
                    holder.setText(R.id.item_patient_label_txt,"备注："+item.label)
                }
                // Joins the sexFilter text and the age with StringUtil.appendSpace(2) and then
                // appends 岁. The click handler rebuilds the same string for the next screen.
                holder.setText(R.id.item_patient_sex_txt,sexFilter(item.sex) + StringUtil.appendSpace(2) + item.age + "岁")
                holder.setText(R.id.item_team_name_txt,item.teamName)
            }
        }
        patient_search_recycler.layoutManager = LinearLayoutManager(baseContext)
        patient_search_recycler.adapter = adapter

        // Hides the keyboard first, then searches with whatever the field holds.
        search_name_edt.rightViewImgClick(object : OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                hideSoftInput()
                searchPatient()
            }
        })

        search_name_edt.setOnEditorActionListener(object : TextView.OnEditorActionListener{
            override fun onEditorAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only IME_ACTION_SEARCH is consumed. Returning false for any other action leaves
                // it to the default editor handling.
                return if (EditorInfo.IME_ACTION_SEARCH == actionId) {
                    hideSoftInput()
                    searchPatient()
                    true
                } else {
                    false
                }
            }
        })

        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<SearchNameModel.DataBean>{
            override fun onItemClick(parent: RecyclerView, v: View, item: SearchNameModel.DataBean, position: Int) {
                val bundle =  Bundle()
                // Team id and patient id are put as strings through toString, not as ints.
                bundle.putString("key team id",item.teamId.toString())
                bundle.putString("key patient id",item.id.toString())
                bundle.putString("key patient name",item.name)
                bundle.putString("key patient avatar",item.ossHeadimgurl)
                bundle.putString("key patient sex age",sexFilter(item.sex) + StringUtil.appendSpace(2) + item.age + "岁")
                startActivity(PatientInformationActivity::class.java,bundle)
            }
        })
        // Reload reads the field again, so if the field has been cleared it shows the empty-input
        // toast instead of sending a request.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                searchPatient()
            }
        })
    }

    // Calls super first, then handles only the cancel text.
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        if(v.id == R.id.search_cancel_txt){
            finish()
        }
    }

    private fun searchPatient() {
        // isEmpty does not trim, so whitespace-only input such as "  " passes this check and is
        // sent.
        if (TextUtils.isEmpty(search_name_edt.text.toString())) {
            ToastUtil.showShort("搜索内容不能为空")
            return
        }
        // Set before the request so a repeated search shows loading again; each callback below
        // replaces it with its own state.
        loading_view.setStatue(BaseNetView.LOADING)
        val params = HttpParams()
        // The same field text that passed the check above is sent as the name parameter.
        params.put("name",search_name_edt.text.toString())
        AsyncEasyHttp.create(this)
            .post("doctor/patients/search")
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    // Cleared before parsing. For an empty result the next branch replaces it with
                    // NO_DATA.
                    loading_view.setStatue(BaseNetView.GONE)
                    val searchNameModel = JsonUtil.toObject(result, SearchNameModel::class.java)
                    // An empty result list only switches the view to NO_DATA and leaves the
                    // adapter alone, so rows from an earlier search stay in the list behind it.
                    if(searchNameModel.data.size == 0){
                        loading_view.setStatue(BaseNetView.NO_DATA)
                    }else{
                        adapter.initData(searchNameModel.data)
                    }
                }

                // Maps to ERROR_DATA rather than NO_DATA, because empty results arrive through
                // success.
                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                // Leaves the loading view in whatever state it already had.
                override fun loginCallBack() {

                }

            })
    }
}
