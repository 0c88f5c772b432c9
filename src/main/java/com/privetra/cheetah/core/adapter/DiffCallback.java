/*
 * DiffUtil callback base holding old and new item lists, which ItemAdapter sets before swapping
 * its items; subclasses compare them.
 */
package com.privetra.cheetah.core.adapter;

import android.support.v7.util.DiffUtil;

import java.util.List;

public abstract class DiffCallback extends DiffUtil.Callback {

    protected List<?> oldItems;
    protected List<?> newItems;

    public void setOldItems(List<?> oldItems) {
        this.oldItems = oldItems;
    }

    public void setNewItems(List<?> newItems) {
        this.newItems = newItems;
    }
}
