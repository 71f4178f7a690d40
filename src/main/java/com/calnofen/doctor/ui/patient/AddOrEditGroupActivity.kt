/*
 * Lets the user create a new group or rename an existing one, choosing between the two from the
 * intent extras. initView reads the team id, group id and current title, picks the save or update
 * endpoint and prefills the name field. initData wires the title bar's right button to addGroup,
 * which relies on id, api and teamId already being set by initView. A successful post returns
 * result code 200 and closes the screen, while any failure only shows a toast and keeps the screen
 * open for another try.
 */
package com.calnofen.doctor.ui.patient

import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatEditText
import com.landetia.utils.ToastUtil
import com.landetia.views.OnMultiClickListener
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.LoadingDialog
import com.calnofen.doctor.widget.TitleBarView
import com.zhouyou.http.model.HttpParams

/**
 * description : 添加或编辑分组
 */
class AddOrEditGroupActivity : BaseModelActivity() {
    /**
     * Holds the prefilled title, or "" when the extras lack it. The parameter of addGroup shadows
     * it, so the text as edited is what gets sent.
     */
    private var name: String? = null
    private lateinit var id: String
    private lateinit var api: String
    private lateinit var teamId: String


    override fun initView() {
        super.initView()
        intent.extras?.run {
            // getString returns null when the key is absent; the string template turns that into
            // the literal "null" rather than failing, so id is never null here.
            teamId = getString("key team id").toString()
            // With no "key list id" extra the template yields "null". For example, extras holding
            // "17" lead to update with id 17, while no key leads to save with no id sent.
            id = "${getString("key list id")}"
            name = getString("key list title") ?: ""
        }
        // An empty string and the literal "null" both mean there is no existing group, so both
        // select the create endpoint. Any other value selects update.
        api = if (id.isEmpty()) {
            "doctor/group/save"
        } else if ("null" == id) {
            "doctor/group/save"
        } else {
            "doctor/group/update"
        }
        findViewById<AppCompatEditText>(R.id.group_name_edt).setText(name)

    }

    override fun initData() {
        super.initData()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.add_group_fake_status_bar))
        findViewById<TitleBarView>(R.id.add_group_bar).setRightBtnListener(object :
            OnMultiClickListener() {
            override fun onMultiClick(view: View) {
                // Only a zero-length field is rejected. A name made only of spaces passes this
                // check and is sent as is.
                if (!TextUtils.isEmpty(findViewById<AppCompatEditText>(R.id.group_name_edt).text)) {
                    addGroup(findViewById<AppCompatEditText>(R.id.group_name_edt).text.toString())
                } else {
                    ToastUtil.showShort("请输入分组名称")
                }
            }
        })
    }

    /**
     * 添加分组
     */
    private fun addGroup(name: String) {
        val httpParams = HttpParams()
        httpParams.put("teamId", teamId)
        httpParams.put("name", name)
        // This is the same test that chose api in initView, so an id is sent exactly when the
        // update endpoint is used.
        if (id.isNotEmpty() && "null" != id) {
            httpParams.put("id", id)
        }
        AsyncEasyHttp.create(this).post(api)
            .loading(LoadingDialog(this))
            .params(httpParams)
            .execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    // Result code 200 is the only success signal. On failure the result is left
                    // unset.
                    setResult(200)
                    finish()
                }

                // A response without data and a request failure give the same toast, and the
                // screen stays open.
                override fun noDataSuccess(result: String) {
                    ToastUtil.showShort("编辑分组失败,请稍后重试")
                }

                override fun fail(ex: Exception) {
                    ToastUtil.showShort("编辑分组失败,请稍后重试")
                }

                override fun loginCallBack() {
                }

            })
    }

    override fun setContentView(): Int {
        return R.layout.activity_add_group
    }

}
