package com.elrilia.nextlauncher.livepaper.ad;

import android.content.Context;

/**
 * Stand-in for the ad SDK's ad manager (the ad SDK is not to be had here). It shows nothing and
 * only counts the requests.
 */
public class AdManager {
	public static int shown = 0;

	public AdManager(Context context) {
	}

	public void showAd() {
		shown++;
	}
}
