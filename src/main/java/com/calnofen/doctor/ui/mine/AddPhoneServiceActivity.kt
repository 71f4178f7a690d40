/*
 * Shows and saves a doctor's personal phone (type "3") or video (type "4") consultation: its
 * price, bookable time ranges, description and open switch. initData reads the type and isNew
 * extras. New services start editable; existing ones are fetched through getInfo and stay
 * read-only until the title bar's right button switches on editing. All time ranges live in
 * timeList, which fillUI, the PersonalTimeRangeActivity round trip, fillTime, checkNull and commit
 * each read or replace. commit posts the form to an add endpoint or to the update endpoint,
 * depending on isNew.
 */
package com.calnofen.doctor.ui.mine

import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.recyclerview.widget.LinearLayoutManager

import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.BaseTitleBar
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.adapter.PersonTimeRangeAdapter
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.logic.params.EditPersonalBusinessesServiceParams
import com.calnofen.doctor.model.BaseModel
import com.calnofen.doctor.model.PersonTelOrVideoModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.util.PriceUtil
import com.calnofen.doctor.widget.BaseNetView
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.MaxHeightRecyclerView
import com.kyleduo.switchbutton.SwitchButton

import java.io.Serializable
import java.math.BigDecimal

/**
 * 个人视频/电话
 */
class AddPhoneServiceActivity : BaseModelActivity() {

    /**
     * Service type from the intent, kept as a string: "3" is phone and "4" is video. getInfo
     * returns early when it is empty, and any other value leaves the request url empty.
     */
    private var type=""
    /**
     * Picks the starting layout, and in commit chooses between the add endpoints and the update
     * endpoint.
     */
    private var isNew = false

    /**
     * Set from the loaded data. On update it is sent as params.id and as businessId on every time
     * entry.
     */
    private var serviceId = -1
    /**
     * Only setCanClick changes this; the time-list item click checks it before opening the time
     * editor.
     */
    private var canClick=false
    /**
     * Holds every time entry, including those whose status is not 1. Only status 1 entries are
     * shown and count as bookable, but commit sends them all.
     */
    private val timeList= mutableListOf<PersonTelOrVideoModel.DataBean.BusinessTimesListBean>()
    /**
     * Kept from the server data so an update sends the existing name back; new services use a
     * fixed name instead.
     */
    private var name=""

