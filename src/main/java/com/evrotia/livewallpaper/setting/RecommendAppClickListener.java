/*
 * Click handler that reads the clicked view's tag as a package name and passes it, with two nulls,
 * to openMarketOrFallback. A tag that is not a String makes the cast throw.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.view.View;

/**
 * Opens the store page of the recommended app whose package is the clicked view's tag.
 */
class RecommendAppClickListener implements View.OnClickListener {
	private final Context context;

	RecommendAppClickListener(Context context) {
		this.context = context;
	}

	public void onClick(View v) {
		SettingConfWallpaperActivity.openMarketOrFallback(context, (String) v.getTag(), null, null);
	}
}
