package com.calnofen.doctor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.doctor.R

/**
 * Always seven rows, Monday to Sunday; states must hold at least seven flags before binding.
 */
class WeekSelectAdapter : RecyclerView.Adapter<WeekSelectAdapter.ViewHolder>() {

    private val titles: List<String> = listOf(
        "每周一",
        "每周二",
        "每周三",
        "每周四",
        "每周五",
        "每周六",
        "每周日"
    )

    private var states: MutableList<Boolean> = ArrayList()

    /**
     * Day titles in click order, not week order; bind adds missing checked days and drops
     * unchecked ones.
     */
    private var selectedList: MutableList<String> = ArrayList()

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val img: ImageView = view.findViewById(R.id.selected)
        val title: TextView = view.findViewById(R.id.item_title_txt)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_week_select, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return titles.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = titles[position]
        if (states[position]) {
            holder.img.visibility = View.VISIBLE
            // Rebinding must not add the same day twice
            if (!selectedList.contains(titles[position])) {
                selectedList.add(titles[position])
            }
        } else {
            holder.img.visibility = View.GONE
            selectedList.remove(titles[position])
        }
        holder.itemView.setOnClickListener {
            // Toggles the check mark directly without notifying, keeping states and selectedList
            // in step.
            if (states[position]) {
                holder.img.visibility = View.GONE
                selectedList.remove(titles[position])
                states[position] = false
            } else {
                holder.img.visibility = View.VISIBLE
                selectedList.add(titles[position])
                states[position] = true
            }
        }
    }

    /**
     * Uses the given list as states; the old one, unless it is the one given, is cleared first, and
     * later clicks write into the caller's list.
     */
    fun setStates(list: MutableList<Boolean>) {
        if (states !== list) states.clear()
        states = list
        notifyDataSetChanged()
    }

    /**
     * Returns the live list, which changes as rows are bound and clicked.
     */
    fun getSelectedList(): MutableList<String> {
        return selectedList
    }

    fun getStates(): MutableList<Boolean> {
        return states
    }
}
