package com.calnofen.doctor.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds the same top gap above every item, including the first.
 */
public class SpaceItemDec extends RecyclerView.ItemDecoration {
    private int height;
    public SpaceItemDec(int height) {
        this.height = height;
    }
    /**
     * @param outRect 边界
     * @param view   recyclerView ItemView
     * @param parent recyclerView
     * @param state  recycler 内部数据管理
     */
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.top=height;
    }
}
