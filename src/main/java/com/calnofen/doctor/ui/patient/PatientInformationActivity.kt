/*
 * Shows one patient's profile: name, sex/age and avatar come from the launching intent's extras,
 * while group and remark texts come from the doctor/patients/details request and fill the second
 * column of a fixed three-row menu. teamId and patientId, read from the extras, drive both that
 * request and the bundles passed to the screens the rows open; userId is only known after a
 * successful reply. Row clicks do nothing until model has been set by a reply. Any child screen
 * returning result code 200 makes the details be fetched again, refreshing the row texts.
 */
package com.calnofen.doctor.ui.patient

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.PatientInfoModel
import com.calnofen.doctor.model.SimpleModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.ui.chat.ChatOrderRecordActivity
import com.calnofen.doctor.util.groupFilter
import com.calnofen.doctor.util.labelFilter
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_patient_information.*

class PatientInformationActivity : BaseModelActivity() {

    // Null until a details reply arrives; all three row clicks test it before doing anything.
    private var model: PatientInfoModel.DataBean? = null
    // Row order is fixed: position 0 group, 1 remark, 2 history. onItemClick switches on these
    // positions and the success callback writes list[0] and list[1], so adding or reordering rows
    // means changing all three places.
    private var list: MutableList<SimpleModel> = ArrayList()
    private lateinit var adapter: BaseRecyclerAdapter<SimpleModel>
    private var teamId = ""
    private var patientId = ""
    // Filled only by a successful details reply whose id is non-null, otherwise it stays empty.
    private var userId = ""

    override fun setContentView(): Int {
        return R.layout.activity_patient_information
    }

    override fun initView() {
        StatusBarUtil.setNoStatusBar(this)
        base_title_left_img.setOnClickListener(this)

    }

    override fun initData() {
        super.initData()
        //设置列表
        information_recycler.layoutManager = LinearLayoutManager(baseContext)
        list.add(SimpleModel("分组", "", R.mipmap.icon_hzxq_fz))
        list.add(SimpleModel("备注信息", "", R.mipmap.icon_hzxq_bz))
        list.add(SimpleModel("历史咨询记录", "", R.mipmap.icon_hzxq_lszx))

        adapter = object : BaseRecyclerAdapter<SimpleModel>(this, list, R.layout.item_information) {
            override fun convert(holder: BaseRecyclerHolder, item: SimpleModel, position: Int, isScrolling: Boolean) {
                // Text and icon are read from the activity's list by position, the same objects
                // the success callback edits before notifyDataSetChanged.
                holder.setText(R.id.item_information_title_txt, list[position].text_1)
                holder.setText(R.id.item_information_setting_txt, list[position].text_2)
                holder.setImageResource(R.id.item_information_img, list[position].resourceId)
            }
        }
        information_recycler.adapter = adapter
        adapter.setOnItemClickListener(object : BaseRecyclerAdapter.OnItemClickListener<SimpleModel> {
            override fun onItemClick(parent: RecyclerView?, view: View?, item: SimpleModel?, position: Int) {
                when (position) {
                    0 -> {
                        if (model == null) return
                        val bundle = Bundle()
                        bundle.putString("key team id", teamId)//当前患者所在团队的ID
                        bundle.putString("key patient id", patientId)//当前患者id
                        bundle.putString("key patient user id", userId)//当前患者的用户id
                        val intent = Intent(this@PatientInformationActivity, SettingGroupActivity::class.java)
                        intent.putExtras(bundle)
                        startActivityForResult(intent, 1)
                    }
                    1 -> {
                        if (model == null) return
                        val patientBundle = Bundle()
                        patientBundle.putString("key team id", teamId)//当前患者所在团队的ID
                        patientBundle.putString("key patient id", patientId)
                        patientBundle.putString("key patient label", model!!.label)//患者当前标签
                        val intent = Intent(this@PatientInformationActivity, PatientRemarkActivity::class.java)
                        intent.putExtras(patientBundle)
                        startActivityForResult(intent, 2)
                    }
                    2 -> {
                        if (model == null) return
                        //获取患者历史咨询记录
                        val orderHistoryBundle = Bundle()
                        orderHistoryBundle.putString("key patient id", patientId)
                        // Team type 10 goes with team id "0" or "-1", 5 with any other id; since
                        // initData stores "0" as "-1", "-1" is the form that arrives here from the
                        // extras.
                        if (teamId == "0" || teamId == "-1") {
                            orderHistoryBundle.putInt("key team type id", 10)
                        } else {
                            orderHistoryBundle.putInt("key team type id", 5)
                        }
                        orderHistoryBundle.putString("key team id", teamId)

                        val intent = Intent(this@PatientInformationActivity, ChatOrderRecordActivity::class.java)
                        intent.putExtras(orderHistoryBundle)
                        startActivityForResult(intent, 200)
                    }
                }
            }
        })

        val infoBundle = intent.extras
        if (infoBundle != null) {
            patient_name_txt.text = infoBundle.getString("key patient name")
            patient_sex_age_txt.text = infoBundle.getString("key patient sex age")
            GlideUtil.glide(R.mipmap.icon_common_user, information_avatar, infoBundle.getString("key patient avatar"))
            // A team id of "0" is stored as "-1". getString returns null for a missing extra and
            // toString turns that into the text "null", which is not empty and so passes the check
            // in patientInfo.
            teamId = if (infoBundle.getString("key team id").toString() == "0") "-1" else infoBundle.getString("key team id").toString()
            patientId = infoBundle.getString("key patient id").toString()

        }
        //请求网络数据
        patientInfo()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.base_title_left_img -> {
                finish()
            }
        }
    }

    private fun patientInfo() {
        // An empty patientId or teamId, as when the screen was opened without extras, closes the
        // screen.
        if (TextUtils.isEmpty(patientId) || TextUtils.isEmpty(teamId)) {
            finish()
        }
        val mHttpParams = HttpParams()
        mHttpParams["patientId"] = patientId
        mHttpParams["teamId"] = teamId
        AsyncEasyHttp.create(this).post("doctor/patients/details")
                .params(mHttpParams)
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        val tempModel = JsonUtil.toObject(result, PatientInfoModel::class.java)
                        // model is assigned before the id check, so a reply with a null id still
                        // enables the row clicks while userId and the row texts keep their earlier
                        // values.
                        model = tempModel.data//成功

                        if (model!!.id != null) {
                            // Converted through Int to text for the bundle the group row sends to
                            // SettingGroupActivity.
                            userId = model!!.userId.toInt().toString()
                            list[0].text_2 = groupFilter(model!!.countGroup)
                            list[1].text_2 = labelFilter(model!!.label)

                            adapter.notifyDataSetChanged()
                        }
                    }

                    override fun loginCallBack() {

                    }

                    // Shows the server's message from the reply; model and the rows keep whatever
                    // an earlier reply set.
                    override fun noDataSuccess(result: String) {
                        val baseModel = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(baseModel.message)
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                })
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only resultCode is tested, not requestCode, so a 200 from any of the three child screens
        // reloads the details and rewrites the group and remark texts.
        if (200 == resultCode) {
            patientInfo()
        }
    }
}