    override fun setContentView(): Int =R.layout.activity_add_phone_service

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this@AddPhoneServiceActivity,findViewById(R.id.add_phone_service_fake_status_bar))
        findViewById<Button>(R.id.service_save_btn).setOnClickListener(this)


        findViewById<AppCompatEditText>(R.id.service_price_edt).run {
            // limits the price to two decimal places
            filters = arrayOf(object : InputFilter {
                // Returning null accepts the typed text, and returning "" drops it. With dest
                // "12.34" and the cursor at the end (dstart 5, index 2), temp is ".34", so a new
                // digit is rejected; typing at dstart 0 is allowed and gives "512.34".
                override fun filter(
                    source: CharSequence,
                    start: Int,
                    end: Int,
                    dest: Spanned,
                    dstart: Int,
                    dend: Int
                ): String? {
                    // A dot typed into an empty field becomes "0.", so the value never starts with
                    // a dot.
                    if (source == "." && dest.toString().isEmpty()) {
                        return "0."
                    }
                    if (dest.toString().contains(".")) {
                        val index = dest.toString().indexOf(".", 0, false)
                        val temp = dest.toString().substring(index)
                        // temp includes the dot, so length 3 means two decimals already exist;
                        // further input after the dot is dropped; the part before it stays editable.
                        if (temp.length == 3 && dstart > index) {
                            return ""
                        }
                    }
                    return null
                }
            })
        }

        // The loading view starts hidden. Its reload listener retries getInfo after a failed or
        // empty response.
        findViewById<BaseNetView>(R.id.loading_view).setLoading(false)
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData()  = getInfo()
        })
    }

    override fun initData() {
        super.initData()
        intent.extras?.apply {
            // Only "3" and "4" set a title; any other type keeps the layout's default title.
            when(getString("key service type")){
                "3"->{
                    findViewById<BaseTitleBar>(R.id.add_phone_video_title_bar).setTitleText("电话咨询")

                }
                "4"->{
                    findViewById<BaseTitleBar>(R.id.add_phone_video_title_bar).setTitleText("视频咨询")

                }
            }
            // The default of "" keeps type non-null when the extra is missing.
            type=getString("key service type","")
            isNew=getBoolean("isNew",false)
            // This runs inside the extras block, so without extras neither setLayout nor getInfo
            // is called.
            setLayout(isNew)
        }

        findViewById<BaseTitleBar>(R.id.add_phone_video_title_bar).setRightBtnListener(object:
            OnMultiClickListener(){
            override fun onMultiClick(v: View) {

                // The right button's text holds the mode. "编辑" switches to editing and clears the
                // text; "完成" switches back to read-only and restores "编辑".
                when (findViewById<BaseTitleBar>(R.id.add_phone_video_title_bar).rightBtnText) {
                    "编辑" -> {
                        findViewById<Button>(R.id.service_save_btn).visibility = View.VISIBLE
                        findViewById<BaseTitleBar>(R.id.add_phone_video_title_bar)
                            .setRightBtnText("")
                        setCanClick(true)
                    }
                    "完成" -> {
                        findViewById<Button>(R.id.service_save_btn).visibility = View.GONE
                        findViewById<BaseTitleBar>(R.id.add_phone_video_title_bar)
                            .setRightBtnText("编辑")
                        setCanClick(false)
                    }
                }
            }

        })

        findViewById<LinearLayout>(R.id.service_time).setOnClickListener(this)
        findViewById<TextView>(R.id.set_time).setOnClickListener(this)


        // Opens the same time editor as set_time, but only while the form is editable. The full
        // timeList is passed, not just the clicked row.
        timeAdapter.setOnItemClick(object : PersonTimeRangeAdapter.OnItemClickListener {
            override fun onItemClick(position: Int) {
                if (canClick){
                    val bundle= Bundle().apply {
                        putSerializable("key businesses time list",timeList as Serializable)
                    }
                    val intent=Intent(this@AddPhoneServiceActivity,
                        PersonalTimeRangeActivity::class.java)
                        .apply {
                        putExtras(bundle)
                    }
                    startActivityForResult(intent,1)
                }
            }
        })

        findViewById<MaxHeightRecyclerView>(R.id.time_recycler).apply {
            layoutManager= LinearLayoutManager(MyApplication.context)
        }.adapter=timeAdapter
    }

    /**
     * A new service opens editable with the set_time prompt shown. An existing one opens read-only
     * and starts loading its data.
     */
    private fun setLayout(isNew: Boolean) {
        if (isNew) {
            findViewById<Button>(R.id.service_save_btn).visibility = View.VISIBLE
            findViewById<BaseTitleBar>(R.id.add_phone_video_title_bar)
                .setRightBtnText("")
            findViewById<Button>(R.id.service_save_btn).isClickable = true
            findViewById<TextView>(R.id.set_time).visibility=View.VISIBLE
            findViewById<TextView>(R.id.set_time).isClickable=true
            findViewById<Button>(R.id.service_save_btn).isClickable=true
            setCanClick(true)
        } else {
            findViewById<Button>(R.id.service_save_btn).visibility = View.GONE
            findViewById<BaseTitleBar>(R.id.add_phone_video_title_bar)
                .setRightBtnText("编辑")
            getInfo()
            setCanClick(false)
        }
    }

    /**
     * Turns editing of the price, description, time row, switch and save button on or off
     * together. Turning it on also shows the save button.
     */
    private fun setCanClick(clickable:Boolean){
        canClick=clickable
        if (canClick){
            setCanEdit(findViewById<AppCompatEditText>(R.id.service_price_edt))
            findViewById<LinearLayout>(R.id.service_time).isClickable=true
            setCanEdit(findViewById<AppCompatEditText>(R.id.service_content_edt))
            findViewById<SwitchButton>(R.id.open_service_btn).isClickable=true
            findViewById<Button>(R.id.service_save_btn).isClickable=true
            findViewById<Button>(R.id.service_save_btn).visibility=View.VISIBLE
            findViewById<TextView>(R.id.set_time).isClickable=true
        }else{
            setCanNotEditNoClick(findViewById<AppCompatEditText>(R.id.service_price_edt))
            findViewById<LinearLayout>(R.id.service_time).isClickable=false
            setCanNotEditNoClick(findViewById<AppCompatEditText>(R.id.service_content_edt))
            findViewById<SwitchButton>(R.id.open_service_btn).isClickable=false
            findViewById<Button>(R.id.service_save_btn).isClickable=false
            findViewById<Button>(R.id.service_save_btn).visibility=View.GONE
        }
    }

    /**
     * Clearing both focus flags stops the field from taking input, and its click listener is
     * removed.
     */
    private fun setCanNotEditNoClick(etContent: EditText) {
        etContent.isFocusable = false
        etContent.isFocusableInTouchMode = false
        etContent.setOnClickListener(null)
    }

    /**
     * Only restores focusability; no click listener is attached again.
     */
    private fun setCanEdit(etContent: EditText) {
        etContent.isFocusable = true
        etContent.isFocusableInTouchMode = true
    }

    /**
     * Posts to the phone or video query endpoint. On success it hides the loading view and fills
     * the form. An empty-data reply shows the data error state and a failure shows the network
     * error state; both can be retried through the reload listener.
     */
    private fun getInfo(){
        if (TextUtils.isEmpty(type))return
        var url=""
        when(type){

            "3"->{
                url="doctor/businesses/query/phone"
            }
            "4"->{
                url="doctor/businesses/query/video"
            }
        }
        AsyncEasyHttp.create(this)
            .loading(LoadingDialog(this))
            .post(url)
            .execute(object: AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)

                    val data=JsonUtil.toObject(result, PersonTelOrVideoModel::class.java)
                    fillUI(data)
                }

                override fun noDataSuccess(result: String) {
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
     * PriceUtil().getPrice is given the stored price and 100, while commit multiplies the entered
     * value by 100 before sending. isOpen 5 checks the switch, matching commit's mapping of 5 to
     * on and 10 to off.
     */
    private fun fillUI(data:PersonTelOrVideoModel){
        serviceId=data.data.id
        name=data.data.name
        findViewById<AppCompatEditText>(R.id.service_price_edt)
            .setText(PriceUtil().getPrice(data.data.price,100))

        // timeList is replaced, not merged, so entries from an earlier load do not remain.
        timeList.clear()
        timeList.addAll(data.data.businessTimesList)
        fillTime()
        findViewById<AppCompatEditText>(R.id.service_content_edt).setText(data.data.content)
        findViewById<SwitchButton>(R.id.open_service_btn).isChecked= 5 == data.data.isOpen
    }
    private val timeAdapter by lazy { PersonTimeRangeAdapter() }
    /**
     * Only entries with status 1 reach the adapter. When none do, the set_time prompt replaces the
     * list. For example, statuses 1, 0, 1 show two rows.
     */
    private fun fillTime(){
        val newlist= mutableListOf<PersonTelOrVideoModel.DataBean.BusinessTimesListBean>().apply {
            timeList.forEach {
                if (1== it.status){
                    add(it)
                }
            }
        }

        timeAdapter.setList(newlist)

        if (newlist.isNullOrEmpty()){
            findViewById<TextView>(R.id.set_time).visibility=View.VISIBLE
            findViewById<MaxHeightRecyclerView>(R.id.time_recycler).visibility=View.GONE
        }else{
            findViewById<TextView>(R.id.set_time).visibility=View.GONE
            findViewById<MaxHeightRecyclerView>(R.id.time_recycler).visibility=View.VISIBLE

        }
    }

    /**
     * Save runs validation and then commit. The time row and the prompt open the editor here
     * without checking canClick; their clickable flags decide whether the click arrives.
     */
    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when(v.id){
            R.id.service_save_btn->{
                if (checkNull())return
                commit()
            }

            R.id.set_time,R.id.service_time->{
                val bundle= Bundle().apply {
                    // mutableListOf gives a java.util.ArrayList, which is Serializable, so the
                    // cast succeeds.
                    putSerializable("key businesses time list",timeList as Serializable)
                }
                val intent=Intent(this@AddPhoneServiceActivity,
                    PersonalTimeRangeActivity::class.java)
                    .apply {
                        putExtras(bundle)
                    }
                startActivityForResult(intent,1)
            }
        }
    }

    /**
     * Returns true and shows a toast at the first failure, checking price, then time ranges, then
     * description. Time ranges fail when the list is empty or when no entry has status 1: statuses
     * 0, 0 give disable 2, equal to the size, so it fails; statuses 1, 0 pass.
     */
    private fun checkNull():Boolean{
        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.service_price_edt).text.toString())){
            ToastUtil.showShort("请输入服务定价")
            return true
        }


        if (timeList.size==0){

            ToastUtil.showShort("请选择可预约时间段")
            return true
        }else{
            var disable=0
            timeList.forEach{
                if(1 !=it.status){
                    disable++
                }
            }
            if (disable==timeList.size){
                ToastUtil.showShort("请选择可预约时间段")
                return true
            }
        }

        if (TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.service_content_edt).text.toString())){
            ToastUtil.showShort("请输入服务简介")
            return true
        }
        return false
    }

    private fun commit(){
        val params=EditPersonalBusinessesServiceParams().apply {
            // The entered value is multiplied by 100 using BigDecimal to avoid float rounding:
            // "12.5" becomes 1250.0, then toInt gives 1250. The input filter keeps at most two
            // decimals, so the product has no fractional part.
            price=(BigDecimal(findViewById<AppCompatEditText>(R.id.service_price_edt).text.toString()).multiply(
                BigDecimal(100)
            )).toInt()
            content=findViewById<AppCompatEditText>(R.id.service_content_edt).text.toString()
            // The switch is sent as 5 when on and 10 when off.
            isOpen=if (findViewById<SwitchButton>(R.id.open_service_btn).isChecked)5 else 10
        }

        // Every entry in timeList is copied, whatever its status, and each one is sent with type
        // 2.
        val list= mutableListOf<EditPersonalBusinessesServiceParams.BusinessTimesListBean>().apply {
            timeList.forEach{
                val timeBean= EditPersonalBusinessesServiceParams.BusinessTimesListBean().apply {
                    // serviceId stays -1 until fillUI runs, so new services send -1 as businessId.
                    businessId=serviceId
                    id=it.id
                    status=it.status
                    delFlag=it.delFlag
                    times=it.times
                    type = 2
                    weeks=it.weeks
                }
                add(timeBean)
            }
        }

        params.businessTimesList=list

        var url=""
        // A new service gets a fixed name by type and goes to the add endpoint for that type. An
        // existing one sends its id, the stored name and a numeric type to the shared update
        // endpoint.
        if (isNew){
            when(type){
                "3"->{
                    params.apply {
                        name="个人电话咨询"
                    }
                    url="doctor/businesses/add/phone"
                }
                "4"->{
                    params.apply {
                        name="个人视频咨询"
                    }
                    url="doctor/businesses/add/video"
                }
            }
        }else {
            params.apply {
                id=serviceId
                name=this@AddPhoneServiceActivity.name
                when(this@AddPhoneServiceActivity.type){
                    "3"->{
                        this.type=3
                    }
                    "4"->{
                        this.type=4
                    }
                }

            }
            url="doctor/businesses/update"
        }

        // On success the server's message is shown and the screen closes. An empty-data reply
        // shows the message but leaves the screen open so the user can retry.
        AsyncEasyHttp.create(this@AddPhoneServiceActivity)
            .post(url)
            .requestBody(params)
            .loading(LoadingDialog(this))
            .executeBody(object:AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    val data=JsonUtil.toObject(result,BaseModel::class.java)
                    ToastUtil.showShort(data.message)
                    finish()
                }

                override fun noDataSuccess(result: String) {
                    val data=JsonUtil.toObject(result,BaseModel::class.java)
                    ToastUtil.showShort(data.message)
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("网络异常，请稍后重试")
                }

                override fun loginCallBack() {

                }
            })
    }

    /**
     * Accepts only result code 200 that comes with data; the request code is not checked. The
     * returned list replaces timeList entirely, and fillTime redraws it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (200==resultCode&&null!=data){
            timeList.clear()
            timeList.addAll(data.getSerializableExtra("key businesses time list")
                    as MutableList<PersonTelOrVideoModel.DataBean.BusinessTimesListBean>)

            fillTime()
        }
    }

}
