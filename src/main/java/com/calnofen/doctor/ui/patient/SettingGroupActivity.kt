/*
 * Lets the user choose which groups a patient belongs to within a team. On start it reads the
 * team, patient and user ids from the intent extras and posts the first two to the group-list
 * endpoint. The reply fills a tag flow layout and pre-selects each group whose exist flag is true.
 * The title bar's right button reads the selected tag positions and maps them through groupList to
 * group ids. It posts those ids as one comma-joined string to the update endpoint, and on success
 * sets result code 200 and closes.
 */
package com.calnofen.doctor.ui.patient

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.landetia.utils.JsonUtil
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.landetia.views.flowlayout.FlowLayout
import com.landetia.views.flowlayout.TagAdapter
import com.landetia.views.flowlayout.TagFlowLayout
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.GroupListModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.TitleBarView
import com.zhouyou.http.model.HttpParams

/**
 * 设置分组
 */
class SettingGroupActivity : BaseModelActivity() {

    private lateinit var teamId: String
    private lateinit var patientId: String
    private var userId = ""
    /**
     * Rebuilt on each save from the selected tag positions and holds the ids sent to the server.
     */
    private var groupIds: MutableList<String> = ArrayList()
    /**
     * Kept in the same order as the adapter's data, so a selected tag position is a direct index
     * into this list.
     */
    private var groupList: MutableList<GroupListModel.DataBean> = ArrayList()

    override fun setContentView(): Int {
        return R.layout.activity_setting_group
    }

    override fun initView() {
        StatusBarUtil.setFakeBar(this, findViewById(R.id.setting_group_fake_status_bar))
        val extras = intent.extras
        if (extras != null) {
            // A team id of "0" is replaced by "-1" before any request, and every other value is
            // kept as given.
            teamId = if ("0" == extras.getString("key team id").toString()) {
                "-1"
            } else {
                extras.getString("key team id").toString()
            }
            patientId = extras.getString("key patient id").toString()
            // Defaults to empty, and with an empty user id the save button does nothing.
            userId = extras.getString("key patient user id", "")
            // The group list is requested only when both ids are non-empty; otherwise the flow
            // layout gets no tags.
            if (!TextUtils.isEmpty(teamId) && !TextUtils.isEmpty(patientId)) {
                groupList()
            }
        }
        // The title bar's right button saves the current selection.
        findViewById<TitleBarView>(R.id.group_list_title_bar).setRightBtnListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                resetGroup()
            }
        })
    }

    private fun groupList() {
        val params = HttpParams()
        params.put("teamId", teamId)
        params.put("patientId", patientId)
        AsyncEasyHttp.create(this).post("doctor/patients/multiple/groups").params(params)
                .loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    // A reply without data is handled like a failure and shows the same toast.
                    override fun noDataSuccess(result: String) {
                        ToastUtil.showShort("获取分组列表失败，请稍后重试")
                    }

                    override fun success(result: String) {
                        // Both lists are cleared before refilling so that a repeated load does not
                        // append duplicates.
                        groupIds.clear()
                        groupList.clear()
                        val model = JsonUtil.toObject(result, GroupListModel::class.java)
                        val inflater = LayoutInflater.from(MyApplication.context)
                        groupList.addAll(model.data)
                        findViewById<TagFlowLayout>(R.id.flow_layout).adapter = object : TagAdapter<GroupListModel.DataBean>(model.data) {
                            override fun getView(parent: FlowLayout, position: Int, bean: GroupListModel.DataBean): View {
                                val view = inflater.inflate(R.layout.item_group, parent, false)
                                val textView = view.findViewById<TextView>(R.id.item_text)
                                textView.text = bean.name
                                return view
                            }
                        }
                        // Collects the positions of groups with exist == true, and a null flag
                        // counts as unselected; for example, flags [true, null, false, true] give
                        // {0, 3}.
                        val set: MutableSet<Int> = LinkedHashSet()
                        for (i in model.data.indices) {
                            if (model.data[i].exist == true) {
                                set.add(i)
                            }
                        }
                        // Pre-selects the groups the patient is already in, so saving without
                        // changes sends the same set back.
                        findViewById<TagFlowLayout>(R.id.flow_layout).adapter.setSelectedList(set)

                    }

                    override fun loginCallBack() {

                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("获取分组列表失败，请稍后重试")
                    }
                })
    }

    private fun resetGroup() {
        // Returns without a request or a message when no patient user id was passed in.
        if (TextUtils.isEmpty(userId)) {
            return
        }
        groupIds.clear()
        val layout = findViewById<TagFlowLayout>(R.id.flow_layout)
        val listSet = layout.selectedList
        // Each selected position is looked up in groupList, which mirrors the adapter order.
        for (i in listSet) {
            groupIds.add(groupList[i].id.toString())
        }
        // Appends "id," for each id, so ids 3 and 7 give "3,7,", and the trailing comma is cut off
        // before sending.
        val ids = StringBuffer()
        for (id in groupIds) {
            ids.append(id)
            ids.append(",")
        }
        val params = HttpParams()
        params.put("patientId", patientId)
        params.put("teamId", teamId)
        params.put("userId", userId)
        // With no tag selected, groupIds is sent as an empty string and the request still goes
        // out.
        if (ids.isEmpty()) {
            params.put("groupIds", "")
        } else {
            params.put("groupIds", ids.substring(0, ids.length - 1))
        }

        AsyncEasyHttp.create(this).post("doctor/patients/update/group").params(params)
                .loading(LoadingDialog(this))
                .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                    override fun success(result: String) {
                        // Result code 200 tells the caller the groups were saved; on failure the
                        // screen stays open with a toast.
                        setResult(200)
                        finish()
                    }

                    override fun noDataSuccess(result: String) {
                        ToastUtil.showShort("设置分组失败，请稍后重试")
                    }

                    override fun loginCallBack() {

                    }

                    override fun fail(ex: Exception) {
                        ToastUtil.showShort("设置分组失败，请稍后重试")
                    }
                })
    }

}
