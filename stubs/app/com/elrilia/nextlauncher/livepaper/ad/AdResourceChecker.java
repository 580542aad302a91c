package com.elrilia.nextlauncher.livepaper.ad;

import android.content.Context;

/**
 * Stand-in for the ad SDK's resource check (the ad SDK is not to be had here). No package is an
 * ad-wall resource unless a test sets adWallResource.
 */
public class AdResourceChecker {
	public static boolean adWallResource = false;

	public AdResourceChecker(Context context) {
	}

	public boolean isAdWallResource() {
		return adWallResource;
	}
}
