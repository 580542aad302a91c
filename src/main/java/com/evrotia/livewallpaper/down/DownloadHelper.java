/*
 * One static helper, used by SettingClickListener's download entry, that passes a fixed package
 * name and two nulls to openMarketOrFallback.
 */
package com.evrotia.livewallpaper.down;

import android.content.Context;

import com.evrotia.livewallpaper.setting.SettingConfWallpaperActivity;

public class DownloadHelper {
	/**
	 * Opens the launcher's store page, or a hint when there is no network or store.
	 */
	public static void download(Context context) {
		SettingConfWallpaperActivity.openMarketOrFallback(context, "com.elrilia.nextlauncher",
				null, null);
	}
}
