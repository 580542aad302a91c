/*
 * Callbacks that WallpaperBroadcastReceiver calls, one for each event name; their coordinates come
 * from the broadcast's float extras and are 0 when those extras are missing.
 */
package com.evrotia.livewallpaper.framework.launcher;

/**
 * Receives the launcher's wallpaper events (see WallpaperBroadcastReceiver).
 */
public interface LauncherEventListener {

	void onTouchStart(float x, float y);

	void onTouchEnd();

	void onTouchMove(float x, float y);

	void onClick(float x, float y);

	void onDoubleClick(float x, float y);

	void onShow();

	void onHide();

	void onScreenChange(int screen);
}
