/*
 * Shared fixture for the foreground scene tests. start() loads the plug-in through ForegroundEntry
 * on a Robolectric application, sizes its GL surface to 480 x 800 and draws one frame, which fills
 * host, view, g, fm and cam. Tests then step time with frames(), change settings with set(), and
 * press the view with touch() and fling(), reading private state by reflection through get().
 * start() must run before any of the others, since they all use the fields it fills.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.elrilia.frontwallpaper.core.IFrontwallpaperCallback;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.GdxFrames;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.ForegroundEntry;
import com.evrotia.livewallpaper.setting.SharedSettings;

/** Loads the plug-in as the launcher does and plays its GL thread and a finger on its view. */
@RunWith(RobolectricTestRunner.class)
public abstract class ForegroundRig {
	static final int W = 480, H = 800;
	final Context c = RuntimeEnvironment.getApplication();
	/**
	 * Tests write to these prefs before start() to keep scenes from being built, or through set()
	 * to change them while running.
	 */
	final SharedSettings prefs = new SharedSettings(c, "foreground_setting");
	LiveWallpaperHost host;
	View view;
	AndroidGraphics g;
	ForegroundManager fm;
	PerspectiveCamera cam;

	/** Creates the host, gives it a portrait surface and draws a first frame with the queued assets in. */
	void start() {
		Bundle b = new Bundle();
		b.putStringArrayList("lib", new ArrayList<>(List.of("/data/app/lib")));
		host = (LiveWallpaperHost) new ForegroundEntry().createFrontWallpaperImpl(c, b, new IFrontwallpaperCallback() {
		});
		view = (View) host.createFrontView();
		g = (AndroidGraphics) host.viewHost.getGraphics();
		GdxFrames.surface(g, W, H);
		// The manager is taken from the listener's private scene field.
		fm = get(host.listener, "scene");
		for (BaseScene s : effects()) {
			// Assets are loaded to completion here so the first frame draws every scene with its
			// models in place.
			s.assetLoader.finishLoading();
		}
		frames(1, .02f);
		// A separate camera of the same portrait kind is used only to project scene bounds to
		// pixels in px().
		cam = new PortraitCamera().createCamera();
	}

	List<BaseScene> effects() {
		return get(fm, "effects");
	}

	static <T> T get(Object o, String field) {
		return ReflectionHelpers.getField(o, field);
	}

	/** Draws n frames, each dt seconds after the one before. */
	void frames(int n, float dt) {
		for (int i = 0; i < n; i++) {
			// Backdating lastFrameTime by dt makes the next frame's delta come out as dt
			// regardless of real time; for example, dt 1f gives a one-second step.
			ReflectionHelpers.setField(g, "lastFrameTime", System.nanoTime() - (long) (dt * 1e9));
			GdxFrames.frames(g, 1);
		}
	}

	/** Saves a setting and broadcasts its change as the settings screen does; the next frame applies it. */
	void set(String key, boolean on, int type) {
		prefs.putBoolean(key, on);
		c.sendBroadcast(new Intent("com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_FOREGROUND_SETTING_CHANGE")
				.putExtra("setting_type", type));
		// Idling the main looper delivers the broadcast to the host's receiver before the frame is
		// drawn.
		shadowOf(Looper.getMainLooper()).idle();
		frames(1, .02f);
	}

	/** The screen pixel (y down) showing the centre of a scene's bounds. */
	Vector3 px(Object scene) {
		// z is dropped before projecting, so the point is taken on the plane at z 0.
		Vector3 p = cam.project(((BoundingBox) get(scene, "worldBounds")).getCenter(new Vector3()).scl(1, 1, 0));
		// project gives y measured up from the bottom, so y is flipped to H minus y, and both
		// coordinates are rounded to whole pixels.
		return p.set(Math.round(p.x), Math.round(H - p.y), 0);
	}

	boolean touch(int action, float x, float y) {
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** Presses at p, moves by (dx, dy) pixels, then by (ex, ey), and lets go there. */
	boolean fling(Vector3 p, int dx, int dy, int ex, int ey) {
		boolean down = touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		// p is moved in place, so the caller's vector ends where the finger was released.
		touch(MotionEvent.ACTION_MOVE, p.x += dx, p.y += dy);
		touch(MotionEvent.ACTION_MOVE, p.x += ex, p.y += ey);
		// The non-short-circuit & still dispatches the release when the press was not taken.
		return down & touch(MotionEvent.ACTION_UP, p.x, p.y);
	}
}
