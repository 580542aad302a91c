/*
 * Adapts libGDX lifecycle callbacks and Android touch events to a ForegroundManager scene. create
 * builds the scene, and resize, render, pause, resume and dispose forward to it only while it
 * exists. onTouch maps down, move and up events to the scene's touch methods using truncated pixel
 * coordinates and pointer 0.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.FPSLogger;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class WallpaperListener implements View.OnTouchListener, ApplicationListener
{
	private Context context;
	private FPSLogger fpsLogger = new FPSLogger();

	private SpriteBatch batch;
	private ForegroundManager scene;

	public WallpaperListener(Context context)
	{
		this.context = context;
	}

	@Override
	public void create()
	{
		createScene();
	}

	private void createScene() {
		scene = new ForegroundManager(context, false);
	}

	@Override
	public void resize(int width, int height)
	{
		if (scene != null) {
			scene.resize(width, height);
		}
	}

	@Override
	public void render()
	{
		// Skips the frame if the GL or graphics backend is unavailable.
		if (Gdx.gl != null && Gdx.graphics != null) {
			Gdx.gl.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			// Clearing colour and depth each frame leaves the transparent surface empty wherever
			// the scene draws nothing.
			Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);

			float elapsedTime = Gdx.graphics.getDeltaTime();

			if (scene != null) {
				scene.render(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), elapsedTime);
			}

		}
	}

	@Override
	public void pause()
	{
		if (scene != null) {
			scene.pause();
		}
	}

	@Override
	public void resume()
	{
		if (scene != null) {
			scene.resume();
		}
	}

	@Override
	public void dispose()
	{
		if (scene != null) {
			scene.dispose();
			scene = null;
		}

		if (batch != null) {
			batch.dispose();
			batch = null;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent e)
	{
		boolean ret = false;
		if (scene != null) {
			int x = (int) e.getX();
			int y = (int) e.getY();

			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Only the first pointer is reported, and its coordinates are truncated to whole
				// pixels.
				ret = scene.touchDown(x, y, 0, 0);
				break;
			case MotionEvent.ACTION_UP:
				ret = scene.touchUp(x, y, 0, 0);
				break;
			case MotionEvent.ACTION_MOVE:
				ret = scene.touchDragged(x, y, 0);
				break;
			// With a scene present, all other actions are consumed; without one, every event
			// returns false.
			default:
				ret = true;
				break;
			}
		}

		return ret;
	}

}
