/*
 * Builds the workbench tab: a four-column grid of shortcuts whose positions index sections, and a
 * list of in-progress orders. The order list loads in initData, again each time the tab becomes
 * visible, after a 200 result and when retry is tapped in the loading view. Each load replaces all
 * rows. Tapping an order starts its chat or call screen for result with request code 200.
 */
package com.calnofen.doctor.ui.mainfragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.MainSectionAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.ConsultOrder
import com.calnofen.doctor.model.PageBaseModel
import com.calnofen.doctor.ui.chat.GroupChatActivity
import com.calnofen.doctor.ui.chat.VideoCallActivity
import com.calnofen.doctor.ui.chat.VoiceCallActivity
import com.calnofen.doctor.ui.patient.PatientHelpActivity
import com.calnofen.doctor.ui.patient.PatientMainActivity
import com.calnofen.doctor.ui.patient.PatientMaterialActivity
import com.calnofen.doctor.ui.patient.PatientSearchActivity
import com.calnofen.doctor.ui.patient.ScheduleActivity
import com.calnofen.doctor.ui.patient.TripFormActivity
import com.calnofen.doctor.widget.BaseNetView
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.baseui.BaseFragment
import com.landetia.utils.glide.GlideUtil
import kotlinx.android.synthetic.main.fragment_home.*
import java.io.Serializable

/**
 * 工作台：四个入口（全部患者、患教资料、随访问卷、我的日程）与咨询中的订单，点订单进入会话或通话
 */
class HomeFragment : BaseFragment() {

    /**
     * Positions map to these screens in order: 0 opens PatientMainActivity and 3 opens
     * ScheduleActivity.
     */
    private val sections = listOf(PatientMainActivity::class.java, PatientMaterialActivity::class.java,
        TripFormActivity::class.java, ScheduleActivity::class.java)
    private lateinit var consultAdapter: BaseRecyclerAdapter<ConsultOrder>

    override fun setContentView(): Int = R.layout.fragment_home

    override fun initView() {
        super.initView()
        home_search_txt.setOnClickListener(this)
        home_help_txt.setOnClickListener(this)
        home_loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                consultList()
            }
        })
    }

    override fun initData() {
        super.initData()
        val sectionAdapter = MainSectionAdapter(requireContext())
        sectionAdapter.setOnItemClick(object : MainSectionAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                startActivity(sections[position])
            }
        })
        home_section_recycler.layoutManager = GridLayoutManager(context, 4)
        home_section_recycler.adapter = sectionAdapter
        consultAdapter = object : BaseRecyclerAdapter<ConsultOrder>(context, ArrayList(), R.layout.item_consult_order) {
            override fun convert(holder: BaseRecyclerHolder, item: ConsultOrder, position: Int, isScrolling: Boolean) {
                GlideUtil.glide(R.mipmap.icon_common_user, holder.getView(R.id.consult_avatar_img) as ImageView, item.ossHeadimgurl)
                holder.setText(R.id.consult_name_txt, item.patientName)
                holder.setText(R.id.consult_type_txt, item.typeName)
                holder.setText(R.id.consult_content_txt, item.content)
                // beginTime is shown as received, after a fixed prefix.
                holder.setText(R.id.consult_time_txt, "开始于" + item.beginTime)
            }
        }
        consultAdapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<ConsultOrder> {
            override fun onItemClick(parent: RecyclerView?, view: View?, item: ConsultOrder, position: Int) {
                consult(item)
            }
        })
        home_consult_recycler.layoutManager = LinearLayoutManager(context)
        home_consult_recycler.adapter = consultAdapter
        // the first tab is shown before its view exists, so it loads here the first time
        consultList()
    }

    /**
     * Reloads every time the tab comes into view, so orders changed elsewhere show up when the
     * doctor returns.
     */
    override fun onFragmentVisibleChange(isVisibleToUser: Boolean) {
        super.onFragmentVisibleChange(isVisibleToUser)
        if (isVisibleToUser) consultList()
    }

    override fun onMultiClick(view: View) {
        super.onMultiClick(view)
        when (view.id) {
            R.id.home_search_txt -> startActivity(PatientSearchActivity::class.java)
            R.id.home_help_txt -> startActivity(PatientHelpActivity::class.java)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any 200 result reloads, whatever the request code; VoiceCallActivity returns 200 once a
        // hang-up has been reported.
        if (200 == resultCode) consultList()
    }

    /** An image-text order opens its chat, a phone or video order its call, as the order list does. */
    private fun consult(order: ConsultOrder) {
        val bundle = Bundle()
        // Type 2 opens the chat, 3 opens a voice call, and any other type opens a video call.
        if (order.type == 2) {
            bundle.putInt("chatType", 2)
            bundle.putString("userId", order.conversationId)
            bundle.putString("key title", order.patientName)
            bundle.putString("key order type name", order.typeName)
            bundle.putSerializable("key group member list", order.imUserVOList as Serializable)
            // The numeric id travels as a string, because GroupChatActivity reads it with
            // getString.
            bundle.putString("key order id", order.id.toString())
            bundle.putString("key patient id", order.patientInfoId)
            bundle.putInt("key team type id", order.teamTypeId)
            bundle.putString("key team id", order.teamId)
            startActivityForResult(Intent(context, GroupChatActivity::class.java).putExtras(bundle), 200)
        } else {
            bundle.putString("nickName", order.patientName)
            // conversationId goes in as username, which the call screen posts when the call is
            // hung up.
            bundle.putString("username", order.conversationId)
            bundle.putBoolean("isComingCall", false)
            val call = if (order.type == 3) VoiceCallActivity::class.java else VideoCallActivity::class.java
            startActivityForResult(Intent(context, call).putExtras(bundle), 200)
        }
    }

    private fun consultList() {
        // Each load first shows the loading state, which covers the list until a callback replaces
        // it.
        home_loading_view.setStatue(BaseNetView.LOADING)
        // context is cast to Activity, so the fragment must be attached to one when a load starts.
        AsyncEasyHttp.create(context as Activity).post("doctor/orders/home/query")
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    val type = object : TypeToken<PageBaseModel<List<ConsultOrder>>>() {}.type
                    // The response is parsed as a page wrapper whose data is the order list.
                    val list = Gson().fromJson<PageBaseModel<List<ConsultOrder>>>(result, type).data
                    consultAdapter.initData(list)
                    // An empty list shows the no-data state instead of the rows.
                    home_loading_view.setStatue(if (list.isEmpty()) BaseNetView.NO_DATA else BaseNetView.GONE)
                }

                override fun noDataSuccess(result: String) {
                    // Here noDataSuccess is treated as a data error, not as an empty list.
                    home_loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    home_loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {}
            })
    }
}
