/*
 * Runs a libGDX application on a bare Android Context. initializeForView builds graphics, input,
 * audio, files, net and clipboard, publishes them through the Gdx statics and returns the GL view.
 * The caller adds that view to a window it owns. Posted work and lifecycle listeners are kept
 * here, each guarded by its own lock, for the graphics loop to read. Window, handler and
 * immersive-mode calls throw, and exit does nothing. destroy only pauses the GL thread and frees
 * audio.
 */
package com.elrilia.nextlauncher.liverpaper.engine.backend.android;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Audio;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.LifecycleListener;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidApplicationLogger;
import com.badlogic.gdx.backends.android.AndroidAudio;
import com.badlogic.gdx.backends.android.AndroidClipboard;
import com.badlogic.gdx.backends.android.AndroidFiles;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.backends.android.AndroidNet;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.badlogic.gdx.backends.android.DefaultAndroidAudio;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.android.DefaultAndroidInput;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Clipboard;
import com.badlogic.gdx.utils.GdxNativesLoader;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * A libGDX application on a plain Context, with no Activity: it hands its GL view to the caller,
 * who puts it in a window. pause and resume only stop and restart the view's GL thread; the caller
 * tells the listener itself.
 */
public class ViewHost implements AndroidApplicationBase {
	private final Context context;
	private ApplicationListener listener;
	private AndroidGraphics graphics;
	private AndroidInput input;
	private AndroidAudio audio;
	private AndroidFiles files;
	private AndroidNet net;
	private AndroidClipboard clipboard;
	/**
	 * postRunnable appends here under this array's lock. executedRunnables is the second list,
	 * handed out through getExecutedRunnables to the code that runs the posted work.
	 */
	private final Array<Runnable> runnables = new Array<Runnable>();
	private final Array<Runnable> executedRunnables = new Array<Runnable>();
	/**
	 * A SnapshotArray, so the listeners can be iterated while others are added or removed. Writes
	 * here lock on the array.
	 */
	private final SnapshotArray<LifecycleListener> lifecycleListeners = new SnapshotArray<LifecycleListener>(
			LifecycleListener.class);
	/**
	 * Starts at LOG_INFO, so info and error messages pass and debug ones are dropped until
	 * setLogLevel raises the level.
	 */
	private int logLevel = LOG_INFO;
	private ApplicationLogger logger = new AndroidApplicationLogger();

	public ViewHost(Context context) {
		this.context = context;
	}

	/**
	 * Must be called before any method that uses the subsystems. All of them stay null until here,
	 * so pause, resume or destroy called earlier throw NullPointerException.
	 */
	public View initializeForView(ApplicationListener listener, AndroidApplicationConfiguration config,
			boolean focusableView) {
		// Native libraries are loaded before any libGDX object that may need them is built.
		GdxNativesLoader.load();
		this.listener = listener;
		// Graphics is built first because input is attached to its view.
		graphics = new AndroidGraphics(this, config, config.resolutionStrategy, focusableView);
		input = createInput(this, context, graphics.getView(), config);
		audio = createAudio(context, config);
		// Internal files come from the context's assets, and true enables external file access.
		files = new DefaultAndroidFiles(context.getAssets(), new ContextWrapper(context), true);
		net = new AndroidNet(this, config);
		clipboard = new AndroidClipboard(context);
		// The Gdx statics are process-wide, so a host initialized later replaces these for all
		// libGDX code.
		Gdx.app = this;
		Gdx.input = input;
		Gdx.audio = audio;
		Gdx.files = files;
		Gdx.graphics = graphics;
		Gdx.net = net;
		return graphics.getView();
	}

	public void pause() {
		graphics.onPauseGLSurfaceView();
	}

	public void resume() {
		graphics.onResumeGLSurfaceView();
	}

