/*
 * Live wallpaper service that sets up the libGDX wallpaper when the service is created. It enables
 * the accelerometer and wallpaper touch input, creates a TechBallWallpaper with the linked
 * engine's preview flag, initializes it, and may then show an ad. The wallpaper is disposed when
 * the service is destroyed.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService;
import com.elrilia.nextlauncher.livepaper.ad.AdManager;
import com.elrilia.nextlauncher.livepaper.ad.AdResourceChecker;

public class LiveWallpaperEntryService extends AndroidLiveWallpaperService {

	public static long startTime = 0;
	private TechBallWallpaper engine = null;

	@Override
	public void onCreateApplication() {
		super.onCreateApplication();
		Log.i("cycle", "onCreateApplication.......");
		AndroidApplicationConfiguration cfg = new AndroidApplicationConfiguration();
		cfg.useAccelerometer = true;
		// libGDX does not send live wallpaper touch events unless this flag is set.
		cfg.getTouchEventsForLiveWallpaper = true;
		engine = new TechBallWallpaper(getApplicationContext(),
				linkedEngine.isPreview());
		initialize(engine, cfg);

		// 承载广告
		// 如果不是主题广告墙资源类型 则显示广告
		showAdIfNeeded();
	}

	private void showAdIfNeeded() {
		AdResourceChecker checker = new AdResourceChecker(getApplicationContext());
		// The ad is skipped only when the checker reports an ad-wall resource.
		if (!checker.isAdWallResource()) {
			new AdManager(getApplicationContext()).showAd();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before onCreateApplication has created the
		// wallpaper.
		if (engine != null) {
			engine.dispose();
		}
	}
}
