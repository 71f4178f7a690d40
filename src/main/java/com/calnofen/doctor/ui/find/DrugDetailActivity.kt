/*
 * Shows one drug's leaflet. The id from the launching intent is posted to
 * doctor/drug/helper/getDrugTwos, and a successful reply fills the title and five text sections
 * from its map. The loading view covers the screen until a reply arrives, and its reload action
 * repeats the request with the stored id.
 */
package com.calnofen.doctor.ui.find

import android.text.Html
import com.calnofen.doctor.widget.BaseNetView
import com.landetia.utils.JsonUtil
import com.landetia.views.StatusBarUtil
import com.calnofen.doctor.R
import com.calnofen.doctor.logic.network.AsyncEasyHttp
import com.calnofen.doctor.model.DrugDetailModel
import com.calnofen.doctor.ui.BaseModelActivity
import com.zhouyou.http.model.HttpParams
import kotlinx.android.synthetic.main.activity_drug_detail.*

class DrugDetailActivity : BaseModelActivity() {

    override fun initView() {
        super.initView()
        StatusBarUtil.setFakeBar(this, drug_detail_fake_status_bar)
        loading_view.setStatue(BaseNetView.LOADING)
        loading_view.setReLoadDataListener {
            drugDetail(id)
        }
    }

    // Stays null when the intent has no extras; in that case no request is made and the loading
    // state remains until reload.
    private var id:Int? = null
    override fun initData() {
        super.initData()
        val extras = intent.extras
        extras?.let {
            // Bundle.getInt yields 0 when the key is missing, so an absent id is sent as 0.
            id = it.getInt("key drug id")
            if(id == null)  finish()
            drugDetail(id)
        }
    }

    private fun drugDetail(drugId: Int?) {
        val params = HttpParams()
        // Kotlin's nullable toString sends the text "null" when drugId is null, as with a reload
        // before any extras were read.
        params.put("id",drugId.toString())
        AsyncEasyHttp.create(this)
            .post("doctor/drug/helper/getDrugTwos")
            .params(params)
            .execute(object :AsyncEasyHttp.EasyHttpCallBack{
                override fun success(result: String) {
                    loading_view.setStatue(BaseNetView.GONE)
                    val model = JsonUtil.toObject(result, DrugDetailModel::class.java)
                    val data = model.data
                    // The detail fields come from a map keyed by Chinese section names; a section
                    // the leaflet lacks is shown empty, and each value is cast to String.
                    val map = data.map

                    drug_name_title_txt.text = data.name
                    // Interpolating the Spanned from Html.fromHtml into a template keeps only its
                    // plain text, so these two lines lose markup styling while the three sections
                    // below keep it.
                    common_name.text = "通用名称：${Html.fromHtml(map.getOrElse("通用名称") { "" } as String)}"
                    sale_name.text = "商品名称：${Html.fromHtml(map.getOrElse("商品名称") { "" } as String)}"
                    part_name.text = Html.fromHtml(map.getOrElse("成份") { "" } as String)
                    patient_type.text = Html.fromHtml(map.getOrElse("适应症") { "" } as String)
                    use_method.text = Html.fromHtml(map.getOrElse("用法用量") { "" } as String)
                }

                override fun noDataSuccess(result: String) {
                    loading_view.setStatue(BaseNetView.ERROR_DATA)
                }

                override fun fail(ex: Exception) {
                    loading_view.setStatue(BaseNetView.ERROR_NETWORK)
                }

                override fun loginCallBack() {

                }

            })
    }

    override fun setContentView(): Int = R.layout.activity_drug_detail
}
