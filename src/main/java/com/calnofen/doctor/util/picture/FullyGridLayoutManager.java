/*
 * A GridLayoutManager that adds nothing: the constructor passes span count, orientation and
 * reverse layout straight to the superclass.
 */
package com.calnofen.doctor.util.picture;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * 宫格布局：放在滚动页面里、高度为 wrap_content 的 RecyclerView 按全部行测量（GridLayoutManager 的自动测量即如此）
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
