/*
 * Configures a perspective camera at a fixed distance on the z axis, with a vertical field of view
 * chosen by the subclass. It also computes how much of the z = 0 plane the camera shows.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.PerspectiveCamera;

/**
 * Sets up a scene's camera: it stands DISTANCE in front of the origin looking down -z, so the
 * scenes move in the plane z = 0. Portrait and landscape differ only in the vertical field of view.
 */
abstract class AssetLoader {
	static final float DISTANCE = 300f;

	private final float fieldOfView;

	AssetLoader(float fieldOfView) {
		this.fieldOfView = fieldOfView;
	}

	PerspectiveCamera createCamera() {
		PerspectiveCamera camera = new PerspectiveCamera();
		updateCamera(camera, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		return camera;
	}

	void updateCamera(PerspectiveCamera camera, float width, float height) {
		camera.fieldOfView = fieldOfView;
		camera.viewportWidth = width;
		camera.viewportHeight = height;
		// Position and far plane are reset on every call, so a moved camera is put back.
		camera.position.set(0, 0, DISTANCE);
		camera.far = 1000f;
		camera.update();
	}

	/**
	 * Fills out with the half-width and half-height visible at depth 0.
	 */
	void computeScreenBounds(float width, float height, float[] out) {
		// Example: a 40 degree view gives a half-height of 300 * tan 20° ≈ 109.2. On a 1920 by
		// 1080 view the half-width is 109.2 * 1920 / 1080 ≈ 194.1.
		out[1] = DISTANCE * (float) Math.tan(Math.toRadians(fieldOfView / 2));
		out[0] = out[1] * width / height;
	}
}
