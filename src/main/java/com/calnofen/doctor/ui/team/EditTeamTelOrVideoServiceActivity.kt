/*
 * Lets a team member view, and a team leader create or edit, a team's phone or video consultation
 * service: its price, bookable time slots, description and open switch. initData copies the intent
 * extras into fields and calls setLayout, which either unlocks an empty form or locks the form and
 * loads the saved service through getInfo and fillUI. Time slots live in timeList;
 * TimeRangeActivity edits them and returns them through onActivityResult, and fillTime shows only
 * those with status 1. setCanClick locks or unlocks the editing controls and records the canClick
 * flag that the picker clicks check. Saving runs checkNull and then commit, which posts to an add
 * or an update endpoint depending on isNew.
 */
package com.calnofen.doctor.ui.team

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.TimeRangeAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.params.EditTeamBusinessesServiceParams
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.TeamTelOrVideoBusinessesModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.PriceUtil
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_edit_team_service.*
import java.io.Serializable
import java.math.BigDecimal

class EditTeamTelOrVideoServiceActivity : BaseModelActivity() {


    /**
     * Service type from the extras: "3" means phone and "4" means video. It picks the title, the
     * query URL, the add URL and the type sent on save, and it stays "" when there are no extras,
     * so getInfo returns early.
     */
    private var type = ""


