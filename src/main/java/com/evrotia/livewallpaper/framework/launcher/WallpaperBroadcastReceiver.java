/*
 * Sends each broadcast it receives to exactly one LauncherEventListener method, chosen by the
 * event string. Coordinates and the screen index are read from extras, and an unknown event name
 * is silently dropped.
 */
package com.evrotia.livewallpaper.framework.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Turns the launcher's "com.elrilia.nextlauncher.livewallpaper.event" broadcasts into listener
 * calls. Extras: "event" names the event (touch_start, touch_end, touch_move, click, double_click,
 * show, hide, screen_change); floats "x" and "y" carry its values, int "screen" the new screen.
 */
public class WallpaperBroadcastReceiver extends BroadcastReceiver {
	final LauncherEventListener listener;

	public WallpaperBroadcastReceiver(LauncherEventListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// x and y are read for every event, even ones that ignore them; a missing extra gives 0.
		float x = intent.getFloatExtra("x", 0);
		float y = intent.getFloatExtra("y", 0);
		// String.valueOf turns a missing event extra into the text "null", which matches no case,
		// so the switch never throws a NullPointerException on it.
		switch (String.valueOf(intent.getStringExtra("event"))) {
		case "touch_start":
			listener.onTouchStart(x, y);
			break;
		case "touch_end":
			listener.onTouchEnd();
			break;
		case "touch_move":
			listener.onTouchMove(x, y);
			break;
		case "click":
			listener.onClick(x, y);
			break;
		case "double_click":
			listener.onDoubleClick(x, y);
			break;
		case "show":
			listener.onShow();
			break;
		case "hide":
			listener.onHide();
			break;
		case "screen_change":
			// Screen index falls back to 0 when the extra is absent.
			listener.onScreenChange(intent.getIntExtra("screen", 0));
			break;
		}
	}
}
