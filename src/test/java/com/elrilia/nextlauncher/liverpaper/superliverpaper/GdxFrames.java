/*
 * Test helper that takes the place of the GL thread. It calls StandInGL20.install(), then calls
 * AndroidGraphics.onSurfaceChanged and onDrawFrame directly with a GL10 proxy whose every method
 * returns null. wallpaper also starts the service through Robolectric, gives the engine a system
 * wrapper object carrying the preview flag, and runs the engine's create and surface callbacks.
 * For any graphics, surface has to come before frames, since the listener is created there.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.LiveWallpaperEntryService;

import sun.misc.Unsafe;

import stubs.gpu.StandInGL20;

/**
 * Plays the GL thread for the tests and the start: the GL stand-in goes into Gdx.gl, then the
 * backend's graphics get a surface size and frames, as GLSurfaceView's renderer calls would.
 */
public final class GdxFrames {
	/** The GL10 GLSurfaceView hands its renderer; libGDX only sets the viewport through it. */
	public static final GL10 GL10 = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> null);

	/**
	 * Never instantiated; every member is static.
	 */
	private GdxFrames() {
	}

	/** Installs the GL stand-in and gives the surface its size: the listener's create, then resize. */
	public static void surface(AndroidGraphics graphics, int width, int height) {
		// Installed before onSurfaceChanged because the create and resize that follow already make
		// GL calls.
		StandInGL20.install();
		graphics.onSurfaceChanged(GL10, width, height);
	}

	/** Draws count frames, one each 16 ms: posted runnables, then the listener's render. */
	public static void frames(AndroidGraphics graphics, int count) {
		for (int i = 0; i < count; i++) {
			graphics.onDrawFrame(GL10);
			try {
				// A frame's time, as on a device: AssetManager loads on its own thread meanwhile.
				Thread.sleep(16);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps drawing, so the loop always runs all count
				// frames.
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * Starts the wallpaper service as Android does, with its engine in or out of preview, and gives
	 * the scene a surface: the listener is created and resized, no frame drawn yet.
	 */
	public static LiveWallpaperEntryService wallpaper(boolean preview, int width, int height) throws Exception {
		LiveWallpaperEntryService service = Robolectric.setupService(LiveWallpaperEntryService.class);
		// onCreateEngine only builds the engine; the calls below make the lifecycle steps the
		// system would otherwise make.
		WallpaperService.Engine engine = service.onCreateEngine();
		// The system's engine wrapper carries the preview flag; only that field is read here.
		Field unsafe = Unsafe.class.getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		// allocateInstance skips every constructor, so all of the wrapper's fields stay null,
		// false or zero except mIsPreview, which is set next.
		Object wrapper = ((Unsafe) unsafe.get(null)).allocateInstance(
				Class.forName(WallpaperService.class.getName() + "$IWallpaperEngineWrapper"));
		ReflectionHelpers.setField(wrapper, "mIsPreview", preview);
		// Attached before onCreate, so the engine can already answer whether it is in preview from
		// its first callback.
		ReflectionHelpers.setField(engine, "mIWallpaperEngine", wrapper);
		// A SurfaceView supplies a real SurfaceHolder for onCreate and onSurfaceCreated.
		SurfaceHolder holder = new SurfaceView(service).getHolder();
		engine.onCreate(holder);
		engine.onSurfaceCreated(holder);
		surface((AndroidGraphics) service.getLiveWallpaper().getGraphics(), width, height);
		return service;
	}
}
