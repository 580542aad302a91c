package com.gau.go.gostaticsdk;

import android.content.Context;

/**
 * Stand-in for the statistics SDK (not to be had here): init does nothing and sends nothing.
 */
public class StatisticsManager {
	public static void init(Context context) {
	}
}
