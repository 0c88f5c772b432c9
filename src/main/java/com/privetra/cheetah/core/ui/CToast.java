/*
 * Shows a short toast of a string resource through the context stored in PackageUtils.
 */
package com.privetra.cheetah.core.ui;

import android.support.annotation.StringRes;
import android.widget.Toast;

import com.privetra.cheetah.core.app.PackageUtils;

public class CToast {

    public static void show(@StringRes int id) {
        Toast.makeText(PackageUtils.getContext(), id, Toast.LENGTH_SHORT).show();
    }
}
