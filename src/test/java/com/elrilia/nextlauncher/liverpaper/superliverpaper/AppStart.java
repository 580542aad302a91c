/*
 * A JUnit entry run under Robolectric that starts, in turn, the two settings screens, the main
 * activity, the wallpaper service in preview and the launcher plug-in, rendering each libGDX entry
 * through GdxFrames. Activity screens are measured, laid out and drawn into a 720x1280 bitmap,
 * then written as PNG files. The 3D entries are summarised instead by reading private fields
 * through reflection. It prints one line per entry and asserts nothing, so it fails only if an
 * entry throws.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.elrilia.frontwallpaper.core.IFrontWallpaper;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.ForegroundEntry;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.LiveWallpaperEntryService;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore.MainActivity;
import com.evrotia.livewallpaper.setting.SettingConfWallpaperActivity;
import com.evrotia.livewallpaper.setting.WallpaperSettingActivity;

/**
 * The start, not a test (mvn test -Pstart): runs the app's five entries in Robolectric, saves each
 * screen that can be drawn as a PNG under target/start/ and prints a line for each start. The GL
 * stand-in plays the GPU, so the 3D scenes run but draw nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/**
	 * Sixty frames at GdxFrames' 16 ms pause give roughly one second of animation per entry.
	 */
	private static final int FRAMES = 60;

	@Test
	public void start() throws Exception {
		// setup runs the activity through create, start, resume and visible, so its view tree
		// exists before save draws it.
		Activity setup = Robolectric.buildActivity(SettingConfWallpaperActivity.class).setup().get();
		System.out.println("SettingConfWallpaperActivity: setup screen up, saved " + save(setup, "setting_conf"));

		Activity settings = Robolectric.buildActivity(WallpaperSettingActivity.class).setup().get();
		System.out.println("WallpaperSettingActivity: settings screen up, saved " + save(settings, "setting"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric runs no GL thread, so the activity's graphics are given a surface and frames
		// by hand.
		AndroidGraphics graphics = (AndroidGraphics) main.getGraphics();
		GdxFrames.surface(graphics, 720, 1280);
		GdxFrames.frames(graphics, FRAMES);
		System.out.println("MainActivity: " + scene(main.getApplicationListener()));

		// GdxFrames.wallpaper has already created and sized this scene, so only frames are still
		// needed.
		LiveWallpaperEntryService service = GdxFrames.wallpaper(true, 720, 1280);
		GdxFrames.frames((AndroidGraphics) service.getLiveWallpaper().getGraphics(), FRAMES);
		System.out.println("LiveWallpaperEntryService (preview): "
				+ scene(service.getLiveWallpaper().getApplicationListener()));

		// Runs last and renders on whatever Gdx.graphics the plug-in's setup leaves behind.
		System.out.println("ForegroundEntry: " + Launcher.load(RuntimeEnvironment.getApplication()));
	}

	/** Plays the launcher: loads the plug-in, shows its front view, lets it draw, then releases it. */
	static class Launcher {
		static String load(Context context) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("lib", new ArrayList<String>());
			IFrontWallpaper plugin = new ForegroundEntry().createFrontWallpaperImpl(context, bundle, null);
			View view = (View) plugin.createFrontView();
			// Read after createFrontView, so it is the graphics that the plug-in's setup installed
			// globally.
			AndroidGraphics graphics = (AndroidGraphics) Gdx.graphics;
			GdxFrames.surface(graphics, 720, 1280);
			GdxFrames.frames(graphics, FRAMES);
			// Walks the private fields plugin.listener, then scene, to reach the manager whose
			// effects list is reported.
			Object manager = ReflectionHelpers.getField(ReflectionHelpers.getField(plugin, "listener"), "scene");
			String layers = ReflectionHelpers.getField(manager, "effects").toString();
			plugin.onMessage(0, null);
			// The regex strips package prefixes and @hash suffixes from each element's toString,
			// leaving simple class names; for example, a.b.Layer@1f2e becomes Layer.
			return "plug-in version " + plugin.getVersion() + ", front view " + view.getClass().getSimpleName()
					+ ", " + graphics.getFrameId() + " frames, layers " + layers.replaceAll("[\\w.]+\\.|@\\w+", "");
		}
	}

	private static String scene(Object wallpaper) {
		// The main activity and the preview wallpaper both have a ballManager field, so one helper
		// serves both.
		Object balls = ReflectionHelpers.getField(wallpaper, "ballManager");
		// getFrameId counts frames on the current Gdx.graphics, which is the one that rendered
		// last.
		return Gdx.graphics.getFrameId() + " frames, outer ball " + built(balls, "getOuterBall") + ", inner ball "
				+ built(balls, "getInnerBall") + ", light " + built(balls, "getTiltController");
	}

	private static String built(Object balls, String getter) {
		// Reports only whether the getter returned non-null.
		return ReflectionHelpers.callInstanceMethod(balls, getter) != null ? "built" : "not built";
	}

	private static String save(Activity activity, String name) throws Exception {
		// The decor view is measured and laid out to exactly 720x1280, so the layout matches the
		// bitmap it is drawn into.
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
		Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/start/" + name + ".png");
		// Creates target/start on first use; the path is relative, so it resolves against the
		// working directory.
		file.getParentFile().mkdirs();
		// try-with-resources closes the stream even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality argument of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}
}
