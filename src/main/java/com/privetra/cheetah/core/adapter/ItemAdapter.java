package com.privetra.cheetah.core.adapter;

import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

public class ItemAdapter extends MultiTypeAdapter {

    /**
     * This is package-private. When it is null, setItems only replaces the list.
     */
    DiffCallback diffCallback;

    @Override
    public void setItems(List<?> items) {
        // Hand the current and incoming lists to the diff callback before replacing them
        if (diffCallback != null) {
            // The old list must be read before super.setItems replaces it.
            diffCallback.setOldItems(getItems());
            diffCallback.setNewItems(items);
        }

        super.setItems(items);
    }
}
