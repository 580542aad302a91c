/*
 * Draws the current time, centred across the screen at 85% of its height, with libGDX's default
 * font. The text is reformatted only when the minute changes. onCreate builds the batch and font
 * on the first frame, since nothing is queued. resize keeps the projection and font scale matched
 * to the screen.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.content.Context;
import android.text.format.DateFormat;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Align;

import java.util.Date;

/**
 * Shows the current time, in the user's 12 or 24 hour format, near the top of the screen.
 */
public class ClockEffect extends BaseScene {
	private Context context;
	private SpriteBatch batch;
	private BitmapFont font;
	private String time;
	/**
	 * -1 matches no real minute, so the first frame always formats.
	 */
	private long minute = -1;

	public ClockEffect(Context context, boolean hasLiveBackground) {
		super(hasLiveBackground);
		this.context = context;
	}

	@Override
	protected void onCreate() {
		batch = new SpriteBatch();
		// libGDX's own font, scaled to the screen in resize
		font = new BitmapFont();
		font.getRegion().getTexture().setFilter(TextureFilter.Linear, TextureFilter.Linear);
		resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}

	@Override
	public void render(float xOffset, float yOffset, float delta) {
		super.beginFrame();
		// The text is formatted again only when the minute changes.
		long now = System.currentTimeMillis();
		// Whole minutes since the epoch: 125000 ms is minute 2.
		if (now / 60000 != minute) {
			minute = now / 60000;
			time = DateFormat.getTimeFormat(context).format(new Date(now));
		}
		batch.begin();
		font.draw(batch, time, 0, Gdx.graphics.getHeight() * 0.85f, Gdx.graphics.getWidth(), Align.center,
				false);
		batch.end();
	}

	@Override
	public void resize(int width, int height) {
		// Skipped until onCreate has made the batch and font.
		if (batch != null) {
			batch.getProjectionMatrix().setToOrtho2D(0, 0, width, height);
			// The scale follows the short side: 1080 pixels gives 6.75.
			font.getData().setScale(Math.min(width, height) / 160f);
		}
	}

	@Override
	public void dispose() {
		if (batch != null) {
			batch.dispose();
			font.dispose();
			// Cleared so a second dispose does not free them again.
			batch = null;
		}
		super.dispose();
	}
}
