/*
 * Shows disease items, each with a title and a circle icon, and lets the user toggle items by
 * tapping them. Selection lives in a map from row position to a flag. The map is set to false for
 * every index at construction and again whenever the data is replaced or appended. A tap flips the
 * flag and rebinds that row, which swaps the icon between blue (selected) and white. Callers read
 * the chosen items through selectedData.
 */
package com.calnofen.doctor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.calnofen.doctor.MyApplication
import com.calnofen.doctor.R
import com.calnofen.doctor.model.SearchDiseaseModel.DataBean.ListBean

class SearchAdapter(var list: MutableList<ListBean>) :
    RecyclerView.Adapter<SearchAdapter.ViewHolder>() {

    /**
     * Keyed by position, not by item, so any change to the list contents resets every flag to
     * false.
     */
    private val hashMap = HashMap<Int, Boolean>()

    init {
        for (index in list.indices) {
            hashMap[index] = false
        }
    }

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

        val img = view.findViewById<View>(R.id.item_disease_img) as AppCompatImageView
        val title: TextView = view.findViewById(R.id.item_disease_title)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_doctor_disease, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.title.text = list[position].name

        if (hashMap.getValue(position)) {
            holder.img.setImageDrawable(MyApplication.context.getDrawable(R.drawable.icon_circle_small_blue))
        } else {
            holder.img.setImageDrawable(MyApplication.context.getDrawable(R.drawable.icon_circle_small_white))
        }

        holder.itemView.setOnClickListener {
            hashMap[position] = !hashMap.getValue(position)
            notifyItemChanged(position)
        }
    }

    fun notifyChanged(data: List<ListBean>) {
        list.clear()
        list.addAll(data)
        for (index in list.indices) {
            hashMap[index] = false
        }
        notifyDataSetChanged()
    }

    fun notifyChangedAdd(data: List<ListBean>) {
        // Removing and then adding moves entries already present (by their equality) to the end
        // instead of duplicating them. All selections are cleared afterwards.
        list.removeAll(data)
        list.addAll(data)
        for (index in list.indices) {
            hashMap[index] = false
        }
        notifyDataSetChanged()
    }

    /**
     * Returns a new list in display order. For example, with three rows and only row 1 tapped, it
     * holds just list[1].
     */
    fun selectedData(): MutableList<ListBean> {
        val data = ArrayList<ListBean>()
        for (index in list.indices) {
            if (hashMap.getValue(index)) {
                data.add(list[index])
            }
        }
        return data
    }
}
