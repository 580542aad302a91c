/*
 * Routes clicks from four settings entries by view id. Download goes to DownloadHelper, rate opens
 * the store page for this app's own package, and the last two call methods on the activity. Clicks
 * from views with any other id are ignored.
 */
package com.evrotia.livewallpaper.setting;

import android.view.View;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;
import com.evrotia.livewallpaper.down.DownloadHelper;

/**
 * The settings screen's download, rate, follow-us and get-more entries.
 */
class SettingClickListener implements View.OnClickListener {
	private final WallpaperSettingActivity activity;

	SettingClickListener(WallpaperSettingActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_download:
			DownloadHelper.download(activity);
			break;
		case R.id.setting_rate:
			WallpaperSettingActivity.openMarketOrFallback(activity,
					activity.getPackageName(), null, null);
			break;
		case R.id.setting_follow_us:
			activity.openFacebookPage();
			break;
		case R.id.sett_conf_get_more_id:
			activity.openNextLauncherMarket();
			break;
		}
	}
}
