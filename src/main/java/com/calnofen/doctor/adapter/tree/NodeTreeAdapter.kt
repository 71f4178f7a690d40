package com.calnofen.doctor.adapter.tree

import com.calnofen.doctor.adapter.tree.provider.FirstProvider
import com.calnofen.doctor.adapter.tree.provider.SecondProvider
import com.calnofen.doctor.model.FirstNode
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode

/**
 * Two-level tree of the patient list: groups (FirstNode, view type 1) over patients (view type 2);
 * a tapped patient goes to itemClick.
 */
class NodeTreeAdapter<T>(itemClick: OnItemClick<T>) : BaseNodeAdapter() {

    init {
        addNodeProvider(FirstProvider())
        addNodeProvider(SecondProvider(itemClick))
    }

    /**
     * These numbers must match the item types of the two providers added in init; any node that is
     * not a FirstNode is drawn as a patient row.
     */
    override fun getItemType(data: List<BaseNode>, position: Int): Int {
        return if (data[position] is FirstNode) 1 else 2
    }

    interface OnItemClick<T> {
        fun itemClick(data: T, position: Int)
    }
}
