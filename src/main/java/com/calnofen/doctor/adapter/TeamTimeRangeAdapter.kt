/*
 * Lists service time ranges, with each row showing its times and weeks and a switch for its
 * status, and edits those statuses in place. The switch starts on when status is 1 and off for any
 * other value, and tapping it writes 1 or 0 back into that row's bean. Because setList keeps the
 * caller's list and getList returns that same object, the caller reads the edited statuses
 * directly.
 */
package com.calnofen.doctor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.doctor.R
import com.calnofen.doctor.model.TeamTelOrVideoBusinessesModel
import com.kyleduo.switchbutton.SwitchButton

class TeamTimeRangeAdapter() :
    RecyclerView.Adapter<TeamTimeRangeAdapter.ViewHolder>() {

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val time: TextView = view.findViewById(R.id.time_txt)
        val week: TextView = view.findViewById(R.id.week_txt)
        val isOpen: SwitchButton = view.findViewById(R.id.open_service_btn)
    }

    private var list: MutableList<
            TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean
            > = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_team_time_range, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.time.text = list[position].times
        holder.week.text = list[position].weeks
        holder.isOpen.isChecked = 1 == list[position].status
        // Reads the switch state on tap instead of toggling the bean, so the stored value follows
        // whatever the switch shows.
        holder.isOpen.setOnClickListener {
            if (holder.isOpen.isChecked) {
                list[position].status = 1
            } else {
                list[position].status = 0
            }
        }
    }

    fun setList(list: MutableList<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean>) {
        // Clears the previous list before dropping it (unless it is the one given), which also
        // empties any outside list that still refers to it.
        if (this.list !== list) this.list.clear()
        this.list = list
        notifyDataSetChanged()
    }

    /**
     * This is the same list the switches edit, not a copy.
     */
    fun getList(): MutableList<TeamTelOrVideoBusinessesModel.DataBean.BusinessTimesListBean> {
        return list
    }
}
