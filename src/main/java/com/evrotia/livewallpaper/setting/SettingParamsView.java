/*
 * Hosts the wallpaper's settings items and keeps two kinds of state. Sensor, sensor speed, ball
 * speed and ball colour changes are written at once to CorePreferences and SettingsCache, then
 * announced with an ACTION_SETTING_CHANGE broadcast carrying a setting_type code. The seven
 * foreground and effect check boxes are staged instead: loadSettings copies each stored flag into
 * a saved/current pair, onPreSet updates only the current half, and saveChanges writes and
 * broadcasts each pair whose halves differ. Children are bound in onFinishInflate, so the view
 * must be inflated from a layout that contains every id it looks up.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.LiverpaperApplication;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

public class SettingParamsView extends FrameLayout implements View.OnClickListener,
		ColorSelectedListener, SettingItemListener {

	private DeskSettingItemCheckBoxView sensorCheckBox;
	private DeskSettingItemBaseView sensorSensitiveView;
	private DeskSettingItemBaseView ballAutoRunSpeedView;
	private DeskSettingItemBaseView ballColorView;
	private DeskSettingItemCheckBoxView showPatrolAircraftBox;
	private DeskSettingItemCheckBoxView showClockBox;
	private DeskSettingItemCheckBoxView showEnergyBox;
	private DeskSettingItemCheckBoxView showUfoBox;
	private DeskSettingItemCheckBoxView showMissileTailFlameBox;
	private DeskSettingItemCheckBoxView showEnergyBoxBounceBox;
	private DeskSettingItemCheckBoxView showUfoTrajectoryBox;

	// 不同配置项的保存
	private boolean patrolAircraftSaved, patrolAircraftCurrent;
	/**
	 * In each pair, Saved holds the value read in loadSettings and Current holds the check box
	 * state reported through onPreSet; saveChanges compares the two.
	 */
	private boolean clockSaved, clockCurrent;
	private boolean energyBoxSaved, energyBoxCurrent;
	private boolean ufoSaved, ufoCurrent;
	private boolean missileFlameSaved, missileFlameCurrent;
	private boolean bounceSaved, bounceCurrent;
	private boolean trajectorySaved, trajectoryCurrent;

	/**
	 * Called from onFinishInflate, once the children exist. It finds the eleven items, registers
	 * this view as their click, check or setting listener, and then loads stored values into them.
	 */
	private void bindViews() {

		sensorCheckBox = (DeskSettingItemCheckBoxView) findViewById(R.id.setting_sensor_id);
		sensorSensitiveView = (DeskSettingItemBaseView) findViewById(R.id.setting_sensor_sensitive_id);
		ballAutoRunSpeedView = (DeskSettingItemBaseView) findViewById(R.id.setting_ball_auto_run_speed_id);
		ballColorView = (DeskSettingItemBaseView) findViewById(R.id.setting_ball_color_id);
		showPatrolAircraftBox = (DeskSettingItemCheckBoxView) findViewById(R.id.showPatrolAircraft);
		showClockBox = (DeskSettingItemCheckBoxView) findViewById(R.id.showClock);
		showEnergyBox = (DeskSettingItemCheckBoxView) findViewById(R.id.showEnergyBox);
		showUfoBox = (DeskSettingItemCheckBoxView) findViewById(R.id.showUFO);
		showMissileTailFlameBox = (DeskSettingItemCheckBoxView) findViewById(R.id.showMissileTailFlame);
		showEnergyBoxBounceBox = (DeskSettingItemCheckBoxView) findViewById(R.id.showEnergyBoxBounceEffect);
		showUfoTrajectoryBox = (DeskSettingItemCheckBoxView) findViewById(R.id.showUFOTrajectoryEffect);
		
		sensorCheckBox.setListener(this);
		sensorSensitiveView.setOnClickListener(this);
		ballAutoRunSpeedView.setOnClickListener(this);
		ballColorView.setOnClickListener(this);
		showPatrolAircraftBox.setCheckListener(this);
		showClockBox.setCheckListener(this);
		showEnergyBox.setCheckListener(this);
		showUfoBox.setCheckListener(this);
		showMissileTailFlameBox.setCheckListener(this);
		showEnergyBoxBounceBox.setCheckListener(this);
		showUfoTrajectoryBox.setCheckListener(this);

		loadSettings();
	}

	private void loadSettings() {
		CorePreferences preferences = CorePreferences.getInstance();

		String currentValue = getContext().getResources().getString(R.string.cur_value);

		boolean currentSensorState = preferences.getBoolean(
				"sensor", true);
		// Each summary is the cur_value text, a space and the stored number; with nothing stored,
		// the ball speed shows 5 and the sensor speed shows 3.
		String ballRunSpeedTitle = currentValue
				+ " "
				+ preferences.getInt("ball_auto_run_speed", 5);
		String strSensorSensitive = currentValue + " "
				+ preferences.getInt("sensor_speed", 3);

		sensorCheckBox.setChecked(currentSensorState);
		// This only ever disables the item; with the sensor on, the sensitivity item keeps the
		// enabled state its layout gives it.
		if (!currentSensorState) {
			sensorSensitiveView.setEnabled(false);
		}
		sensorSensitiveView.setSummary(strSensorSensitive);
		ballAutoRunSpeedView.setSummary(ballRunSpeedTitle);

		// 前景显示配置
		SharedSettings sharedSettings = new SharedSettings(context,
				"foreground_setting");
		// Every foreground and effect flag defaults to true when absent. Each current value starts
		// equal to its saved one, so saveChanges sends nothing until a box changes.
		energyBoxSaved = sharedSettings.getBoolean(
				"show_energy_box", true);
		energyBoxCurrent = energyBoxSaved;
		ufoSaved = sharedSettings.getBoolean("show_ufo",
				true);
		ufoCurrent = ufoSaved;
		patrolAircraftSaved = sharedSettings.getBoolean(
				"show_patrol_aircraft", true);
		patrolAircraftCurrent = patrolAircraftSaved;
		clockSaved = sharedSettings.getBoolean("show_clock",
				true);
		clockCurrent = clockSaved;

		showEnergyBox.setChecked(energyBoxSaved);
		showUfoBox.setChecked(ufoSaved);
		showPatrolAircraftBox.setChecked(patrolAircraftSaved);
		showClockBox.setChecked(clockSaved);

		// 特效相关配置
		missileFlameSaved = sharedSettings.getBoolean(
				"show_missile_tail_flame", true);
		missileFlameCurrent = missileFlameSaved;
		bounceSaved = sharedSettings.getBoolean(
				"show_energy_box_bounce_effect", true);
		bounceCurrent = bounceSaved;
		trajectorySaved = sharedSettings.getBoolean(
				"show_ufo_trajectory_effect", true);
		trajectoryCurrent = trajectorySaved;

		showMissileTailFlameBox.setChecked(missileFlameSaved);
		showEnergyBoxBounceBox.setChecked(bounceSaved);
		showUfoTrajectoryBox.setChecked(trajectorySaved);
	}

	/**
	 * Set in both constructors, before onFinishInflate runs, so loadSettings, saveChanges and the
	 * broadcasts can use it.
	 */
	private Context context;

	public SettingParamsView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		this.context = context;
	}

	public SettingParamsView(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		bindViews();
	}

	/**
	 * Commits the staged check boxes; nothing in this view calls it, so its owner must. Each
	 * changed flag is written under its key and broadcast with its own setting_type: energy box 7,
	 * UFO 8, patrol aircraft 5, clock 6, missile flame 9, bounce 10, trajectory 11. Unchanged
	 * pairs produce neither a write nor a broadcast.
	 */
	public void saveChanges() {
		SharedSettings sharedSettings = new SharedSettings(context,
				"foreground_setting");
		Intent intent;
		if (energyBoxCurrent != energyBoxSaved) {
			sharedSettings.putBoolean("show_energy_box",
					energyBoxCurrent);
			intent = new Intent(
					"com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE");
			intent.putExtra("setting_type", 7);
			context.sendBroadcast(intent);
		}
		if (ufoCurrent != ufoSaved) {
			sharedSettings.putBoolean("show_ufo",
					ufoCurrent);
			intent = new Intent(
					"com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE");
			intent.putExtra("setting_type", 8);
			context.sendBroadcast(intent);
		}
		if (patrolAircraftCurrent != patrolAircraftSaved) {
			sharedSettings.putBoolean(
					"show_patrol_aircraft",
					patrolAircraftCurrent);
			intent = new Intent(
					"com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE");
			intent.putExtra("setting_type", 5);
			context.sendBroadcast(intent);
		}
		if (clockCurrent != clockSaved) {
			sharedSettings.putBoolean("show_clock",
					clockCurrent);
			intent = new Intent(
					"com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE");
			intent.putExtra("setting_type", 6);
			context.sendBroadcast(intent);
		}
		if (missileFlameCurrent != missileFlameSaved) {
			sharedSettings.putBoolean(
					"show_missile_tail_flame",
					missileFlameCurrent);
			intent = new Intent(
					"com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE");
			intent.putExtra("setting_type", 9);
			context.sendBroadcast(intent);
		}
		if (bounceCurrent != bounceSaved) {
			sharedSettings.putBoolean(
					"show_energy_box_bounce_effect",
					bounceCurrent);
			intent = new Intent(
					"com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE");
			intent.putExtra("setting_type", 10);
			context.sendBroadcast(intent);
		}
		if (trajectoryCurrent != trajectorySaved) {
			sharedSettings.putBoolean(
					"show_ufo_trajectory_effect",
					trajectoryCurrent);
			intent = new Intent(
					"com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE");
			intent.putExtra("setting_type", 11);
			context.sendBroadcast(intent);
		}
	}

	@Override
	public void onClick(View v) {
		// Dialogs are built on the clicked view's context, while their titles come from the
		// application's resources.
		Context context = v.getContext();
		LiverpaperApplication app = LiverpaperApplication.getInstance();
		Resources res = app.getResources();
		SeekBarDialog dialog = null;
		String title = null;
		int dialogId = v.getId();
		switch (dialogId) {
		case R.id.setting_sensor_sensitive_id:
			title = res.getString(R.string.setting_sensor_sensitive_title);
			// Both seek-bar dialogs set their key, target item, default value and listeners before
			// refresh and refreshProgress, and are shown only if not already visible.
			dialog = new SeekBarDialog(context, dialogId, title);
			dialog.setPrefKey("sensor_speed");
			dialog.setItem((DeskSettingItemBaseView) v);
			dialog.setDefaultValue(3);
			// Only this view listens here; onSet then updates SettingsCache itself.
			dialog.addListener(this);
			dialog.refresh();
			dialog.refreshProgress();
			if (!dialog.isShowing()) {
				dialog.show();
			}
			break;
		case R.id.setting_ball_auto_run_speed_id:
			title = res.getString(R.string.setting_ball_run_speed_title);
			dialog = new SeekBarDialog(context, dialogId, title);
			dialog.setPrefKey("ball_auto_run_speed");
			dialog.addListener(this);
			dialog.setItem((DeskSettingItemBaseView) v);
			dialog.setDefaultValue(5);
			// The ball-speed dialog also notifies SettingsCache directly, in addition to this
			// view.
			dialog.addListener(SettingsCache.getInstance());
			dialog.refresh();
			dialog.refreshProgress();
			if (!dialog.isShowing()) {
				dialog.show();
			}
			break;
		case R.id.setting_ball_color_id:
			// The chosen colours come back through onColorSelected.
			final ColorSelectorDialog colorDialog = new ColorSelectorDialog(
					context);
			colorDialog.addListener(this);
			colorDialog.show();
			break;
		}
	}

	/**
	 * Receives check box changes. The sensor switch takes effect at once: it is stored in
	 * CorePreferences and SettingsCache, enables or disables the sensitivity item and broadcasts
	 * setting_type 4. The seven display boxes only update their current flag, which saveChanges
	 * commits later. Always returns false.
	 */
	@Override
	public boolean onPreSet(DeskSettingItemBaseView item, Object value) {
		int itemId = item.getId();
		switch (itemId) {
		case R.id.setting_sensor_id:
			Boolean open = (Boolean) value;
			CorePreferences prefs = CorePreferences.getInstance();
			SettingsCache cache = SettingsCache.getInstance();
			prefs.putBoolean("sensor", open);
			cache.setValue("sensor", open);
			// Null until bindViews has found the item.
			if (sensorSensitiveView != null) {
				sensorSensitiveView.setEnabled(open);
			}
			Intent intent = new Intent(
					"com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_SETTING_CHANGE");
			intent.putExtra("setting_type", 4);
			context.sendBroadcast(intent);
			break;

		case R.id.showPatrolAircraft:
			patrolAircraftCurrent = (Boolean) value;
			break;
		case R.id.showClock:
			clockCurrent = (Boolean) value;
			break;
		case R.id.showEnergyBox:
			energyBoxCurrent = (Boolean) value;
			break;
		case R.id.showUFO:
			ufoCurrent = (Boolean) value;
			break;
		case R.id.showMissileTailFlame:
			missileFlameCurrent = (Boolean) value;
			break;
		case R.id.showEnergyBoxBounceEffect:
			bounceCurrent = (Boolean) value;
			break;
		case R.id.showUFOTrajectoryEffect:
			trajectoryCurrent = (Boolean) value;
			break;
		}
		return false;
	}

	/**
	 * Commits a seek-bar value for the two speed items. The Integer value is stored in
	 * CorePreferences and SettingsCache and broadcast as setting_type 2 for sensor speed or 3 for
	 * ball speed. Any other item leaves type at -1, so nothing is written or sent. Always returns
	 * false.
	 */
	@Override
	public boolean onSet(DeskSettingItemBaseView item, Object value) {
		int type = -1;
		int itemId = item.getId();
		CorePreferences prefs = CorePreferences.getInstance();
		SettingsCache cache = SettingsCache.getInstance();
		switch (itemId) {
		case R.id.setting_sensor_sensitive_id:
			// value must be an Integer here; any other type throws ClassCastException.
			int sensorSpeed = (Integer) value;
			prefs.putInt("sensor_speed", sensorSpeed);
			cache.setValue("sensor_speed", Integer.valueOf(sensorSpeed));
			type = 2;
			break;
		case R.id.setting_ball_auto_run_speed_id:
			int ballAutoRunSpeed = (Integer) value;
			prefs.putInt("ball_auto_run_speed",
					ballAutoRunSpeed);
			cache.setValue("ball_auto_run_speed",
					Integer.valueOf(ballAutoRunSpeed));
			type = 3;
			break;
		}
		// 设置项变化时发送广播
		if (type != -1) {
			Intent intent = new Intent("com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_SETTING_CHANGE");
			intent.putExtra("setting_type", type);
			context.sendBroadcast(intent);
		}
		return false;
	}

	/**
	 * Stores both colour floats in CorePreferences and SettingsCache, then sends a single
	 * broadcast with setting_type 1 for the pair.
	 */
	@Override
	public void onColorSelected(float outBallColor, float innerBallColor) {
		CorePreferences prefs = CorePreferences.getInstance();
		SettingsCache cache = SettingsCache.getInstance();
		prefs.putFloat("out_ball_color", outBallColor);
		cache.setValue("out_ball_color", Float.valueOf(outBallColor));
		prefs.putFloat("inner_ball_color", innerBallColor);
		cache.setValue("inner_ball_color", Float.valueOf(innerBallColor));
		Intent intent = new Intent("com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_SETTING_CHANGE");
		intent.putExtra("setting_type", 1);
		context.sendBroadcast(intent);
	}

}
