/*
 * Animates one missile model along a quadratic Bézier curve. The curve runs from start, with end
 * as the control point, to a target point read live each frame. render advances the flight, turns
 * the model along the curve's tangent and draws it, with a particle flame behind it if enabled.
 * When the flight ends, the optional Positionable target is given a velocity along the final
 * heading. Settings are read in the constructor and again by reset.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.Vector3;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.EffectBatch;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.EffectRenderer;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.ParticleEffect;
import com.evrotia.livewallpaper.setting.SharedSettings;

/**
 * Flies one missile on a curve from the launch point, bent towards the end point, to the target's
 * live position; on arrival the target is knocked away along the missile's heading. A flame
 * trails the missile while show_missile_tail_flame is on.
 */
public class MissileLauncher {
	/** Seconds from launch to hit. */
	private static final float FLIGHT_TIME = 1.5f;
	/** Speed given to the target, in world units per frame as the scenes move. */
	private static final float KNOCK_SPEED = 8f;
	/** Distance from the missile's centre to its tail, where the flame sits. */
	private static final float TAIL = 6f;

	private Context context;
	private AnimatedModel missile;
	private Positionable target;
	private Vector3 start = new Vector3();
	private Vector3 end = new Vector3();
	private Vector3 aim;
	private Vector3 position = new Vector3();
	private Vector3 heading = new Vector3();
	private Vector3 tmp = new Vector3();
	private float time;
	private boolean flying;
	private boolean showFlame;
	private ParticleEffect flame;
	private EffectRenderer flameRenderer;
	private EffectBatch flameBatch;

	public MissileLauncher(Context context, AnimatedModel missile, PerspectiveCamera camera) {
		this.context = context;
		this.missile = missile;
		reset();
		flame = new ParticleEffect();
		// Loading uses Gdx.files, so the libGDX application must be initialized before
		// construction.
		flame.load(Gdx.files.internal("particle/missile_flame.p"), Gdx.files.internal("particle"), false);
		flameRenderer = new EffectRenderer(camera);
		flameBatch = new EffectBatch(flameRenderer);
	}

	/**
	 * The scene knocked away on arrival; null knocks nothing.
	 */
	public void setTarget(Positionable target) {
		this.target = target;
	}

	/**
	 * Starts a flight, replacing one under way. target is kept by reference, so the missile follows
	 * a moving target.
	 */
	public void launch(Vector3 start, Vector3 end, Vector3 target) {
		this.start.set(start);
		this.end.set(end);
		aim = target;
		time = 0;
		flying = true;
		flame.resetPosition(start.x, start.y, start.z);
		flame.start();
	}

	public void render(ModelBatch batch, Camera camera, float delta) {
		if (!flying) {
			return;
		}
		time += delta;
		// t runs from 0 to 1 over FLIGHT_TIME and is clamped, so it reaches exactly 1 on the last
		// step. At 0.75 s, t is 0.5 and position is 0.25 start + 0.5 end + 0.25 aim.
		float t = Math.min(time / FLIGHT_TIME, 1f);
		Bezier.quadratic(position, t, start, end, aim, tmp);
		Bezier.quadratic_derivative(heading, t, start, end, aim, tmp).nor();
		// the missile model points along +z
		missile.getTransform().setToRotation(Vector3.Z, heading).setTranslation(position);
		missile.render(batch, camera, delta);
		if (showFlame) {
			// heading is unit length, so the flame sits TAIL units behind the centre.
			tmp.set(heading).scl(-TAIL).add(position);
			flame.setPosition(tmp.x, tmp.y, tmp.z);
			flame.draw(flameBatch, camera, delta);
		}
		if (t == 1f) {
			flying = false;
			if (target != null) {
				// heading is scaled in place to length 8. This is its last use in the flight, and
				// a new launch recomputes it.
				target.setVelocity(heading.scl(KNOCK_SPEED));
			}
		}
	}

	/**
	 * Reads the tail flame setting again.
	 */
	public void reset() {
		showFlame = new SharedSettings(context, "foreground_setting").getBoolean("show_missile_tail_flame", true);
	}

	public void dispose() {
		// The batch is released before the renderer disposes the shader the batch draws with.
		flameBatch.release();
		flameRenderer.dispose();
		flame.dispose();
	}
}
