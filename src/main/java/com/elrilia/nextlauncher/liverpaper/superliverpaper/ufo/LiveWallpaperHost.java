/*
 * Hosts a libGDX surface as a transparent front layer and drives its lifecycle from integer
 * messages. The constructor builds a ViewHost and a WallpaperListener and returns the
 * touch-enabled SurfaceView through createFrontView. onMessage queues destroy, pause or resume on
 * a Handler with a three-second delay. handleMessage later starts a matching AsyncTask, and each
 * task locks the shared static lock before touching viewHost or listener.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.view.SurfaceView;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.elrilia.frontwallpaper.core.IFrontWallpaper;
import com.elrilia.nextlauncher.liverpaper.engine.backend.android.ViewHost;

public class LiveWallpaperHost implements Callback, IFrontWallpaper
{
	/**
	 * Shared monitor that PauseTask, ResumeTask and ReleaseTask each hold for their whole body, so
	 * their work on viewHost and listener runs one at a time.
	 */
	static Object lock = new Object();
	WallpaperListener listener;
	private View view;
	ViewHost viewHost;
	/**
	 * Bound to the looper of the thread that constructs the host, so handleMessage runs on that
	 * thread.
	 */
	Handler handler = new Handler(this);

	public LiveWallpaperHost(Context context, Bundle config)
	{
		initialize(context, config);
	}

	/**
	 * Builds the GL view once: the configuration is fixed, the listener receives both the GL
	 * callbacks and the surface's touch events, and the view is kept for createFrontView.
	 */
	public void initialize(Context context, Bundle config)
	{
		config.getStringArrayList("lib");

		viewHost = new ViewHost(context);
		AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
		// Requests an RGBA8888 surface with a 16-bit depth buffer and no stencil buffer; the alpha
		// bits are needed for the transparent pixel format set below.
		configuration.r = 8;
		configuration.g = 8;
		configuration.b = 8;
		configuration.a = 8;
		configuration.depth = 16;
		configuration.stencil = 0;
		listener = new WallpaperListener(context);
		view = viewHost.initializeForView(listener, configuration, true);
		SurfaceView surfaceView = (SurfaceView) view;
		// Placing the surface on top with a transparent format lets whatever lies underneath show
		// through the pixels the scene clears.
		surfaceView.setZOrderOnTop(true);
		surfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);

		// Touches reach the scene through WallpaperListener.onTouch rather than through libGDX
		// input.
		surfaceView.setOnTouchListener(listener);
		
		
	}

	@Override
	public int getVersion()
	{
		return 1;
	}

	@Override
	public Object createFrontView()
	{
		return view;
	}

	@Override
	public void onMessage(int what, Bundle bundle)
	{
		// 0: destroy, 1: pause, 2: resume; each is deferred by 3 seconds
		switch (what) {
		// Destroy cancels any pending destroy, pause or resume, so after the delay only the
		// release task runs. Pause and resume cancel only their own kind, so repeated requests
		// within three seconds collapse into one.
		case 0:
			handler.removeMessages(0);
			handler.removeMessages(1);
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(0, 3000);
			break;
		case 1:
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 3000);

			break;
		case 2:
			handler.removeMessages(2);
			handler.sendEmptyMessageDelayed(2, 3000);

			break;
		}

	}

	/**
	 * Idempotent: each field is destroyed once and then nulled, so a second call does nothing.
	 */
	final void releaseResources()
	{
		if (viewHost != null) {
			viewHost.destroy();
			viewHost = null;
		}

		if (listener != null) {
			listener.dispose();
			listener = null;
		}
	}

	@Override
	public boolean handleMessage(Message message)
	{
		switch (message.what) {
		case 0:
			// Each case runs its work off the handler thread in a new AsyncTask.
			new ReleaseTask(this).execute(new Void[0]);
			break;
		case 1:
			new PauseTask(this).execute(new Void[0]);
			break;

		case 2:
			new ResumeTask(this).execute(new Void[0]);
			break;

		}

		// Returning false lets the Handler's own handleMessage run as well.
		return false;
	}

}
