/*
 * Lazily created singleton that fills a HashMap from CorePreferences once, on first access, and
 * then serves reads and writes from memory only. setValue never saves to preferences, and
 * preference changes made after creation are not seen until the instance is built again.
 */
package com.evrotia.livewallpaper.setting;

import java.util.HashMap;
import java.util.Map;

/**
 * Current settings in memory for the wallpaper: "sensor" Boolean, "sensor_speed" and
 * "ball_auto_run_speed" Integer, "out_ball_color" and "inner_ball_color" Float.
 */
public class SettingsCache implements SettingItemListener {
	/**
	 * Tests set this back to null through reflection, which forces a fresh read of the
	 * preferences.
	 */
	private static SettingsCache instance;
	/**
	 * A plain HashMap; only getInstance is synchronized, and reads and writes are not.
	 */
	private final Map<String, Object> values = new HashMap<String, Object>();

	/**
	 * Starts from the saved values, with the defaults the settings screen shows.
	 */
	private SettingsCache() {
		CorePreferences prefs = CorePreferences.getInstance();
		// Each value is boxed here, so a caller must cast getValue's result to Boolean, Integer or
		// Float according to the key.
		values.put("sensor", prefs.getBoolean("sensor", true));
		values.put("sensor_speed", prefs.getInt("sensor_speed", 3));
		values.put("ball_auto_run_speed", prefs.getInt("ball_auto_run_speed", 5));
		// A hue of 0 leaves a ball's texture as shipped, as the tests' hue-0 cases check.
		values.put("out_ball_color", prefs.getFloat("out_ball_color", 0f));
		values.put("inner_ball_color", prefs.getFloat("inner_ball_color", 0f));
	}

	public static synchronized SettingsCache getInstance() {
		if (instance == null) {
			instance = new SettingsCache();
		}
		return instance;
	}

	public Object getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, Object value) {
		values.put(key, value);
	}

	// SettingParamsView, told first, already stores the values here.
	@Override
	public boolean onPreSet(DeskSettingItemBaseView item, Object value) {
		return false;
	}

	@Override
	public boolean onSet(DeskSettingItemBaseView item, Object value) {
		return false;
	}
}
