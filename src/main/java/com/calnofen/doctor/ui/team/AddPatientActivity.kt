/*
 * Shows the doctor team's code image with a position-name caption, fetched by a POST to
 * doctor/teams/getDoctorTeamCodeImage. initView puts the loading view in its loading state and
 * wires its reload listener, then initData makes the first request. Each outcome moves the loading
 * view to a hidden, no-data or network-error state, and reload repeats the same request.
 */
package com.calnofen.doctor.ui.team

import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.landetia.utils.JsonUtil
import com.landetia.utils.glide.GlideUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.DoctorTeamCodeModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.calnofen.doctor.widget.BaseNetView

class AddPatientActivity : BaseModelActivity() {

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, findViewById(R.id.add_patient_fake_status_bar))
        findViewById<AppCompatImageView>(R.id.back_img).setOnClickListener(this)
        // Set before any request, so the loading view starts in that state until a
        // callback replaces it.
        findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.LOADING)
        // Retrying from the loading view reruns the same request that initData starts.
        findViewById<BaseNetView>(R.id.loading_view).setReLoadDataListener(object : BaseNetView.ReLoadDataListener{
            override fun reLoadData() {
                getCodeImage()
            }

        })
    }

    override fun initData() {
        super.initData()
        getCodeImage()
    }

    override fun onMultiClick(v: View) {
        super.onMultiClick(v)
        when (v.id) {
            R.id.back_img -> finish()
        }
    }

    /**
     * 医生团队二维码
     */
    private fun getCodeImage(){
        AsyncEasyHttp.create(this)
            .post("doctor/teams/getDoctorTeamCodeImage").execute(object : AsyncEasyHttp.EasyHttpCallBack {
                override fun success(result: String) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.GONE)
                    val codeModel = JsonUtil.toObject(result, DoctorTeamCodeModel::class.java)
                    GlideUtil.glide(R.mipmap.common_img_pics,findViewById<AppCompatImageView>(R.id.label_card_view),codeModel.data.codeImage)
                    // The caption joins position and name with a hyphen, so position "A" and name
                    // "B" give "A-B".
                    val positionName ="${codeModel.data.position}-${codeModel.data.name}"
                    findViewById<TextView>(R.id.patient_info).setText(positionName)
                }

                override fun noDataSuccess(result: String) {
                    // A response without usable data shows the data-error state and leaves the
                    // image and caption unset.
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    findViewById<BaseNetView>(R.id.loading_view).setStatue(BaseNetView.ERROR_NETWORK)
                }

                // This is left empty, so a login-required answer changes nothing on screen and the
                // loading view keeps its current state.
                override fun loginCallBack() {
                }

            })
    }

    override fun setContentView(): Int {
        return R.layout.activity_add_patient
    }
}
