/*
 * Converts dp to screen pixels.
 */
package com.privetra.cheetah.core.tools;

import com.privetra.cheetah.core.app.PackageUtils;

public class DensityUtil {

    /**
     * Uses the density of the context stored in PackageUtils, rounded to the nearest pixel.
     */
    public static int toPixels(int dp) {
        float density = PackageUtils.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds: 10 dp at density 2.75 gives 27.5 + 0.5, cast to 28
        // px.
        return (int) (dp * density + 0.5f);
    }
}
