/*
 * Receives the selected item's index, counted from 0 as LoopView numbers its items.
 */
package com.calnofen.doctor.widget.wheelview;

/**
 * 滚轮选中回调
 */
public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
