/*
 * Base for foreground scenes that are driven from outside with wallpaper offsets and frame time.
 * beginFrame polls assetLoader and runs onCreate exactly once, when the queue is done. With
 * nothing queued, that happens on the first frame. Helpers give node bounds, carry near-plane
 * points to a depth plane and pick the blending mode from the background kind.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;

/**
 * Base of the foreground scenes. Each scene queues its assets on assetLoader; beginFrame, called
 * first in render, loads them and runs onCreate once they are all in.
 */
public abstract class BaseScene {
	protected AssetManager assetLoader = new AssetManager();
	private boolean created;
	/**
	 * True over the live wallpaper's own opaque background, false on the launcher's transparent
	 * view.
	 */
	private boolean liveBackground;

	public BaseScene(boolean liveBackground) {
		this.liveBackground = liveBackground;
	}

	protected abstract void onCreate();

	protected void beginFrame() {
		// The created flag keeps onCreate from running a second time.
		if (!created && assetLoader.update()) {
			created = true;
			onCreate();
		}
	}

	/**
	 * The frame time in seconds comes last.
	 */
	public abstract void render(float xOffset, float yOffset, float delta);

	public abstract void resize(int width, int height);

	public boolean touchDown(int x, int y, int pointer, int button) {
		return false;
	}

	public boolean touchDragged(int x, int y, int pointer) {
		return false;
	}

	public boolean touchUp(int x, int y, int pointer, int button) {
		return false;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void dispose() {
		assetLoader.dispose();
	}

	/**
	 * Bounds of the given nodes in model space.
	 */
	protected void calculateBounds(BoundingBox bounds, Array<Node> nodes) {
		// inf resets the box to empty; with no nodes it stays empty.
		bounds.inf();
		for (Node node : nodes) {
			node.extendBoundingBox(bounds);
		}
	}

	/**
	 * Carries a point unprojected onto the near plane along the ray from the camera, which looks
	 * down -z, to the plane at depth z.
	 */
	protected Vector3 projectOntoPlane(Camera camera, float x, float y, float near, float z) {
		Vector3 eye = camera.position;
		// Example: with the eye at z 300 and near 1, a near-plane point at x 0.5 carried to z 0
		// gives a scale of 300, so x becomes 150.
		float scale = (eye.z - z) / near;
		return new Vector3(eye.x + (x - eye.x) * scale, eye.y + (y - eye.y) * scale, z);
	}

	/**
	 * Saturating additive blending stops adding light where the transparent view is already
	 * opaque; over an opaque background it would add nothing, so plain additive is used there.
	 */
	protected boolean useSaturateBlending() {
		return !liveBackground;
	}
}
