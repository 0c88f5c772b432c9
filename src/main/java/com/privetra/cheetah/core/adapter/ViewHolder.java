package com.privetra.cheetah.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Holder that keeps the item currently bound to its view.
 */
public class ViewHolder<T> extends RecyclerView.ViewHolder {

    /**
     * This is null until the holder is first bound, and it is replaced on each rebind.
     */
    public T data;

    public ViewHolder(View itemView) {
        super(itemView);
    }


    protected void setData(T data) {
        this.data = data;
    }
}
