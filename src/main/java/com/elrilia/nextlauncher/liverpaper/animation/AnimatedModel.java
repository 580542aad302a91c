/*
 * Wraps a libGDX model instance so it can be placed through its transform and animated by a list
 * of tweens. Each update advances every tween and writes its value into the instance. A plain
 * Tween sets material opacity, a TweenAnimation sets a rotation, and a TweenSequence applies its
 * started children in turn. Tweens that report they are done are then dropped. render runs that
 * update and then draws the instance in its own batch pass. play and startAnimation add to the
 * list, and stopAll empties it.
 */
package com.elrilia.nextlauncher.liverpaper.animation;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.ColorAttribute;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.evrotia.livewallpaper.tween.Tween;
import com.evrotia.livewallpaper.tween.TweenAnimation;
import com.evrotia.livewallpaper.tween.TweenBase;
import com.evrotia.livewallpaper.tween.TweenSequence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A model instance moved, turned and scaled through its transform, and animated by tweens: a
 * Tween fades it (material opacity), a TweenAnimation sets its turn about an axis.
 */
public class AnimatedModel {
	/**
	 * Scratch objects shared by every instance of this class, so setRotation and getSize calls on
	 * different models must not run at the same time.
	 */
	private static final Vector3 tmp = new Vector3();
	private static final BoundingBox box = new BoundingBox();

	protected ModelInstance instance;
	private boolean visible = true;
	private final List<TweenBase> tweens = new ArrayList<TweenBase>();

	public AnimatedModel(ModelInstance instance, String name) {
		this.instance = instance;
	}

	public ModelInstance getModelInstance() {
		return instance;
	}

	public Matrix4 getTransform() {
		return instance.transform;
	}

	/** Advances the tweens by delta seconds and applies them. */
	public void update(float delta) {
		// An iterator lets a finished tween be removed inside the loop. Tweens are applied in the
		// order they were added, so when two write the same property the later one wins.
		for (Iterator<TweenBase> it = tweens.iterator(); it.hasNext();) {
			TweenBase tween = it.next();
			boolean running = tween.update(delta);
			// The value is applied even on the step a tween finishes, so its final value reaches
			// the model before the tween is removed.
			apply(tween);
			if (!running) {
				it.remove();
			}
		}
	}

	private void apply(TweenBase tween) {
		if (tween instanceof TweenSequence) {
			for (TweenBase t : ((TweenSequence) tween).tweens) {
				// Children not yet started are skipped. Started ones are applied in list order, so
				// the last started child decides the value.
				if (t.isStarted()) {
					apply(t);
				}
			}
		} else if (tween instanceof TweenAnimation) {
			// TweenAnimation is tested before Tween, so a tween of this kind is never taken as a
			// fade, even if it is also a Tween.
			TweenAnimation turn = (TweenAnimation) tween;
			setRotation(turn.axisX, turn.axisY, turn.axisZ, turn.getValue());
		} else if (tween instanceof Tween) {
			float alpha = ((Tween) tween).getValue();
			for (Material m : instance.materials) {
				BlendingAttribute blending = (BlendingAttribute) m.get(BlendingAttribute.Type);
				if (blending != null) {
					blending.opacity = alpha;
				} else {
					// A material with no blending attribute gets one with this opacity, so later
					// fades only change the number.
					m.set(new BlendingAttribute(alpha));
				}
			}
		}
	}

	/** Updates, then draws the model if visible. */
	public void render(ModelBatch batch, Camera camera, float delta) {
		update(delta);
		// The update above runs even while hidden, so tweens keep time and a fade can finish
		// unseen. Because begin and end are called here, this must not be called while the batch
		// is already begun.
		if (visible) {
			batch.begin(camera);
			batch.render(instance);
			batch.end();
		}
	}

	/** Turns about an axis in model space. */
	public void rotate(float x, float y, float z, float degrees) {
		instance.transform.rotate(x, y, z, degrees);
	}

	public void rotate(Vector3 axis, float degrees) {
		instance.transform.rotate(axis, degrees);
	}

	/** Moves in world space. */
	public void translate(float x, float y, float z) {
		// trn adds to the translation column directly, so the move ignores the current turn and
		// scale: a model at (5, 0, 0) moved by (1, 2, 0) ends at (6, 2, 0).
		instance.transform.trn(x, y, z);
	}

	public void setPosition(Vector3 position) {
		instance.transform.setTranslation(position);
	}

	public void setPosition(float x, float y, float z) {
		instance.transform.setTranslation(x, y, z);
	}

	/** Sets the turn about an axis, keeping position and scale. */
	public void setRotation(float x, float y, float z, float degrees) {
		// The scale is read from the x axis only, so a uniform scale is assumed. Example: at scale
		// 2 and position (5, 0, 0), the matrix is reset to the pure turn and scaled by 2. The
		// translation is put back last, so the scale does not touch it.
		Matrix4 m = instance.transform;
		float s = m.getScaleX();
		m.getTranslation(tmp);
		m.setToRotation(x, y, z, degrees).scale(s, s, s).setTranslation(tmp);
	}

	public void setColor(float r, float g, float b, float a) {
		for (Material m : instance.materials) {
			m.set(ColorAttribute.createDiffuse(r, g, b, a));
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** The largest dimension of the bounding box, scaled. */
	public float getSize() {
		// The box comes from the instance's nodes without the instance transform, so the
		// transform's x scale is applied afterwards: a 2 by 4 by 1 box at scale 3 gives 12.
		instance.calculateBoundingBox(box);
		return Math.max(box.getWidth(), Math.max(box.getHeight(), box.getDepth()))
				* instance.transform.getScaleX();
	}

	/** Scales uniformly so that getSize becomes size. */
	public void setSize(float size) {
		// scale multiplies the current scale. From size 12, asking for 6 gives k = 0.5, so a scale
		// of 3 becomes 1.5.
		float k = size / getSize();
		instance.transform.scale(k, k, k);
	}

	/** Replaces the running tweens with this one. */
	public void startAnimation(TweenBase tween) {
		play(tween, false);
	}

	/** Plays a tween beside the running ones, or in their place. */
	public void play(TweenBase tween, boolean together) {
		if (!together) {
			stopAll();
		}
		tweens.add(tween);
	}

	public void stopAll() {
		for (TweenBase t : tweens) {
			t.stop();
		}
		tweens.clear();
	}

	public boolean isAnimating() {
		return !tweens.isEmpty();
	}
}
