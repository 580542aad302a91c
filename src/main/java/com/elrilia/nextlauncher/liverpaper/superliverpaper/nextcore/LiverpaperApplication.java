/*
 * Application subclass that keeps itself in a static field for global access and, on creation,
 * starts crash reporting and initializes the statistics manager.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.app.Application;
import android.util.Log;

import com.gau.go.gostaticsdk.StatisticsManager;
import com.evrotia.core.util.CrashReport;

public class LiverpaperApplication extends Application {

	private static LiverpaperApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Log.i("cycle", "启动CrashReport");
		CrashReport crashReport = new CrashReport();
		crashReport.start(this);
		StatisticsManager.init(getApplicationContext());
	}
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static LiverpaperApplication getInstance() {
		return instance;
	}

}