	/**
	 * Stops rendering for good; the view's GL thread ends when its window drops it.
	 */
	public void destroy() {
		// Graphics, input and the listener are left as they are; only audio is freed.
		pause();
		audio.dispose();
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public Array<Runnable> getRunnables() {
		return runnables;
	}

	@Override
	public Array<Runnable> getExecutedRunnables() {
		return executedRunnables;
	}

	@Override
	public void runOnUiThread(Runnable runnable) {
		// A new main-looper Handler is made for each call. The runnable runs later on the Android
		// UI thread, never inline.
		new Handler(Looper.getMainLooper()).post(runnable);
	}

	@Override
	public void startActivity(Intent intent) {
		// From a context that is not an Activity, Android requires the intent to carry
		// FLAG_ACTIVITY_NEW_TASK.
		context.startActivity(intent);
	}

	@Override
	public AndroidInput getInput() {
		return input;
	}

	@Override
	public SnapshotArray<LifecycleListener> getLifecycleListeners() {
		return lifecycleListeners;
	}

	@Override
	public Window getApplicationWindow() {
		// The window is the caller's; AndroidGraphics expects this for views without one.
		throw new UnsupportedOperationException();
	}

	@Override
	public WindowManager getWindowManager() {
		// Taken from the context, since there is no Activity to ask.
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	@Override
	public void useImmersiveMode(boolean b) {
		// Every call throws, so code in this host cannot switch immersive mode.
		throw new UnsupportedOperationException();
	}

	@Override
	public Handler getHandler() {
		// Every call throws; runOnUiThread is the way to reach the UI thread from this host.
		throw new UnsupportedOperationException();
	}

	@Override
	public AndroidAudio createAudio(Context context, AndroidApplicationConfiguration config) {
		return new DefaultAndroidAudio(context, config);
	}

	@Override
	public AndroidInput createInput(Application app, Context context, Object view,
			AndroidApplicationConfiguration config) {
		return new DefaultAndroidInput(app, context, view, config);
	}

	@Override
	public ApplicationListener getApplicationListener() {
		return listener;
	}

	@Override
	public Graphics getGraphics() {
		return graphics;
	}

	@Override
	public Audio getAudio() {
		return audio;
	}

	@Override
	public Files getFiles() {
		return files;
	}

	@Override
	public Net getNet() {
		return net;
	}

	@Override
	public void log(String tag, String message) {
		// Levels compare as numbers. LOG_ERROR lets only errors through, LOG_INFO adds log
		// messages, and LOG_DEBUG adds debug ones.
		if (logLevel >= LOG_INFO) logger.log(tag, message);
	}

	@Override
	public void log(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_INFO) logger.log(tag, message, exception);
	}

	@Override
	public void error(String tag, String message) {
		if (logLevel >= LOG_ERROR) logger.error(tag, message);
	}

	@Override
	public void error(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_ERROR) logger.error(tag, message, exception);
	}

	@Override
	public void debug(String tag, String message) {
		if (logLevel >= LOG_DEBUG) logger.debug(tag, message);
	}

	@Override
	public void debug(String tag, String message, Throwable exception) {
		if (logLevel >= LOG_DEBUG) logger.debug(tag, message, exception);
	}

	@Override
	public void setLogLevel(int logLevel) {
		this.logLevel = logLevel;
	}

	@Override
	public int getLogLevel() {
		return logLevel;
	}

	@Override
	public void setApplicationLogger(ApplicationLogger applicationLogger) {
		logger = applicationLogger;
	}

	@Override
	public ApplicationLogger getApplicationLogger() {
		return logger;
	}

	@Override
	public ApplicationType getType() {
		return ApplicationType.Android;
	}

	@Override
	public int getVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	@Override
	public long getJavaHeap() {
		// Heap in use: the memory the VM has taken minus what is free in it.
		return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
	}

	@Override
	public long getNativeHeap() {
		// Bytes allocated on the native heap, as Android reports them.
		return Debug.getNativeHeapAllocatedSize();
	}

	@Override
	public Preferences getPreferences(String name) {
		// Builds a new wrapper on each call over the private SharedPreferences file of that name,
		// so wrappers with the same name share stored values.
		return new AndroidPreferences(context.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	@Override
	public Clipboard getClipboard() {
		return clipboard;
	}

	@Override
	public void postRunnable(Runnable runnable) {
		// Locks on runnables so posts from several threads do not interleave. Readers of
		// getRunnables must take the same lock.
		synchronized (runnables) {
			runnables.add(runnable);
		}
	}

	@Override
	public void exit() {
		// The view belongs to the caller's window, which decides when it goes.
	}

	@Override
	public void addLifecycleListener(LifecycleListener listener) {
		synchronized (lifecycleListeners) {
			lifecycleListeners.add(listener);
		}
	}

	@Override
	public void removeLifecycleListener(LifecycleListener listener) {
		synchronized (lifecycleListeners) {
			// Removes by identity rather than equals, and only the first match.
			lifecycleListeners.removeValue(listener, true);
		}
	}
}
