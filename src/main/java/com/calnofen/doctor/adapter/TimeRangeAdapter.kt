/*
 * Lists time ranges, showing each range's times and weeks, and reports a tap on a row to a
 * listener as that row's position. The adapter only displays the beans and does not change them.
 * setList swaps in the caller's list and redraws every row. setOnItemClick registers the single
 * receiver of clicks and replaces any earlier one.
 */
package com.calnofen.doctor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.landetia.views.OnMultiClickListener
import com.calnofen.doctor.R
import com.calnofen.doctor.model.TeamTelOrVideoBusinessesModel

class TimeRangeAdapter() :
    RecyclerView.Adapter<TimeRangeAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val time: TextView = view.findViewById(R.id.time_txt)
        val week: TextView = view.findViewById(R.id.week_txt)
    }

    private var list: MutableList<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean> =
        ArrayList()
    /**
     * Stays null until setOnItemClick is called, so taps before then are dropped by the safe call.
     */
    private var itemClick: TimeRangeAdapter.OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_time_range, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.time.text = list[position].times
        holder.week.text = list[position].weeks
        // The listener keeps the position from this bind, so the index it passes on is the one the
        // row had when it was last bound.
        holder.itemView.setOnClickListener(object : OnMultiClickListener() {
            override fun onMultiClick(v: View) {
                itemClick?.onItemClick(position)
            }
        })
    }

    fun setList(list: MutableList<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean>) {
        // Clears the old list object (unless it is the one given) before swapping, so an outside
        // holder of that list sees it emptied.
        if (this.list !== list) this.list.clear()
        this.list = list
        notifyDataSetChanged()
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }

    fun setOnItemClick(listener: OnItemClickListener) {
        this.itemClick = listener
    }
}
