/*
 * Base for a libGDX 3D scene. create makes the AssetManager; a subclass then queues its assets and
 * sets loading. Each render step loads a little more until onLoaded runs once. After that, update
 * runs every frame. The screen is cleared and renderScene called on every frame, whether loading
 * or not. Input callbacks all return false, so events are never consumed here.
 */
package com.elrilia.nextlauncher.liverpaper.engine.scene;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.utils.Array;

/**
 * 3D scene base: loads the queued assets, then updates and draws the scene every frame. Input and
 * gesture methods take nothing.
 */
public abstract class BaseScene extends GestureDetector.GestureAdapter implements ApplicationListener,
		InputProcessor {

	/**
	 * Made in create, so subclasses must call super.create before queuing assets on it.
	 */
	protected AssetManager assets;
	// True while queued assets are still loading.
	protected boolean loading;
	/**
	 * Set by subclasses; dispose skips it while it is still null.
	 */
	protected ModelBatch modelBatch;
	protected PerspectiveCamera camera;
	protected final Array<ModelInstance> renderables = new Array<ModelInstance>();

	@Override
	public void create() {
		assets = new AssetManager();
	}

	@Override
	public void render() {
		// If loading is never set, onLoaded never runs and update starts on the first frame.
		if (loading && assets.update()) {
			loading = false;
			onLoaded();
		}
		if (!loading) {
			update(Gdx.graphics.getDeltaTime());
		}
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		// Runs during loading too, so renderScene must cope with assets and modelBatch not being
		// ready yet.
		renderScene(modelBatch, renderables);
	}

	/** Called once, when every queued asset is loaded. */
	protected void onLoaded() {
	}

	/** Called each frame once the assets are loaded. */
	protected void update(float deltaTime) {
	}

	protected abstract void renderScene(ModelBatch batch, Array<ModelInstance> renderables);

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		// Disposes every asset the manager loaded, models included.
		assets.dispose();
		if (modelBatch != null) {
			modelBatch.dispose();
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}
}
