/*
 * Base for MultiType binders that create a typed ViewHolder and keep the bound item on it. Holder
 * creation inflates getLayoutId, wraps the view through newViewHolder and attaches whichever click
 * listeners are set; binding casts the item, stores it on the holder, then calls bind. Listeners
 * must be set before holders are created, because they are attached only there.
 */
package com.privetra.cheetah.core.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.drakeet.multitype.ItemViewBinder;

/**
 * A base template and help class for implementing {@link ItemViewBinder}.
 *
 * @param <T> The target data type of binder.
 */


@SuppressWarnings({"NullableProblems"})
public abstract class ItemBinder<T, VH extends ViewHolder<T>> extends ItemViewBinder {
    protected OnItemClickListener<T> clickListener;
    protected OnItemLongClickListener<T> longClickListener;

    public interface OnItemClickListener<T> {
        void onClick(int position, T data);
    }

    public interface OnItemLongClickListener<T> {
        boolean onLongClick(int position, T data);
    }

    protected abstract int getLayoutId();

    public ItemBinder<T, VH> setOnItemClickListener(OnItemClickListener<T> listener) {
        this.clickListener = listener;
        return this;
    }

    public ItemBinder<T, VH> setOnItemLongClickListener(OnItemLongClickListener<T> listener) {
        this.longClickListener = listener;
        return this;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return createViewHolder(inflater, parent);
    }

    protected abstract VH newViewHolder(View itemView);

    protected VH createViewHolder(@NonNull LayoutInflater inflater,
                                  @NonNull ViewGroup parent) {

        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = inflater.inflate(getLayoutId(), parent, false);

        VH holder = newViewHolder(view);
        if (clickListener != null) {
            holder.itemView.setOnClickListener(v -> {
                // Position and data are read at click time, so a recycled holder reports its
                // latest item; the position may be RecyclerView.NO_POSITION if the item was just
                // removed.
                clickListener.onClick(holder.getAdapterPosition(), holder.data);
            });
        }

        if (longClickListener != null) {
            view.setOnLongClickListener(v -> longClickListener.onLongClick(holder.getAdapterPosition(), holder.data));
        }

        return holder;
    }

    protected void bindViewHolder(@NonNull VH holder, @NonNull T data) {
        // Storing the data first makes holder.data current for bind and for later clicks.
        holder.setData(data);
        bind(holder, data);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onBindViewHolder(RecyclerView.ViewHolder holder, Object item) {
        bindViewHolder((VH) holder, (T) item);
    }

    protected abstract void bind(@NonNull VH holder, @NonNull T data);
}
