/*
 * Hands the host a front-wallpaper implementation, always a new LiveWallpaperHost built from the
 * context and bundle; the callback argument is not passed on.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.content.Context;
import android.os.Bundle;

import com.elrilia.frontwallpaper.core.IFrontWallpaper;
import com.elrilia.frontwallpaper.core.IFrontwallpaperCallback;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo.LiveWallpaperHost;

public class ForegroundEntry {

	public IFrontWallpaper createFrontWallpaperImpl(Context context,
			Bundle bundle, IFrontwallpaperCallback callback) {
		return new LiveWallpaperHost(context, bundle);
	}

}
