/*
 * Manages the patient groups of one team. initData reads the team id from the extras, builds the
 * list adapter and loads the groups through groupList, which posts teamId to doctor/group/list and
 * fills the adapter. Each row's edit icon and the title bar's right button open
 * AddOrEditGroupActivity with request code 10001. A result code of 200 from that screen reloads
 * the list. A row's delete icon calls deleteGroup with that row's position, which posts to
 * doctor/group/delete and removes the row locally on success. A row whose id is -1 hides both
 * icons and cannot be deleted.
 */
package com.calnofen.doctor.ui.patient

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.GroupListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_patient_manager.*

/**
 * Describe: 患者管理分组管理页面
 */
class PatientManagerActivity : BaseModelActivity() {

    // Backing list passed to the adapter; it starts empty until groupList succeeds.
    var list = mutableListOf<GroupListModel.DataBean>()
    // Stays -1 when the intent has no extras. Bundle.getInt gives 0 if the extras exist but lack
    // the key.
    var teamId = -1
    private lateinit var adapter: BaseRecyclerAdapter<GroupListModel.DataBean>

    override fun setContentView(): Int {
        return R.layout.activity_patient_manager
    }

    override fun initView() {
        StatusBarUtil.setFakeBar(this,findViewById(R.id.group_fake_status_bar))
        // The loading state shows before the first groupList; the reload listener calls
        // groupList again after a failure.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                groupList()
            }
        })
    }

    override fun initData() {
        super.initData()
        val bundle = intent.extras
        if(bundle != null){
            teamId = bundle.getInt("key team id")
        }
        adapter = object : BaseRecyclerAdapter<GroupListModel.DataBean>(baseContext,list,R.layout.item_patient_manager){
            override fun convert(holder: BaseRecyclerHolder, item: GroupListModel.DataBean, position: Int, isScrolling: Boolean) {
                holder.setText(R.id.patient_manager_title_txt,list[position].name)
                // A new listener is set on every bind and captures that bind's position and item.
                holder.getView<AppCompatImageView>(R.id.patient_manager_delete_img).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View) {
                        // Deletion is allowed for a null id or any id other than -1. For example,
                        // id 5 calls deleteGroup, while id -1 does nothing.
                        if(item.id == null || -1 != (item.id)){
                            deleteGroup(position)
                        }
                    }
                })
                // Both branches set visibility because recycled holders keep the previous row's
                // state. A -1 row would otherwise show stale icons.
                if(item.id == null || -1 != (item.id)){
                    holder.getView<AppCompatImageView>(R.id.patient_manager_delete_img).visibility = View.VISIBLE
                    holder.getView<AppCompatImageView>(R.id.patient_manager_edit_img).visibility = View.VISIBLE
                }else{
                    holder.getView<AppCompatImageView>(R.id.patient_manager_delete_img).visibility = View.GONE
                    holder.getView<AppCompatImageView>(R.id.patient_manager_edit_img).visibility = View.GONE
                }
                holder.getView<AppCompatImageView>(R.id.patient_manager_edit_img).setOnClickListener(object : View.OnClickListener{
                    override fun onClick(view: View?) {
                        val bundle = Bundle()
                        // item.id is nullable, so a null id arrives as the string "null".
                        bundle.putString("key team id",teamId.toString())
                        bundle.putString("key list id",item.id.toString())
                        bundle.putString("key list title",item.name)
                        val intent = Intent(this@PatientManagerActivity,AddOrEditGroupActivity::class.java)
                        intent.putExtras(bundle)
                        // Uses the same request code as the add button; onActivityResult does not
                        // distinguish between them.
                        startActivityForResult(intent,10001)
                    }
                })
            }
        }
        patient_manager_recycler.layoutManager = LinearLayoutManager(baseContext)
        patient_manager_recycler.adapter = adapter
        title_bar.setRightBtnListener(object : OnMultiClickListener(){
            override fun onMultiClick(v: View) {
                val bundle = Bundle()
                // Only the team id is passed here, without the list id or title that the edit icon
                // sends.
                bundle.putString("key team id",teamId.toString())
                val intent = Intent(this@PatientManagerActivity,AddOrEditGroupActivity::class.java)
                intent.putExtras(bundle)
                startActivityForResult(intent,10001)
            }
        })
        // Runs after the adapter is assigned, because success calls adapter.initData on the
        // lateinit field.
        groupList()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is checked and requestCode is ignored. RESULT_OK is -1, so only a screen
        // that returns exactly 200 triggers a reload.
        if(200 == resultCode){
            groupList()
        }
    }

    private fun groupList() {
        val params = HttpParams()
        // The request shows a LoadingDialog on top of the BaseNetView state handling.
        params.put("teamId",teamId.toString())
        AsyncEasyHttp.create(this)
            .post("doctor/group/list")
            .loading(LoadingDialog(this))
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    // Set before parsing, so the loading state is cleared even when
                    // the list comes back empty.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val groupListModel = JsonUtil.toObject(result, GroupListModel::class.java)
                    // An empty list is passed straight through; this screen has no NO_DATA state.
                    adapter.initData(groupListModel.data)
                }

                override fun noDataSuccess(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    // The reload listener set in initView calls groupList again from this error
                    // state.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {

                }

            })
    }

    // position is the value captured when the row was bound. The id is read from adapter.data
    // before the request is sent.
    fun deleteGroup(position:Int){
        val params = HttpParams()
        params.put("teamId",teamId.toString())
        params.put("id",adapter.data.get(position).id.toString())
        AsyncEasyHttp.create(this)
            .post("doctor/group/delete")
            .loading(LoadingDialog(this))
            .params(params)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    // Removes the row only after the server confirms. notifyDataSetChanged then
                    // rebinds every row, so each delete listener captures its new position.
                    adapter.delete(position)
                    adapter.notifyDataSetChanged()
                }

                // Both failure paths show the same toast and leave the row in place.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("删除分组失败")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("删除分组失败")
                }

                // A login callback changes nothing on this screen.
                override fun loginCallBack() {

                }

            })
    }

}
