/*
 * Static pass-throughs: with returns Glide's RequestManager for the context, get the Glide
 * singleton.
 */
package com.privetra.cheetah.core.media.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

/**
 * Entry point to Glide; the placeholder and error image come from applyDefaults (core.util).
 */
public class ImageLoader {

    public static RequestManager with(Context context) {
        return Glide.with(context);
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }
}
