/*
 * Robolectric tests for WallpaperSettingActivity: each builds the screen with start(), works a
 * switch, seek-bar dialog, colour dialog, store row or close path, and checks the saved
 * preferences, the SettingsCache values and the setting_type extras of the broadcasts sent. Values
 * are seeded in CorePreferences before start() so the screen opens on known numbers. The app,
 * install, next and PLAY helpers come from SettingConfWallpaperActivityTest.
 */
package com.evrotia.livewallpaper.setting;

import static com.evrotia.livewallpaper.setting.SettingConfWallpaperActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WallpaperSettingActivityTest {
	/**
	 * Actions of the broadcasts for wallpaper settings and for the foreground switches; types()
	 * lists the setting_type extras sent with each.
	 */
	static final String SETTING = "com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_SETTING_CHANGE";
	static final String FOREGROUND = "com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE";
	ActivityController<WallpaperSettingActivity> c;
	WallpaperSettingActivity a;
	CorePreferences prefs = CorePreferences.getInstance();

	@Before
	public void resetCache() throws Exception {
		// SettingsCache keeps a static instance, so it is cleared by reflection before each test;
		// otherwise values cached in one test would reach the next.
		Field f = SettingsCache.class.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	void start() {
		c = Robolectric.buildActivity(WallpaperSettingActivity.class).setup();
		a = c.get();
	}

	<T extends View> T v(int id) {
		return a.findViewById(id);
	}

	Object cache(String key) {
		return SettingsCache.getInstance().getValue(key);
	}

	/**
	 * In send order, the setting_type of each broadcast with this action that the shadow
	 * application recorded, with -1 where the extra is absent.
	 */
	static List<Integer> types(String action) {
		List<Integer> l = new ArrayList<Integer>();
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (action.equals(i.getAction()))
				l.add(i.getIntExtra("setting_type", -1));
		return l;
	}

	String summary(int id) {
		return ((TextView) v(id).findViewById(R.id.item_summary)).getText().toString();
	}

	@Test
	public void sensorSwitchSavesTogglesSensitivityAndBroadcasts4() {
		prefs.putBoolean("sensor", false);
		start();
		DeskSettingItemCheckBoxView s = v(R.id.setting_sensor_id);
		View sensitivity = v(R.id.setting_sensor_sensitive_id);
		assertFalse(s.checkBox.isChecked());
		assertFalse(sensitivity.isEnabled());
		// Each click flips the switch, saves it to the preferences and the cache, enables the
		// sensitivity row only while it is on, and sends type 4.
		s.performClick();
		assertTrue(prefs.getBoolean("sensor", false));
		assertEquals(true, cache("sensor"));
		assertTrue(sensitivity.isEnabled());
		s.performClick();
		assertFalse(prefs.getBoolean("sensor", true));
		assertEquals(false, cache("sensor"));
		assertFalse(sensitivity.isEnabled());
		assertEquals(Arrays.asList(4, 4), types(SETTING));
	}

	@Test
	public void seekBarDialogsMapValuesSaveOnOkOnlyAndBroadcast() {
		prefs.putInt("sensor_speed", 7);
		start();
		String cur = a.getString(R.string.cur_value) + " ";
		// id, key, start value, new progress
		Object[][] rows = { { R.id.setting_sensor_sensitive_id, "sensor_speed", 7, 0 },
				{ R.id.setting_ball_auto_run_speed_id, "ball_auto_run_speed", 5, 9 } };
		for (Object[] r : rows) {
			int id = (Integer) r[0], was = (Integer) r[2], p = (Integer) r[3];
			assertEquals(cur + was, summary(id));
			v(id).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			SeekBar bar = d.findViewById(R.id.dialog_seek_bar);
			// The bar counts from zero while values count from one: sensor_speed 7 shows progress
			// 6, and moving the first bar to 0 saves 1.
			assertEquals(was - 1, bar.getProgress());
			bar.setProgress(p);
			d.findViewById(R.id.setting_dialog_ok_btn).performClick();
			assertFalse(d.isShowing());
			assertEquals(p + 1, prefs.getInt((String) r[1], -1));
			assertEquals(p + 1, cache((String) r[1]));
			assertEquals(cur + (p + 1), summary(id));
		}
		// Cancel drops the moved bar, so sensor_speed stays 1 and no broadcast follows; only type
		// 2 for sensitivity and 3 for auto-run speed were sent.
		v(R.id.setting_sensor_sensitive_id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((SeekBar) d.findViewById(R.id.dialog_seek_bar)).setProgress(5);
		d.findViewById(R.id.setting_dialog_cancel_btn).performClick();
		assertFalse(d.isShowing());
		assertEquals(1, prefs.getInt("sensor_speed", -1));
		assertEquals(cur + 1, summary(R.id.setting_sensor_sensitive_id));
		assertEquals(Arrays.asList(2, 3), types(SETTING));
	}

	@Test
	public void colourDialogMapsHuesAndOkSavesBothAndBroadcasts1() {
		// Hues span -180 to 180 on a bar of 0 to 180, two degrees a step: -180 shows 0, 180 shows
		// 180, progress 135 saves 90 and 90 saves 0.
		prefs.putFloat("out_ball_color", -180f);
		prefs.putFloat("inner_ball_color", 180f);
		start();
		// The cancel pass must leave both hues as they were, since the OK pass opens on the same
		// bars; only OK saves and broadcasts type 1.
		for (int ok : new int[] { R.id.setting_dialog_cancel_btn, R.id.setting_dialog_ok_btn }) {
			v(R.id.setting_ball_color_id).performClick();
			Dialog d = ShadowDialog.getLatestDialog();
			SeekBar out = d.findViewById(R.id.setting_seek_bar_out_ball);
			SeekBar in = d.findViewById(R.id.setting_seek_bar_inner_ball);
			assertEquals(0, out.getProgress());
			assertEquals(180, in.getProgress());
			out.setProgress(135);
			// The inner reset moves its bar to 90, which is hue 0.
			d.findViewById(R.id.setting_img_reset_inner_ball_color).performClick();
			assertEquals(90, in.getProgress());
			d.findViewById(ok).performClick();
			assertFalse(d.isShowing());
		}
		assertEquals(90f, prefs.getFloat("out_ball_color", 1f), 0f);
		assertEquals(0f, prefs.getFloat("inner_ball_color", 1f), 0f);
		assertEquals(90f, cache("out_ball_color"));
		assertEquals(0f, cache("inner_ball_color"));
		assertEquals(Arrays.asList(1), types(SETTING));
	}

	@Test
	public void foregroundBoxesSaveOwnKeyAndBroadcastOnlyChangesOnClose() {
		int[] ids = { R.id.showPatrolAircraft, R.id.showClock, R.id.showEnergyBox, R.id.showUFO,
				R.id.showMissileTailFlame, R.id.showEnergyBoxBounceEffect, R.id.showUFOTrajectoryEffect };
		String[] keys = { "show_patrol_aircraft", "show_clock", "show_energy_box", "show_ufo",
				"show_missile_tail_flame", "show_energy_box_bounce_effect", "show_ufo_trajectory_effect" };
		// The switches keep their own preferences file rather than CorePreferences.
		SharedPreferences p = app().getSharedPreferences("foreground_setting", 0);
		List<Integer> sent = new ArrayList<Integer>();
		// Pass i opens a new screen where switches before i are already off and the rest show on,
		// turns switch i off, and only after destroy sees broadcast type 5 plus i.
		for (int i = 0; i < 7; i++) {
			start();
			for (int j = 0; j < 7; j++)
				assertEquals(j >= i, ((DeskSettingItemCheckBoxView) v(ids[j])).checkBox.isChecked());
			v(ids[i]).performClick();
			assertEquals(sent, types(FOREGROUND));
			c.pause().stop().destroy();
			sent.add(5 + i);
			assertEquals(sent, types(FOREGROUND));
			assertFalse(p.getBoolean(keys[i], true));
			// Only changed keys are written: after pass i the file holds i + 1 entries.
			assertEquals(i + 1, p.getAll().size());
		}
		// Two clicks return the first switch to its start value, so closing sends no broadcast.
		start();
		v(ids[0]).performClick();
		v(ids[0]).performClick();
		c.pause().stop().destroy();
		assertEquals(sent, types(FOREGROUND));
	}

	@Test
	public void storeRowsOpenTheirPages() {
		install(PLAY);
		start();
		v(R.id.setting_rate).performClick();
		assertEquals(PLAY + " market://details?id=" + a.getPackageName(), next());
		v(R.id.setting_follow_us).performClick();
		// The follow-us row opens a web URL with no package, so no store app is targeted.
		assertEquals("null http://www.facebook.com/ExamplePage", next());
		v(R.id.sett_conf_get_more_id).performClick();
		assertEquals(PLAY + " https://play.google.com/store/search?q=com.elrilia.nextlauncher.liverpaper", next());
		v(R.id.setting_download).performClick();
		assertEquals(PLAY + " market://details?id=com.elrilia.nextlauncher", next());
		// The first child of recommendAppLayout is a row of three; its third entry opens the
		// live-wallpaper package's page.
		ViewGroup row = (ViewGroup) ((ViewGroup) v(R.id.recommendAppLayout)).getChildAt(0);
		assertEquals(3, row.getChildCount());
		row.getChildAt(2).findViewById(R.id.clickLayout).performClick();
		assertEquals(PLAY + " market://details?id=com.elrilia.nextlauncher.liverpaper", next());
	}

	@Test
	public void backAreaAndFinishBroadcastCloseScreen() {
		start();
		v(R.id.back_layout).performClick();
		assertTrue(a.isFinishing());
		start();
		app().sendBroadcast(new Intent("finishSetting"));
		// Idling the main looper delivers the finishSetting broadcast, after which the screen is
		// finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
