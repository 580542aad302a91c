/*
 * Wraps one named preferences file opened with MODE_MULTI_PROCESS and exposes only a boolean read
 * and a boolean write. The preferences object is fetched once, in the constructor. Writes use
 * commit, which stores the value synchronously before returning.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * A named preferences file. The launcher's process reads it too, so it is reloaded when changed.
 */
public class SharedSettings {
	private final SharedPreferences prefs;

	public SharedSettings(Context context, String name) {
		prefs = context.getSharedPreferences(name, Context.MODE_MULTI_PROCESS);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}
}
