package com.landetia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list with one row layout; subclasses fill a row in convert. The list
 * given to the constructor is used as it is, so changes to it show after notifyDataSetChanged.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    protected final Context context;
    private final List<T> list;
    private final int itemLayoutId;
    private boolean isScrolling;
    private OnItemClickListener<T> listener;
    private RecyclerView recyclerView;

    public BaseRecyclerAdapter(Context context, List<T> list, @LayoutRes int itemLayoutId) {
        this.context = context;
        // A null list is replaced by a new empty list owned by this adapter.
        this.list = list == null ? new ArrayList<>() : list;
        this.itemLayoutId = itemLayoutId;
    }

    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScrolling);

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
        // Tracks whether the list is moving, so that convert can tell a bind made while scrolling
        // from one made at rest.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView view, int newState) {
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE;
            }
        });
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BaseRecyclerHolder(LayoutInflater.from(context).inflate(itemLayoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int position) {
        T item = list.get(position);
        // item is the row bound now. The position is read when the click happens, so it stays
        // current after rows are inserted or removed. It can be NO_POSITION (-1) while the row is
        // leaving.
        holder.itemView.setOnClickListener(view -> {
            if (listener != null) {
                listener.onItemClick(recyclerView, view, item, holder.getAdapterPosition());
            }
        });
        convert(holder, item, position, isScrolling);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Shows these rows instead (none for null), in the list given to the constructor: callers keep
     * that list and read its rows by position.
     */
    public void initData(List<T> data) {
        // Copy first, because data may be this same list, and clearing it would empty data too.
        List<T> rows = data == null ? new ArrayList<>() : new ArrayList<>(data);
        list.clear();
        list.addAll(rows);
        notifyDataSetChanged();
    }

    /**
     * Adds these rows after the shown ones (a next page).
     */
    public void updateData(List<T> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        // The new rows go after the last shown one. For example, 20 shown and 10 added are
        // inserted at positions 20 to 29.
        int start = list.size();
        list.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /**
     * Removes the row at this position; the rows after it are bound again with their new positions.
     */
    public void delete(int position) {
        list.remove(position);
        notifyItemRemoved(position);
        // This rebinds the rows after the removed one, so convert sees their new positions. For
        // example, removing position 1 of 5 rebinds 3 rows starting at position 1.
        notifyItemRangeChanged(position, list.size() - position);
    }

    /**
     * This is the live list, not a copy. Changes to it show only after a notify call.
     */
    public List<T> getData() {
        return list;
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener<T> {
        void onItemClick(RecyclerView parent, View view, T item, int position);
    }
}