    override fun setContentView(): Int {
        return R.layout.activity_edit_team_service
    }

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.edit_team_service_fake_status_bar))
        loading_view.setLoading(false)
        // After a failed or empty load, the retry action on the loading view runs the same query
        // again.
        loading_view.setReLoadDataListener(object : BaseNetView.ReLoadDataListener {
            override fun reLoadData() {
                getInfo()
            }
        })

        // 限制价格最多两位小数，首位输入小数点时补0
        service_price_edt.filters = arrayOf(InputFilter { source, _, _, dest, dstart, _ ->

            if (source == ".") {
                if (dest.toString().isEmpty()) return@InputFilter "0."
            }

            // Once the text already has a point followed by two digits, further input after the
            // point is rejected. For example, with "12.34" in the field, typing another digit at
            // the end yields "", while an edit before the point goes through.
            if (dest.toString().contains(".")) {
                val index = dest.toString().indexOf(".")
                val str = dest.toString().substring(index)
                if (str.length == 3 && dstart > index) {
                    return@InputFilter ""
                }

            }
            // Returning null from an InputFilter keeps the typed text unchanged. So a first
            // decimal such as "12." + "3" passes, because the part from the point is only 2
            // characters long.
            null
        })

    }

    override fun initData() {
        super.initData()
        val extras = intent.extras
        if (extras != null) {
            when (extras.getString("key service type")) {
                "3" -> {
                    edit_phone_video_title_bar.setTitleText("电话咨询")
                }
                "4" -> {
                    edit_phone_video_title_bar.setTitleText("视频咨询")
                }
            }
            // These fields must be set before setLayout runs, because setLayout reads isLeader and
            // getInfo reads type and teamId from the fields, not from arguments.
            isNew = extras.getBoolean("isNew", false)
            type = extras.getString("key service type", "")!!
            teamId = extras.getInt("key team id")
            isLeader = extras.getBoolean("key is doctor leader", false)
            setLayout(isNew, type)
        }
        // The right button's text acts as its state. "编辑" switches to edit mode and blanks the
        // text, and "完成" returns to read-only. Any other text, including "", makes a tap do
        // nothing.
        edit_phone_video_title_bar.setRightBtnListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                when (edit_phone_video_title_bar.rightBtnText) {
                    "编辑" -> {
                        service_save_btn.visibility = View.VISIBLE
                        edit_phone_video_title_bar.setRightBtnText("")
                        setCanClick(true)
                    }
                    "完成" -> {
                        service_save_btn.visibility = View.GONE
                        edit_phone_video_title_bar.setRightBtnText("编辑")
                        setCanClick(false)
                    }
                }
            }
        })

        // The activity itself is the listener for these three views, and onMultiClick below
        // branches on their ids.
        service_save_btn.setOnClickListener(this)
        service_time.setOnClickListener(this)
        set_time.setOnClickListener(this)
        timeAdapter = TimeRangeAdapter()
        timeAdapter.setOnItemClick(object : TimeRangeAdapter.OnItemClickListener {
            // The tapped position is ignored. The picker always receives the whole timeList,
            // including slots whose status is not 1 and are not shown, under request code 1.
            override fun onItemClick(position: Int) {
                if (canClick) {
                    val bundle = Bundle()
                    // The cast works because mutableListOf returns an ArrayList, which is
                    // Serializable.
                    bundle.putSerializable("key businesses time list",
                            timeList as Serializable)
                    startActivityForResult(Intent(this@EditTeamTelOrVideoServiceActivity,
                            TimeRangeActivity::class.java).apply { putExtras(bundle) }, 1)

                }
            }
        })
        time_recycler.layoutManager = LinearLayoutManager(MyApplication.getContext())
        time_recycler.adapter = timeAdapter
    }

    private fun setLayout(isNew: Boolean, type: String) {
        // Only a leader creating a new service gets an unlocked, empty form, and nothing is
        // loaded. In every other case the form is locked and the saved service is fetched, and
        // only a leader is offered "编辑".
        if (isNew && isLeader) {
            edit_phone_video_title_bar.setRightBtnText("")
            service_save_btn.isClickable = true
            service_save_btn.visibility = View.VISIBLE
            set_time.visibility = View.VISIBLE
            time_recycler.visibility = View.GONE
            setCanClick(true)
        } else {
            if (isLeader) {
                edit_phone_video_title_bar.setRightBtnText("编辑")
            } else {
                edit_phone_video_title_bar.setRightBtnText("")
            }
            setCanClick(false)
            getInfo()
        }
        when (type) {
            "3" -> {
                edit_phone_video_title_bar.setTitleText("电话咨询")
            }
            "4" -> {
                edit_phone_video_title_bar.setTitleText("视频咨询")
            }
        }

    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.service_save_btn -> {
                // checkNull returns true when a field is missing. So commit runs only when every
                // check passes and the user is the leader.
                if (!checkNull() && isLeader) {
                    commit()
                }
            }
            // Both the time row and the set-time prompt open the same picker, and only in edit
            // mode.
            R.id.service_time, R.id.set_time -> if (canClick) {
                val bundle = Bundle()
                bundle.putSerializable("key businesses time list",
                        timeList as Serializable)
                startActivityForResult(Intent(this@EditTeamTelOrVideoServiceActivity, TimeRangeActivity::class.java).apply { putExtras(bundle) }, 1)

            }
        }
    }

    private var isNew = false
    private var isLeader = false

    private var teamId = -1

    /**
     * Removing focusability stops the keyboard from opening, so the text stays visible but cannot
     * be typed into.
     */
    private fun setCanNotEditNoClick(etContent: EditText) {
        etContent.isFocusable = false
        etContent.isFocusableInTouchMode = false
        etContent.setOnClickListener(null)
    }

    //让EditText有能编辑的样式
    private fun setCanEdit(etContent: EditText) {
        etContent.isFocusable = true
        etContent.isFocusableInTouchMode = true
    }

    private var canClick = false
    /**
     * The flag is stored because the recycler rows are not locked here. The adapter click and
     * onMultiClick check it before opening the picker.
     */
    private fun setCanClick(canClick: Boolean) {
        this.canClick = canClick

        if (canClick) {
            setCanEdit(service_price_edt)
            service_time.isClickable = true
            setCanEdit(service_content_edt)
            open_service_btn.isClickable = true
            service_save_btn.isClickable = true
            service_save_btn.visibility = View.VISIBLE
            set_time.isClickable = true
        } else {
            setCanNotEditNoClick(service_price_edt)
            service_time.isClickable = false
            setCanNotEditNoClick(service_content_edt)
            open_service_btn.isClickable = false
            service_save_btn.isClickable = false
            service_save_btn.visibility = View.GONE
            set_time.isClickable = false
        }
    }


    private lateinit var timeAdapter: TimeRangeAdapter
    /**
     * Holds every slot returned by the server or the picker. Status 1 marks the slots that
     * fillTime shows and that checkNull counts as chosen.
     */
    private val timeList = mutableListOf<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean>()

    private fun getInfo() {
        // teamId stays -1 only when the intent had no extras, because a missing "key team id" is
        // read by getInt as 0, not -1.
        if (TextUtils.isEmpty(type) || -1 == teamId) return
        var url = ""
        when (type) {
            "3" -> {
                url = "doctor/team/businesses/query/phone"
            }
            "4" -> {
                url = "doctor/team/businesses/query/video"
            }
        }

        val params = HttpParams()
        params.put("teamId", teamId.toString())
        AsyncEasyHttp.create(this)
                .post(url).params(params).loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // On success the loading view is hidden before the parsed model fills the
                        // form.
                        loading_view.setStatue(BaseNetView.GONE)
                        val model = JsonUtil.toObject(result, TeamTelOrVideoBusinessesModel::class.java)
                        fillUI(model)
                    }

                    // An empty reply and a network failure each show their own state on the
                    // loading view, whose retry action calls getInfo again.
                    override fun noDataSuccess(result: String) {
                        loading_view.setStatue(BaseNetView.ERROR_DATA)
                    }

                    override fun fail(ex: Exception) {
                        loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                    }

                    override fun loginCallBack() {}

                })
    }

    private var businessId = -1
    private var name = ""


    private fun fillUI(model: TeamTelOrVideoBusinessesModel) {
        // The id and name are kept so that an update in commit can send them back unchanged.
        businessId = model.data.id
        name = model.data.name
        // The same factor of 100 is applied in the other direction in commit, when the typed price
        // is multiplied by 100 before it is sent.
        service_price_edt.setText(PriceUtil().getPrice(model.data.price, 100))
        timeList.clear()
        timeList.addAll(model.data.businessTimesList)
        fillTime()
        service_content_edt.setText(model.data.content)
        // 5 means open. commit sends 5 when the switch is checked and 10 otherwise.
        open_service_btn.isChecked = (5 == model.data.isOpen)
    }

    private fun fillTime() {
        val showList = mutableListOf<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean>()
        timeList.forEach {
            if (1 == it.status) {
                showList.add(it)
            }
        }
        timeAdapter.setList(showList)
        // With no status-1 slots, the set-time prompt replaces the empty list so the user has
        // something to tap.
        if (showList.isEmpty()) {
            set_time.visibility = View.VISIBLE
            time_recycler.visibility = View.GONE
        } else {
            set_time.visibility = View.GONE
            time_recycler.visibility = View.VISIBLE
        }
    }

    /**
     * Returns true and shows a toast for the first failed check, in this order: price, time slots,
     * description.
     */
    private fun checkNull(): Boolean {
        if (TextUtils.isEmpty(service_price_edt.text.toString())) {
            ToastUtil.showShort("请输入服务定价")
            return true
        } else {
            if (timeList.size == 0) {
                ToastUtil.showShort("请选择可预约时间段")
                return true
            } else {
                // Counts the slots that are not active. For example, three slots all with status 0
                // give count 3, which equals the size, so no slot is chosen.
                var count = 0
                timeList.forEach {
                    if (1 != it.status) {
                        count++
                    }
                }
                if (count == timeList.size) {
                    ToastUtil.showShort("请选择可预约时间段")
                    return true
                } else {
                    if (TextUtils.isEmpty(service_content_edt.text.toString())) {
                        ToastUtil.showShort("请输入服务简介")
                        return true
                    } else {
                        return false
                    }
                }
            }
        }
    }

    private fun commit() {
        val params = EditTeamBusinessesServiceParams()
        // BigDecimal keeps the decimal exact. "12.34" times 100 is 1234, and toInt drops any
        // remaining fraction.
        params.price = BigDecimal(service_price_edt.text.toString()).multiply(BigDecimal(100)).toInt()
        params.doctorTeamId = teamId
        params.content = service_content_edt.text.toString()
        params.isOpen = if (open_service_btn.isChecked) 5
        else 10
        // Every slot is sent, including the inactive ones, so the server receives their status and
        // delFlag. For a new service, businessId is still -1.
        val list = mutableListOf<EditTeamBusinessesServiceParams.BusinessTimesListBean>()
        timeList.forEach {
            val timeBean = EditTeamBusinessesServiceParams.BusinessTimesListBean()
            timeBean.businessId = businessId
            timeBean.id = it.id
            timeBean.status = it.status
            timeBean.delFlag = it.delFlag
            timeBean.times = it.times
            timeBean.type = type.toInt()
            timeBean.weeks = it.weeks
            list.add(timeBean)
        }
        params.businessTimesList = list
        var url = ""
        // A new service goes to the add endpoint for its type with a fixed name. An existing one
        // goes to the shared update endpoint with the id and name kept from fillUI.
        if (isNew) {
            when (type) {
                "3" -> {
                    params.name = "团队电话咨询"
                    params.type = 3
                    url = "doctor/team/businesses/add/phone"
                }
                "4" -> {
                    params.name = "团队视频咨询"
                    params.type = 4
                    url = "doctor/team/businesses/add/video"
                }
            }
        } else {
            url = "doctor/team/businesses/update"
            params.id = businessId
            params.name = name
            when (type) {
                "3" -> {
                    params.type = 3
                }
                "4" -> {
                    params.type = 4
                }
            }
        }

        AsyncEasyHttp.create(this).post(url).requestBody(params).loading(LoadingDialog(this))
                .executeBody(object : AsyncEasyHttp.EasyHttpCallBack {
                    // Only a full success closes the screen. noDataSuccess shows the server's
                    // message but keeps the form open so the user can correct it, and a failure
                    // shows a generic network toast.
                    override fun success(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                        finish()
                    }

                    override fun noDataSuccess(result: String) {
                        val model = JsonUtil.toObject(result, BaseModel::class.java)
                        ToastUtil.showShort(model.message)
                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("网络异常，请稍后重试")
                    }

                    override fun loginCallBack() {}

                })

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result code of 200 replaces the whole slot list with the picker's list and refreshes
        // the display. requestCode is not checked.
        if (200 == resultCode && data != null) {
            timeList.clear()
            timeList.addAll(data.getSerializableExtra("key businesses time list") as MutableList<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean>)
            fillTime()
        }
    }


}
