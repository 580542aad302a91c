/*
 * Process-wide singleton over the application's default SharedPreferences, with typed reads and
 * writes. Each call looks the preferences up again through the application instance, and each
 * write commits synchronously before returning.
 */
package com.evrotia.livewallpaper.setting;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.LiverpaperApplication;

/**
 * The app's default preferences: sensor, sensor_speed, ball_auto_run_speed and the two hues.
 */
public class CorePreferences {
	/**
	 * Created eagerly when the class loads, which is why the preferences themselves are not
	 * fetched here.
	 */
	private static final CorePreferences instance = new CorePreferences();

	public static CorePreferences getInstance() {
		return instance;
	}

	/**
	 * Resolved on every call instead of in the constructor, so the application instance only has
	 * to exist by the time of the first read or write.
	 */
	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(LiverpaperApplication.getInstance());
	}

	public boolean getBoolean(String key, boolean defValue) {
		return prefs().getBoolean(key, defValue);
	}

	public int getInt(String key, int defValue) {
		return prefs().getInt(key, defValue);
	}

	public float getFloat(String key, float defValue) {
		return prefs().getFloat(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		// commit writes to storage before returning and blocks the calling thread, so the value is
		// saved once this method ends; the same holds for the other two put methods.
		prefs().edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		prefs().edit().putInt(key, value).commit();
	}

	public void putFloat(String key, float value) {
		prefs().edit().putFloat(key, value).commit();
	}
}
