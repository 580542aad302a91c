/*
 * Drives the plug-in host through its view, its lifecycle messages and its scene manager, using
 * the fixture in ForegroundRig. record() swaps in a listener that logs pause, resume and dispose
 * into ran, and routes AsyncTask work into background. A test therefore decides when delayed work
 * runs by calling runBackground(). probe() builds throwaway scenes that log into the same list, so
 * one list shows both draw order and touch order. Time on the main looper is advanced through the
 * ShadowLooper main, which is where the host's three-second wait is measured.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;

import android.app.Application;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.badlogic.gdx.math.Vector3;

public class ForegroundHostTest extends ForegroundRig {
	final List<Runnable> background = new ArrayList<>();
	final List<String> ran = new ArrayList<>();
	final ShadowLooper main = shadowOf(Looper.getMainLooper());

	/** Starts the host with a listener that records the lifecycle calls and background tasks held back. */
	void record() {
		start();
		// Queued AsyncTask runnables are added to background instead of running, so a test can see
		// that work was posted before it has run.
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		// The real listener is kept so that dispose still releases it; pause and resume only log
		// and never reach the real listener.
		WallpaperListener real = host.listener;
		host.listener = new WallpaperListener(c) {
			public void pause() {
				ran.add("pause");
			}

			public void resume() {
				ran.add("resume");
			}

			public void dispose() {
				ran.add("dispose");
				real.dispose();
			}
		};
	}

	/** A scene that logs its name when drawn or pressed and takes presses if told to. */
	BaseScene probe(String name, boolean take) {
		return new BaseScene(false) {
			protected void onCreate() {
			}

			public void render(float x, float y, float delta) {
				ran.add(name);
			}

			public void resize(int width, int height) {
			}

			public boolean touchDown(int x, int y, int pointer, int button) {
				ran.add(name);
				// Returning take decides whether the press stops at this scene or goes on to the
				// scene below.
				return take;
			}
		};
	}

	void runBackground() {
		// Runs the tasks in the order they were queued, then empties the list so a later call does
		// not run them twice.
		background.forEach(Runnable::run);
		background.clear();
	}

	@Test
	public void hostShowsATransparentViewOnTopWhoseTouchesReachTheScenes() {
		start();
		assertSame(g.getView(), view);
		assertEquals(PixelFormat.TRANSPARENT,
				((ShadowSurfaceView.FakeSurfaceHolder) ((SurfaceView) view).getHolder()).getRequestedFormat());
		assertTrue(((SurfaceView) view).isZOrderedOnTop());
		// px gives the screen pixel of the aircraft's bounds centre, so the press lands on it.
		Vector3 p = px(fm.patrolAircraft);
		assertTrue(touch(MotionEvent.ACTION_DOWN, p.x, p.y));
		assertTrue(get(fm.patrolAircraft, "dragging"));
		assertTrue(touch(MotionEvent.ACTION_MOVE, p.x, p.y - 40));
		// Moving 40 pixels up raises the world y to match: screen y is measured from the centre H
		// / 2 with y flipped, and each pixel is .4964 world units. For example, if p.y were 400,
		// the expected y would be 40 * .4964, about 19.86.
		assertEquals((H / 2 - p.y + 40) * .4964f, ((Vector3) get(fm.patrolAircraft, "position")).y, .01f);
		assertTrue(touch(MotionEvent.ACTION_UP, p.x, p.y - 40));
		assertFalse(get(fm.patrolAircraft, "dragging"));
		// A press in the top-left corner hits no scene, so the view reports it as not handled.
		assertFalse(touch(MotionEvent.ACTION_DOWN, 5, 5));
	}

	@Test
	public void pauseResumeAndReleaseRunThreeSecondsLaterOnBackgroundTasks() {
		record();
		// Message 1 leads to pause, 2 to resume and 0 to release, as the logged order below shows.
		// Each waits three seconds on the main looper before its task is posted.
		host.onMessage(1, null);
		main.idleFor(2999, MILLISECONDS);
		assertTrue(background.isEmpty());
		main.idleFor(1, MILLISECONDS);
		// The task is now queued but held back, so nothing has been logged yet.
		assertTrue(ran.isEmpty());
		runBackground();
		host.onMessage(2, null);
		main.idleFor(3, SECONDS);
		runBackground();
		assertEquals(List.of("pause", "resume"), ran);
		host.onMessage(0, null);
		main.idleFor(3, SECONDS);
		runBackground();
		assertEquals(List.of("pause", "resume", "dispose"), ran);
		// Release also clears the host's view host and listener and unregisters every receiver it
		// had on the application.
		assertNull(host.viewHost);
		assertNull(host.listener);
		assertTrue(shadowOf((Application) c).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void aRepeatRestartsTheWaitAndReleaseCancelsPendingPauseAndResume() {
		record();
		host.onMessage(1, null);
		main.idleFor(2, SECONDS);
		// A second pause two seconds in restarts the wait, so at four seconds in total nothing is
		// queued and the task appears only at five.
		host.onMessage(1, null);
		main.idleFor(2, SECONDS);
		assertTrue(background.isEmpty());
		main.idleFor(1, SECONDS);
		runBackground();
		host.onMessage(2, null);
		host.onMessage(1, null);
		main.idleFor(1, SECONDS);
		// Release one second after these, with resume and pause still waiting, keeps both from
		// ever being logged, even ten seconds on; only the first pause and dispose run.
		host.onMessage(0, null);
		main.idleFor(10, SECONDS);
		runBackground();
		assertEquals(List.of("pause", "dispose"), ran);
	}

	@Test
	public void managerBuildsTheAllowedScenesAndHandsTouchesDownFromTheTop() {
		// Both prefs are off before start, so the manager never builds the UFO or the clock, and
		// the aircraft's targets hold only the energy box.
		prefs.putBoolean("show_ufo", false);
		prefs.putBoolean("show_clock", false);
		start();
		assertNull(fm.ufo);
		assertEquals(List.of(fm.energyBox, fm.patrolAircraft), effects());
		assertEquals(List.of(fm.energyBox), get(fm.patrolAircraft, "targets"));
		// A fling ends with the box let go; a fresh press on its new spot grabs it again.
		assertTrue(fling(px(fm.energyBox), 100, 150, 0, 0));
		assertFalse(get(fm.energyBox, "dragging"));
		Vector3 p = px(fm.energyBox);
		assertTrue(touch(MotionEvent.ACTION_DOWN, p.x, p.y));
		assertTrue(get(fm.energyBox, "dragging"));
	}

	@Test
	public void layersDrawBottomUpAndAPressStopsAtTheFirstSceneTakingIt() {
		start();
		// Index 0 puts this probe below the real scenes, while addEffect appends the others on
		// top.
		fm.addEffectAt(probe("bottom", true), 0);
		fm.addEffect(probe("taker", true));
		fm.addEffect(probe("top", false));
		frames(1, .02f);
		assertEquals(List.of("bottom", "taker", "top"), ran);
		ran.clear();
		// The real scenes do not take a press at (5, 5), so it goes top first and stops at taker;
		// bottom never sees it.
		assertTrue(touch(MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals(List.of("top", "taker"), ran);
	}

	@Test
	public void settingBroadcastsRemoveAndReAddScenesInTheirLayers() {
		start();
		BaseScene clock = get(fm, "clock");
		// The effects list keeps a fixed layer order of box, UFO, aircraft, clock. Each set() call
		// below pairs a key with its setting type (5 aircraft, 6 clock, 7 box, 8 UFO), and a
		// returning scene must go back into its own layer, not onto the end.
		assertEquals(List.of(fm.energyBox, fm.ufo, fm.patrolAircraft, clock), effects());
		set("show_patrol_aircraft", false, 5);
		assertEquals(List.of(fm.energyBox, fm.ufo, clock), effects());
		set("show_patrol_aircraft", true, 5);
		assertEquals(List.of(fm.energyBox, fm.ufo, fm.patrolAircraft, clock), effects());
		set("show_ufo", false, 8);
		assertEquals(List.of(fm.energyBox, fm.patrolAircraft, clock), effects());
		// The aircraft's targets follow which of the box and the UFO are currently shown.
		assertEquals(List.of(fm.energyBox), get(fm.patrolAircraft, "targets"));
		set("show_patrol_aircraft", false, 5);
		assertEquals(List.of(fm.energyBox, clock), effects());
		set("show_patrol_aircraft", true, 5);
		assertEquals(List.of(fm.energyBox, fm.patrolAircraft, clock), effects());
		set("show_energy_box", false, 7);
		assertEquals(List.of(fm.patrolAircraft, clock), effects());
		assertEquals(List.of(), get(fm.patrolAircraft, "targets"));
		set("show_ufo", true, 8);
		assertEquals(List.of(fm.ufo, fm.patrolAircraft, clock), effects());
		set("show_ufo", false, 8);
		set("show_clock", false, 6);
		set("show_patrol_aircraft", false, 5);
		assertTrue(effects().isEmpty());
		set("show_patrol_aircraft", true, 5);
		set("show_clock", true, 6);
		set("show_energy_box", true, 7);
		set("show_ufo", true, 8);
		// The clock is read from the manager again here rather than reused from the start of the
		// test.
		assertEquals(List.of(fm.energyBox, fm.ufo, fm.patrolAircraft, get(fm, "clock")), effects());
		assertEquals(List.of(fm.energyBox, fm.ufo), get(fm.patrolAircraft, "targets"));
	}
}
