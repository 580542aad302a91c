package com.elrilia.frontwallpaper.core;

import android.os.Bundle;

/**
 * Stand-in for the launcher's front-wallpaper plug-in interface (the launcher SDK is not to be had
 * here): the members the launcher calls on a loaded plug-in.
 */
public interface IFrontWallpaper {
	int getVersion();

	/** The view the launcher lays over its home screen. */
	Object createFrontView();

	/** Lifecycle messages from the launcher: 0 release, 1 pause, 2 resume. */
	void onMessage(int what, Bundle bundle);
}
