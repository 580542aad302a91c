/*
 * Builds and draws a 2D libGDX stage over the wallpaper with a settings button near the top-right
 * corner and, while hintShown is false, a wrapped hint label near the bottom. The stage also
 * serves as the input processor. Textures and the font made by a layout are kept in a list so that
 * resize can clear the stage, free them and lay out again for the new size, and dispose frees them
 * along with the stage. Sizes scale with screen density divided by 1.5, and a DelayedFlagTask is
 * scheduled five seconds after the hint is added.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Timer;
import com.badlogic.gdx.utils.viewport.ScreenViewport;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.technology.R;

public class ThemeOverlay {

    /**
     * Package-visible; SettingsClickListener starts the settings screen with it.
     */
    Context context;

    private Stage stage;

    /**
     * Read by layout: while it is false, every layout, including each resize, builds and adds the
     * hint label again.
     */
    boolean hintShown = false;

    private Label hintLabel;

    /**
     * Read by SettingsClickListener on every click.
     */
    boolean settingsEnabled;

    // Textures and font of the current layout; freed when it is rebuilt or disposed.
    private final Array<Disposable> resources = new Array<Disposable>();

    /**
     * This is a overlay theme...which manages the 2d stage
     *
     * @param context         The android context used for resources and for starting the settings screen
     * @param settingsEnabled Whether the settings button opens the settings screen
     */
    public ThemeOverlay ( Context context, boolean settingsEnabled ) {
        this.context = context;
        this.settingsEnabled = settingsEnabled;
        // ScreenViewport maps one world unit to one pixel, so the positions set in layout are
        // pixels.
        stage = new Stage(new ScreenViewport());

        layout(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /**
     * The stage is a libGDX InputProcessor, so it can be registered directly to deliver touches to
     * the button.
     */
    public Stage getInputProcessor () {
        return stage;
    }

    /**
     * Removes only the hint label; its font and background stay in the resource list until the
     * next resize or dispose.
     */
    public void dismiss () {
        stage.getRoot().removeActor(hintLabel);
    }

    /**
     * The order matters: the stage is cleared first so no actor still draws with the textures,
     * then they are freed, then layout creates new ones.
     */
    public void resize ( float width, float height ) {
        stage.clear();
        releaseResources();
        layout(width, height);
    }

    private void layout ( final float width, final float height ) {
        // The true argument centres the camera so that (0, 0) is the bottom-left corner of the
        // screen.
        stage.getViewport().update((int) width, (int) height, true);

        float density = context.getResources().getDisplayMetrics().density;
        // Density 1.5 gives scale 1 and density 3 gives scale 2.
        float scale = density / 1.5f;

        Texture settingButtonNormal = new Texture(Gdx.files.internal("gui/setting_normal.png"));
        Texture settingButtonOver = new Texture(Gdx.files.internal("gui/setting_light.png"));
        resources.addAll(settingButtonNormal, settingButtonOver);

        Button settingButton = new Button(new SpriteDrawable(new Sprite(settingButtonNormal)),
                new SpriteDrawable(new Sprite(settingButtonOver)));

        // The button is half the texture size times the scale, so a 100 px wide image at density 3
        // becomes 100 px.
        settingButton.setWidth(scale * settingButtonNormal.getWidth() / 2);
        settingButton.setHeight(scale * settingButtonNormal.getHeight() / 2);
        // The right edge sits 20 dp in from the screen edge and the bottom edge 120 dp below the
        // top, since stage y grows upward.
        settingButton.setX(width - (settingButton.getWidth() + DensityUtil.dpToPx(context, 20)));
        settingButton.setY(height - DensityUtil.dpToPx(context, 120));

        settingButton.addListener(new SettingsClickListener(this));
        stage.addActor(settingButton);

        if (!hintShown) {
            BitmapFont settingFont = new BitmapFont(Gdx.files.internal("gui/myfont.fnt"),
                    Gdx.files.internal("gui/myfont.png"), false);
            settingFont.getData().setScale(scale);
            Label.LabelStyle style = new Label.LabelStyle(settingFont, Color.WHITE);
            // The String constructor loads an internal file, like the other assets here.
            Texture ninePatchTex = new Texture("gui/label_bg.png");
            resources.addAll(settingFont, ninePatchTex);
            NinePatch ninePatch = new NinePatch(new TextureRegion(ninePatchTex),
                    10, 75, 8, 40);
            ninePatch.setPadding(10, 10, -1, -1);
            style.background = new NinePatchDrawable(ninePatch);
            hintLabel = new Label(context.getString(R.string.apply_super_theme), style);
            hintLabel.setWrap(true);
            // The width must be set and layout run before the glyph height is read, because
            // wrapping depends on the width; the label is then that text height plus 45 dp tall.
            hintLabel.invalidate();

            final float labelWidth = width - DensityUtil.dpToPx(context, 160);
            hintLabel.setWidth(labelWidth);
            hintLabel.layout();
            hintLabel.setHeight(hintLabel.getGlyphLayout().height +
                    DensityUtil.dpToPx(context, 45));
            // label centered, text lines left-aligned
            hintLabel.setAlignment(Align.center, Align.left);
            // Centred horizontally with an 80 dp margin on each side and placed 70 dp above the
            // bottom.
            hintLabel.setPosition((width - labelWidth) / 2, DensityUtil.dpToPx(context, 70));
            stage.addActor(hintLabel);

            // Scheduled on every layout that builds the hint, so each resize while hintShown is
            // still false schedules another task.
            Timer.schedule(new DelayedFlagTask(this), 5);
        }
    }

    public void render ( float deltaSeconds ) {
        if (stage != null) {
            // Actor actions advance by the frame time before the stage is drawn.
            stage.act(deltaSeconds);
            stage.draw();
        }
    }

    public void dispose () {
        if (stage != null) {
            stage.dispose();
            // Frees the textures and font of the current layout after the stage itself.
            releaseResources();
        }
    }

    private void releaseResources () {
        for (Disposable resource : resources) {
            resource.dispose();
        }
        // The list is cleared after freeing so a later release does not free the same objects
        // again.
        resources.clear();
    }
}
