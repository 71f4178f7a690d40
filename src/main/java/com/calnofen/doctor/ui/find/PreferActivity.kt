/*
 * Shows a fixed list of eleven blank placeholder rows in a RecyclerView, with the status view put
 * in the no-data state. initView sets that status, and initData builds the list and the adapter,
 * which binds no item data to its rows.
 */
package com.calnofen.doctor.ui.find

import com.calnofen.doctor.widget.BaseNetView
import com.landetia.adapter.BaseRecyclerAdapter
import com.landetia.adapter.BaseRecyclerHolder
import com.calnofen.doctor.R
import com.calnofen.doctor.model.SimpleModel
import com.calnofen.doctor.ui.BaseModelActivity
import kotlinx.android.synthetic.main.activity_prefer.*

class PreferActivity : BaseModelActivity() {

    private lateinit var adapter: BaseRecyclerAdapter<SimpleModel>

    override fun setContentView(): Int {
        return R.layout.activity_prefer
    }

    override fun initView() {
        super.initView()
        // NO_DATA is set before initData fills the list, so it does not depend on the list
        // contents.
        loading_view.setStatue(BaseNetView.NO_DATA)
    }

    override fun initData() {
        super.initData()
        prefer_recycler.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(baseContext)
        var list = arrayListOf<SimpleModel>()
        // 0..10 is inclusive, so eleven items holding empty strings and 0 are added.
        for (i in 0..10) {
            list.add(SimpleModel("", "", 0))
        }
        adapter = object : BaseRecyclerAdapter<SimpleModel>(baseContext, list, R.layout.item_prefer) {
            // Nothing is bound, so each row shows the item_prefer layout exactly as inflated.
            override fun convert(
                holder: BaseRecyclerHolder?,
                item: SimpleModel?,
                position: Int,
                isScrolling: Boolean
            ) {
            }
        }
        prefer_recycler.adapter = adapter
    }
}
