package com.evrotia.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Small working stand-in for the crash reporting library (not to be had here): an uncaught
 * exception's stack trace is appended to crash.log in the app's files, then handed on to the
 * handler that was there before.
 */
public class CrashReport implements Thread.UncaughtExceptionHandler {
	private File log;
	private Thread.UncaughtExceptionHandler previous;

	public void start(Context context) {
		log = new File(context.getFilesDir(), "crash.log");
		previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable e) {
		try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
			e.printStackTrace(out);
		} catch (Exception ignored) {
		}
		if (previous != null) {
			previous.uncaughtException(thread, e);
		}
	}
}
