/*
 * Behaves like RecommendAppClickListener but reaches openMarketOrFallback through
 * WallpaperSettingActivity; the view's tag must be a String package name or the cast throws.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.view.View;

/**
 * Opens the store page of the recommended app whose package is the clicked view's tag.
 */
class TagClickListener implements View.OnClickListener {
	private final Context context;

	TagClickListener(Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		WallpaperSettingActivity.openMarketOrFallback(context, (String) v.getTag(), null, null);
	}
}
