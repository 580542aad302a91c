/*
 * Groups the scene's animated models into a back and a front layer. As models are added, it notes
 * which are the two balls, the cube and the light. update advances the back layer before the
 * front. Drag start, move and end go to each of those four that exists, and the light is shown
 * only between startDrag and endDrag.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import com.badlogic.gdx.utils.Array;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;

/**
 * Keeps the scene's models in a front and a back layer, updates them and passes drags and spins
 * to the balls, the cube and the light.
 */
public class BallSceneManager {

	private final Array<AnimatedModel> front = new Array<AnimatedModel>();
	private final Array<AnimatedModel> back = new Array<AnimatedModel>();
	private HueEntity outerBall;
	private HueEntity innerBall;
	private SpinEntity cube;
	private TiltController light;

	public void addFront(AnimatedModel model) {
		add(front, model);
	}

	public void addBack(AnimatedModel model) {
		add(back, model);
	}

	private void add(Array<AnimatedModel> layer, AnimatedModel model) {
		// A later model of the same kind replaces the one noted here, though both stay in their
		// layer and both keep updating.
		layer.add(model);
		// The ball in front is the outer one, the one behind the inner one.
		if (model instanceof HueEntity) {
			if (layer == front) {
				outerBall = (HueEntity) model;
			} else {
				innerBall = (HueEntity) model;
			}
		} else if (model instanceof SpinEntity) {
			cube = (SpinEntity) model;
		} else if (model instanceof TiltController) {
			light = (TiltController) model;
		}
	}

	public HueEntity getOuterBall() {
		return outerBall;
	}

	public HueEntity getInnerBall() {
		return innerBall;
	}

	public TiltController getTiltController() {
		return light;
	}

	public void update(float delta) {
		// Back first, then front, each in the order its layer was filled.
		for (AnimatedModel model : back) {
			model.update(delta);
		}
		for (AnimatedModel model : front) {
			model.update(delta);
		}
	}

	public void startDrag(float x, float y) {
		// Each piece is optional, and missing ones are skipped here and in the other forwarding
		// methods.
		if (outerBall != null) {
			outerBall.beginDrag(x, y);
		}
		if (innerBall != null) {
			innerBall.beginDrag(x, y);
		}
		if (cube != null) {
			cube.beginDrag(x, y);
		}
		// The light shows only while a drag lasts.
		if (light != null) {
			light.setVisible(true);
			light.enableRotation(x, y);
		}
	}

	public void drag(float x, float y) {
		if (outerBall != null) {
			outerBall.updateDrag(x, y);
		}
		if (innerBall != null) {
			innerBall.updateDrag(x, y);
		}
		if (cube != null) {
			cube.updateDrag(x, y);
		}
		if (light != null) {
			light.drag(x, y);
		}
	}

	public void endDrag() {
		if (outerBall != null) {
			outerBall.endDrag();
		}
		if (innerBall != null) {
			innerBall.endDrag();
		}
		if (cube != null) {
			cube.endDrag();
		}
		if (light != null) {
			light.disableRotation();
			light.setVisible(false);
		}
	}

	/** Gives both balls a spin, applied on their next update. */
	public void rotateBy(float angle) {
		if (outerBall != null) {
			outerBall.setPendingSpin(angle);
		}
		if (innerBall != null) {
			innerBall.setPendingSpin(angle);
		}
	}
}
