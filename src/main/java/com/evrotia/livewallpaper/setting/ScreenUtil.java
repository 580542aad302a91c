/*
 * A static conversion that reads the density from Resources.getSystem(), so callers need no
 * Context.
 */
package com.evrotia.livewallpaper.setting;

import android.content.res.Resources;

public class ScreenUtil {
	/**
	 * Pixels to dp with the screen density, e.g. 36px at density 2 is 18.
	 */
	public static float pxToDp(float px) {
		return px / Resources.getSystem().getDisplayMetrics().density;
	}
}
