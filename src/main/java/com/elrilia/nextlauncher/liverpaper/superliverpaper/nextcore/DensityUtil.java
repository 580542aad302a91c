/*
 * Converts density-independent pixels to physical pixels, rounding half away from zero: 3 dp at
 * density 1.5 gives 4.5 + 0.5, so 5 px, and -3 dp gives -5 px.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.content.Context;

public class DensityUtil {
    public static int dpToPx ( Context context, int dp ) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) ( dp * density + (dp >= 0 ? 0.5f : -0.5f) );
    }
}
