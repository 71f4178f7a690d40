/*
 * Backs a picture picking grid: one cell per selected LocalMedia, plus an add cell after them
 * while fewer than selectMax are chosen. Positions below list.size() are pictures; the position
 * equal to list.size() is the add cell. setList keeps the caller's list itself, so later changes
 * to it show after a notify call.
 */
package com.calnofen.doctor.util.picture;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.calnofen.doctor.R;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片选择宫格：已选的图片，未选满时末尾一格为添加；点添加格回调 onAddPicClick，点图片回调 onItemClick
 */
public class GridImageAdapter extends RecyclerView.Adapter<GridImageAdapter.ViewHolder> {

    private static final int TYPE_ADD = 1;
    private static final int TYPE_PICTURE = 2;

    private final Context context;
    private final onAddPicClickListener addPicClickListener;
    private List<LocalMedia> list = new ArrayList<>();
    /**
     * Default cap of 9; once the list reaches the cap the add cell disappears.
     */
    private int selectMax = 9;
    private OnItemClickListener itemClickListener;

    public GridImageAdapter(Context context, onAddPicClickListener addPicClickListener) {
        this.context = context;
        this.addPicClickListener = addPicClickListener;
    }

    /**
     * The list is kept as it is: after changing it, call notifyDataSetChanged.
     */
    public void setList(List<LocalMedia> list) {
        this.list = list;
    }

    public void setSelectMax(int selectMax) {
        this.selectMax = selectMax;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Example with selectMax 9: 3 pictures give 4 cells, the last being add; 9 pictures give 9
        // cells and no add cell.
        return list.size() < selectMax ? list.size() + 1 : list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // At the cap list.size() is not a shown position, so no cell is typed as add.
        return position == list.size() ? TYPE_ADD : TYPE_PICTURE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_image, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            // Both types inflate the same item layout; the add cell is that layout with no image
            // and the add text shown.
            holder.image.setImageDrawable(null);
            holder.addText.setVisibility(View.VISIBLE);
            holder.itemView.setOnClickListener(v -> addPicClickListener.onAddPicClick());
        } else {
            LocalMedia media = list.get(position);
            // The compressed path is preferred when present, so a compressed copy is shown if the
            // picker made one.
            String path = media.getCompressPath() != null ? media.getCompressPath() : media.getPath();
            // Hidden because the shared layout also carries the add text.
            holder.addText.setVisibility(View.GONE);
            Glide.with(context).load(path).centerCrop().into(holder.image);
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    // The position is read at click time rather than bind time, so it stays right
                    // after rows move.
                    itemClickListener.onItemClick(holder.getAdapterPosition(), v);
                }
            });
        }
    }

    /**
     * Finds the image and the add text once per inflated cell.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView addText;

        ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.grid_image);
            addText = itemView.findViewById(R.id.grid_add_txt);
        }
    }

    public interface onAddPicClickListener {
        void onAddPicClick();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
    }
}
