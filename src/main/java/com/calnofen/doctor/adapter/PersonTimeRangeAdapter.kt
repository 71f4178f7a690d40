package com.calnofen.doctor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.landetia.views.OnMultiClickListener
import com.calnofen.doctor.R
import com.calnofen.doctor.model.PersonTelOrVideoModel

/**
 * Read-only list of business time slots showing times and weeks, with a click callback per row.
 */
class PersonTimeRangeAdapter : RecyclerView.Adapter<PersonTimeRangeAdapter.ViewHolder>() {

    private var list = mutableListOf<PersonTelOrVideoModel.DataBean.BusinessTimesListBean>()
    private var itemClick: OnItemClickListener? = null
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_time_range,
            parent,
            false))
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // times and weeks are shown as given, with no formatting.
        holder.time.text = list[position].times
        holder.week.text = list[position].weeks

        holder.itemView.setOnClickListener(object : OnMultiClickListener(){

            override fun onMultiClick(v: View) {
                // Silently skipped when no listener is set.
                itemClick?.onItemClick(position)
            }
        })
    }

    /**
     * The old list object, unless it is the one given, is emptied before the reference is swapped,
     * so any other holder of that old list sees it empty. The new list is then kept by reference,
     * not copied.
     */
    fun setList(list: MutableList<PersonTelOrVideoModel.DataBean.BusinessTimesListBean>) {
        if (this.list !== list) this.list.clear()
        this.list = list
        // Rebinds every row, since no finer change information is available.
        notifyDataSetChanged()
    }

    fun setOnItemClick(listener: OnItemClickListener) {
        itemClick = listener
    }
    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val time: TextView = view.findViewById(R.id.time_txt)
        val week: TextView = view.findViewById(R.id.week_txt)
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
