/*
 * Holds one Activity and finishes it on any broadcast it receives; it never looks at the intent,
 * so the registering filter alone decides what closes the screen.
 */
package com.evrotia.livewallpaper.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the settings screen on a "finishSetting" broadcast.
 */
class FinishReceiver extends BroadcastReceiver {
	private final Activity activity;

	FinishReceiver(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		activity.finish();
	}
}
