/*
 * Fluent wrapper over one Bundle: each put returns this, and build hands back that same Bundle, so
 * later puts still change it.
 */
package com.privetra.cheetah.core.tools;

import android.os.Bundle;

public class BundleBuilder {

    private final Bundle bundle = new Bundle();

    public static BundleBuilder create() {
        return new BundleBuilder();
    }

    public BundleBuilder put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BundleBuilder put(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public Bundle build() {
        return bundle;
    }
}
