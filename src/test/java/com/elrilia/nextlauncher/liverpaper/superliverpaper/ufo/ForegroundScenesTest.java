/*
 * Checks each foreground scene on its own by switching the others off through without(). Each test
 * then steps frames with chosen deltas and reads private fields to check drift, flings, bounces,
 * effects and their settings. Fling speeds follow one rule throughout: the last drag step in
 * pixels times .4964 world units, so 8 px gives 3.97, 20 px gives 9.93 and 60 px gives 29.78.
 * bounce() and corner() set up wall hits, and setting types 9, 10 and 11 toggle the missile flame,
 * the box bounce effect and the UFO trail.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.List;

import org.junit.Test;

import android.text.format.DateFormat;
import android.view.MotionEvent;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Pool;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedNode;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.ParticleEffect;

public class ForegroundScenesTest extends ForegroundRig {
	/** Switches the named scenes off, then starts. */
	void without(String... keys) {
		for (String key : keys) {
			prefs.putBoolean(key, false);
		}
		start();
	}

	/** Draws one-second frames until the x velocity turns round at a side wall. */
	void bounce(Vector3 v) {
		// The loop stops once v.x changes sign from its start, or after 99 frames; a zero starting
		// speed gives s 0 and draws no frames.
		for (float s = Math.signum(v.x), i = 0; i < 99 && v.x * s > 0; i++) {
			frames(1, 1f);
		}
	}

	static int particles(Object effect) {
		// Only the first emitter is counted; any active particle there shows the effect is
		// playing.
		return ((ParticleEffect) effect).getEmitters().first().getActiveCount();
	}

	/** Sets a scene moving at (3, 4) into the corner (sx, sy) from one unit inside; the check runs after a frame. */
	Runnable corner(Object s, String xEdge, String yEdge, int sx, int sy) {
		Vector3 p = get(s, "position"), v = get(s, "velocity");
		// The edge values are read from the scene's own fields, so each scene is tested against
		// its own limits.
		p.set((float) get(s, xEdge) - sx, (float) get(s, yEdge) - sy, 0);
		v.set(3 * sx, 4 * sy, 0);
		return () -> {
			assertEquals((float) get(s, xEdge), p.x, 0);
			assertEquals((float) get(s, yEdge), p.y, 0);
			// After the hit, the position sits exactly on both edges, and each velocity part is
			// mirrored and kept at 98 percent: 3 becomes -2.94 and 4 becomes -3.92.
			assertEquals(-2.94f * sx, v.x, 1e-4f);
			assertEquals(-3.92f * sy, v.y, 1e-4f);
		};
	}

	@Test
	public void energyBoxDriftsIsFlungOpensPulsesAndSparksOnHardBounces() {
		without("show_ufo", "show_patrol_aircraft", "show_clock");
		CubeScene box = fm.energyBox;
		float x = box.getPosition().x;
		frames(2, .02f);
		// Two .02 s frames move the box .6 along x.
		assertEquals(x + .6f, box.getPosition().x, 1e-4f);
		assertTrue(fling(px(box), 150, 0, 8, 0));
		Vector3 v = get(box, "velocity");
		// The last drag step was 8 pixels, so 8 * .4964 gives about 3.97.
		assertEquals(3.97f, v.x, .01f);
		AnimatedModel light = get(box, "lightAnimator");
		assertTrue(light.isVisible());
		assertTrue(((AnimatedNode) get(box, "faceLeft")).isAnimating());
		frames(1, 1f);
		// One second after the fling, the left face has moved out to x -18.
		assertEquals(-18f, ((ModelInstance) get(box, "cubeInstance")).getNode("left").translation.x, 1e-3f);
		frames(2, 1f);
		assertFalse(light.isVisible());
		List<?> impacts = get(box, "impacts");
		// A hit on a side wall adds one impact, which three more seconds later is removed and
		// returned to impactPool.
		bounce(v);
		assertEquals(1, impacts.size());
		Object holder = impacts.get(0);
		frames(3, 1f);
		assertTrue(impacts.isEmpty());
		assertEquals(1, ((Pool<?>) get(box, "impactPool")).getFree());
		set("show_energy_box_bounce_effect", false, 10);
		// With the bounce effect off, a hit at speed -60 leaves impacts empty.
		box.setVelocity(new Vector3(-60, 0, 0));
		bounce(v);
		assertTrue(impacts.isEmpty());
		set("show_energy_box_bounce_effect", true, 10);
		box.setVelocity(new Vector3(60, 0, 0));
		bounce(v);
		// With the effect back on, the next hit reuses the same holder object taken from the pool.
		assertEquals(List.of(holder), impacts);
	}

	@Test
	public void ufoDriftsIsFlungWobblesAndTrailsParticlesWhileFast() {
		without("show_energy_box", "show_patrol_aircraft", "show_clock");
		UfoScene ufo = fm.ufo;
		float y = ufo.getPosition().y;
		frames(2, .02f);
		assertEquals(y + .5f, ufo.getPosition().y, 1e-4f);
		assertFalse(get(ufo, "trailing"));
		// Dragging 100 and then 20 pixels up gives v.y of 20 * .4964, about 9.93.
		assertTrue(fling(px(ufo), 0, -100, 0, -20));
		Vector3 v = get(ufo, "velocity");
		assertEquals(9.93f, v.y, .01f);
		AnimatedModel body = get(ufo, "bodySprite");
		Quaternion turn = new Quaternion();
		frames(1, .2f);
		assertTrue(get(ufo, "trailing"));
		assertTrue(particles(get(ufo, "particleEffect")) > 0);
		// The body swings about 35 degrees around Y while the UFO is fast; 1.4 seconds later it is
		// still and back to no rotation.
		assertEquals(35.2f, body.getTransform().getRotation(turn).getAngleAround(Vector3.Y), 1);
		frames(7, .2f);
		assertFalse(body.isAnimating());
		assertEquals(0, body.getTransform().getRotation(turn).getAngle(), .1f);
		set("show_ufo_trajectory_effect", false, 11);
		// With the trajectory setting off, the same kind of fling leaves trailing false.
		assertTrue(fling(px(ufo), 0, 100, 0, 20));
		frames(1, .2f);
		assertFalse(get(ufo, "trailing"));
	}

	@Test
	public void robotDriftsIsFlungTurnsAtWallsAndItsMissileKnocksTheFarthestTarget() {
		without("show_clock");
		FighterScene robot = fm.patrolAircraft;
		((Vector3) get(fm.energyBox, "position")).set(0, 60, 0);
		((Vector3) get(fm.ufo, "position")).set(60, 170, 0);
		fm.energyBox.setVelocity(Vector3.Zero);
		fm.ufo.setVelocity(Vector3.Zero);
		Vector3 p = get(robot, "position");
		float x = p.x;
		frames(1, .02f);
		// One .02 s frame moves the robot .28 to the left.
		assertEquals(x - .28f, p.x, 1e-4f);
		assertTrue(fling(px(robot), -20, 0, -60, 0));
		Vector3 v = get(robot, "velocity");
		// A last drag step of -60 pixels gives -60 * .4964, about -29.78.
		assertEquals(-29.78f, v.x, .01f);
		MissileLauncher launcher = get(robot, "launcher");
		frames(1, .5f);
		assertTrue(particles(get(launcher, "flame")) > 0);
		frames(2, .6f);
		assertFalse(get(launcher, "flying"));
		Vector3 hit = ((AnimatedModel) get(robot, "missileAnim")).getTransform().getTranslation(new Vector3());
		// The missile animation ends at the UFO's position, within 1e-3.
		assertTrue(hit.epsilonEquals(fm.ufo.getPosition(), 1e-3f));
		assertTrue(((Vector3) get(fm.ufo, "velocity")).len() > 5);
		assertEquals(0, ((Vector3) get(fm.energyBox, "velocity")).len(), 0);
		frames(2, .6f);
		// After the wall turn, the robot's angle reads exactly 60.
		assertEquals(60f, (float) get(robot, "robotAngle"), 0);
		set("show_missile_tail_flame", false, 9);
		assertTrue(fling(px(robot), 0, 20, 0, 20));
		frames(1, .5f);
		assertTrue(get(launcher, "flying"));
		// With the tail flame off, the missile still flies but emits no particles.
		assertEquals(0, particles(get(launcher, "flame")));
	}

	@Test
	public void clockShowsTheCurrentTime() {
		without("show_energy_box", "show_ufo", "show_patrol_aircraft");
		ClockEffect clock = get(fm, "clock");
		long minute = get(clock, "minute");
		// minute holds whole minutes since the epoch and may differ from now by one; time is that
		// minute in the device's time format.
		assertEquals(System.currentTimeMillis() / 60000, minute, 1);
		assertEquals(DateFormat.getTimeFormat(c).format(new Date(minute * 60000)), get(clock, "time"));
	}

	@Test
	public void wallsClampThePositionAndMirrorTheVelocityInEveryScene() {
		start();
		// The box heads for the right-top corner, the UFO for left-bottom and the robot for
		// right-bottom, each through its own edge fields; one shared frame moves all three before
		// the checks.
		Runnable box = corner(fm.energyBox, "boundsRight", "boundsTop", 1, 1);
		Runnable ufo = corner(fm.ufo, "minX", "minY", -1, -1);
		Runnable robot = corner(fm.patrolAircraft, "maxX", "minY", 1, -1);
		frames(1, .02f);
		box.run();
		ufo.run();
		robot.run();
	}

	@Test
	public void aFlingTakesTheLastDragStepOnlyFromHalfAUnitUp() {
		start();
		((Vector3) get(fm.energyBox, "position")).set(-60, 120, 0);
		((Vector3) get(fm.ufo, "position")).set(60, -120, 0);
		frames(1, .02f);
		Vector3 p = px(fm.energyBox);
		touch(MotionEvent.ACTION_DOWN, p.x, p.y);
		touch(MotionEvent.ACTION_MOVE, p.x, p.y - 2);
		assertTrue(touch(MotionEvent.ACTION_UP, p.x, p.y - 2));
		// A 2 pixel step up gives 2 * .4964, about .993.
		assertEquals(.993f, ((Vector3) get(fm.energyBox, "velocity")).len(), .001f);
		for (Object s : List.of(fm.energyBox, fm.ufo, fm.patrolAircraft)) {
			Vector3 v = get(s, "velocity");
			// A last step of 1 pixel is .4964 units, under half a unit, so the speed is zero. A 2
			// pixel step up clears that threshold and gives .993 straight up with no x part.
			assertTrue(fling(px(s), 10, 0, 0, 1));
			assertEquals(0, v.len(), 0);
			assertTrue(fling(px(s), 10, 0, 0, -2));
			assertEquals(0, v.x, 0);
			assertEquals(.993f, v.y, .001f);
		}
	}
}
