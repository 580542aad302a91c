/*
 * Robolectric tests that drive TechBallWallpaper through the real service, engine and main
 * activity, with GL and frames supplied by GdxFrames. load wraps Gdx.gl in a recording proxy,
 * swaps in a ModelBatch that logs every provider it renders, and draws frames until the assets
 * finish loading; the assertions then read private fields by reflection. Setting changes are sent
 * as broadcasts, and the main looper is idled so the receivers run before the next frame. reset
 * clears the static SettingsCache and the ad flags before each test, because the scene reads them
 * when it starts.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.util.ReflectionHelpers;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.backends.android.AndroidApplicationBase;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.backends.android.AndroidLiveWallpaperService.AndroidWallpaperEngine;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.RenderableProvider;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.glutils.PixmapTextureData;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.GdxFrames;
import com.elrilia.nextlauncher.livepaper.ad.AdManager;
import com.elrilia.nextlauncher.livepaper.ad.AdResourceChecker;
import com.evrotia.livewallpaper.setting.CorePreferences;
import com.evrotia.livewallpaper.setting.SettingsCache;
import com.evrotia.livewallpaper.setting.WallpaperSettingActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TechBallWallpaperTest {
	/**
	 * Prefix of the extra names in the launcher request intents; for example, L + "operation"
	 * holds "load" or "unload".
	 */
	private static final String L = "com.elrilia.nextlauncher.intentaction.";
	/**
	 * Broadcast action that carries launcher events such as touch_start and touch_end in its event
	 * extra.
	 */
	private static final String EVENT = "com.elrilia.nextlauncher.livewallpaper.event";
	/**
	 * Settings-change action; its setting_type extra picks what the scene re-reads (1 hues, 2
	 * sensor speed, 3 spin speed, 4 sensor on or off, as the tests use it).
	 */
	private static final String SET = "com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_SETTING_CHANGE";
	/**
	 * Every RenderableProvider passed to the wrapped ModelBatch, in the order it was rendered.
	 */
	private final List<Object> drawn = new ArrayList<>();
	private LiveWallpaperEntryService svc;
	private TechBallWallpaper scene;
	private AndroidGraphics g;
	/** Each texture's image as handed to the GPU, by texture id. */
	private final Map<Integer, ByteBuffer> uploads = new HashMap<>();

	@Before
	public void reset() {
		// Dropping the singleton makes the next getInstance read CorePreferences again, so
		// preferences a test writes before load are picked up.
		ReflectionHelpers.setStaticField(SettingsCache.class, "instance", null);
		// Zeroed so that adIsAskedUnlessAdWallResource counts only the requests made in that test.
		AdManager.shown = 0;
		AdResourceChecker.adWallResource = false;
	}

	/** Draws until the assets are in (checking no model is built meanwhile), then frames more. */
	private void load(AndroidApplicationBase app, int frames) {
		// The real GL is kept so the proxy can forward every call to it.
		GL20 gl = Gdx.gl;
		// A one-element array, so the lambda can remember the texture bound last.
		int[] bound = { 0 };
		// Both gl and gl20 are replaced, so code that uses either one is recorded.
		Gdx.gl = Gdx.gl20 = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class }, (p, m, a) -> {
			if (m.getName().equals("glBindTexture")) {
				bound[0] = (Integer) a[1];
			} else if (m.getName().equals("glTexImage2D") && (Integer) a[1] == 0) {
				// duplicate copies the pixels without moving the caller's buffer position.
				ByteBuffer pixels = ((ByteBuffer) a[8]).duplicate();
				// Keyed by the bound texture id, so a later upload to the same id replaces the
				// earlier copy.
				uploads.put(bound[0], ByteBuffer.allocate(pixels.remaining()).put(pixels));
			}
			// The call is forwarded after recording, so the real GL still receives every call.
			return m.invoke(gl, a);
		});
		g = (AndroidGraphics) app.getGraphics();
		scene = (TechBallWallpaper) app.getApplicationListener();
		// Swapped before the first frame, so every render during and after loading is logged.
		ReflectionHelpers.setField(scene, "modelBatch", new ModelBatch() {
			@Override
			public void render(RenderableProvider p) {
				drawn.add(p);
				super.render(p);
			}
		});
		// While loading, stepCounter must stay at 0, which means nothing is built before the
		// assets are in; the 5000 cap turns a load that never finishes into a failure.
		for (int i = 0; (Boolean) getField(scene, "loading"); i++) {
			assertEquals(0, (int) getField(scene, "stepCounter"));
			assertTrue(i < 5000);
			GdxFrames.frames(g, 1);
		}
		// After loading, stepCounter rises by one per frame, so the 13 frames most tests pass take
		// it to 14, well past the point where all six models exist.
		GdxFrames.frames(g, frames);
	}

	/** The engine as Android hands it touches: only once its window is touchable. */
	private AndroidWallpaperEngine touchable() {
		// linkedEngine is the service's current engine, read from its private field.
		AndroidWallpaperEngine engine = getField(svc, "linkedEngine");
		// A clear FLAG_NOT_TOUCHABLE bit means the window would receive touches, so the events the
		// test sends could really happen.
		assertEquals(0, (int) getField(engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
		return engine;
	}

	private static Texture tex(HueEntity ball) {
		// The texture held in the first material's diffuse attribute, which is what the ball is
		// drawn with.
		return ((TextureAttribute) ball.getModelInstance().materials.get(0).get(TextureAttribute.Diffuse)).textureDescription.texture;
	}

	/** A texture's RGBA pixel (1, 1) as the GPU got it. */
	private int uploaded(Texture t) {
		// Rows are width*4 bytes for RGBA8888, so (width+1)*4 is pixel (1,1); for example, width
		// 256 gives byte 1028. ByteBuffer.allocate is big-endian, so getInt returns 0xRRGGBBAA,
		// the same layout as Pixmap.getPixel.
		return uploads.get(t.getTextureObjectHandle()).getInt((t.getWidth() + 1) * 4);
	}

	private static void send(Intent intent) {
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		// sendBroadcast only queues the delivery; idling the main looper runs the receivers before
		// send returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sceneLoadsThenBuildsAModelEverySecondFrameWithSavedHuesAndRendersThem() throws Exception {
		// Saved before load, and reset has already cleared SettingsCache, so the scene starts with
		// outer hue 120.
		CorePreferences.getInstance().putFloat("out_ball_color", 120f);
		load((svc = GdxFrames.wallpaper(false, 480, 800)).getLiveWallpaper(), 0);
		// Field i is set once step/2 is greater than i, so one model appears every second frame;
		// for example, at step 5 only baseModel and backgroundModel exist.
		String[] order = { "baseModel", "backgroundModel", "outerBall", "innerBall", "cubeModel", "lightModel" };
		for (int step = 1; step <= 13; step++) {
			assertEquals(step, (int) getField(scene, "stepCounter"));
			for (int i = 0; i < order.length; i++) {
				assertEquals(order[i] + step, i < step / 2, getField(scene, order[i]) != null);
			}
			GdxFrames.frames(g, 1);
		}
		// By step 13 all six fields exist (13/2 = 6), so the next frame records a complete render.
		drawn.clear();
		GdxFrames.frames(g, 1);
		List<Object> shown = new ArrayList<>();
		// Render order differs from build order: the inner ball is drawn before the outer one, and
		// lightModel is not drawn here.
		for (String f : new String[] { "baseModel", "backgroundModel", "cubeModel", "innerBall", "outerBall" }) {
			shown.add(getField(scene, f));
		}
		// List equality checks the order as well as each provider.
		assertEquals(shown, drawn);
		// hue 120 recolours the outer ball; hue 0 keeps the stock inner texture
		AssetManager assets = getField(scene, "assets");
		String outer = "data/original/outer_ball_texture.png";
		// A recoloured ball gets a texture of its own instead of the one held by the AssetManager.
		Texture out = tex(scene.ballManager.getOuterBall());
		assertNotSame(assets.get(outer), out);
		// Compared at the GPU upload, because the recoloured texture's Pixmap is disposed once it
		// has been uploaded.
		assertNotEquals(new Pixmap(Gdx.files.internal(outer)).getPixel(1, 1),
				uploaded(out));
		// Hue 0 reuses the AssetManager's texture object itself.
		assertSame(assets.get("data/original/inner_ball_texture.png"), tex(scene.ballManager.getInnerBall()));
	}

	@Test
	public void accelerometerTiltsCameraPerRotationUntilSensorSwitchedOff() throws Exception {
		load((svc = GdxFrames.wallpaper(false, 480, 800)).getLiveWallpaper(), 1);
		// The backend's accelerometer array is written directly, and the next frame reads it.
		float[] acc = getField(Gdx.input, "accelerometerValues");
		PerspectiveCamera cam = getField(scene, "camera");
		// A reading of 2 on x in the natural rotation.
		acc[0] = 2;
		GdxFrames.frames(g, 1);
		// smoothing 0.15 turns the camera 1.2 degrees; in rotation 1 a y reading swings it sideways
		assertTrue(cam.position.epsilonEquals(new Vector3(0, -50, 260).rotate(Vector3.Y, 1.2f), 1e-3f));
		// The default speed of 3 gave the 0.15 seen above; speed 6 gives 0.3 once the setting_type
		// 2 broadcast has been handled and a frame has run.
		SettingsCache.getInstance().setValue("sensor_speed", 6);
		send(new Intent(SET).putExtra("setting_type", 2));
		GdxFrames.frames(g, 1);
		assertEquals(0.3f, TechBallWallpaper.smoothFactor, 1e-6f);
		// The display is rotated and the surface resized to 800x480, so the y reading now moves
		// the camera sideways.
		shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
		GdxFrames.surface(g, 800, 480);
		acc[0] = 0;
		acc[1] = 2;
		GdxFrames.frames(g, 1);
		// In this rotation the y reading moves the camera along x, while its height stays at -50.
		assertTrue(cam.position.x < -0.1f);
		assertEquals(-50, cam.position.y, 1e-3f);
		// Turning the sensor off with setting_type 4 puts the camera back to (0, -50, 180) right
		// away, before any frame.
		SettingsCache.getInstance().setValue("sensor", false);
		send(new Intent(SET).putExtra("setting_type", 4));
		assertTrue(cam.position.epsilonEquals(0, -50, 180, 1e-3f));
		// A new reading after that leaves the camera where it is.
		acc[1] = -5;
		GdxFrames.frames(g, 1);
		assertTrue(cam.position.epsilonEquals(0, -50, 180, 1e-3f));
	}

	@Test
	public void dragBetweenLauncherTouchStartAndEndAndScrollsTurnTheBalls() throws Exception {
		// Auto spin is off, so only the drag and the scroll change the balls' transforms.
		SettingsCache.getInstance().setValue("ball_auto_run_speed", 0);
		load((svc = GdxFrames.wallpaper(false, 480, 800)).getLiveWallpaper(), 13);
		AndroidWallpaperEngine engine = touchable();
		Matrix4 outer = scene.ballManager.getOuterBall().getTransform();
		TiltController light = scene.ballManager.getTiltController();
		// The engine's touch down comes first; the launcher's touch_start broadcast that follows
		// makes the light visible.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		GdxFrames.frames(g, 1);
		send(new Intent(EVENT).putExtra("event", "touch_start"));
		assertTrue(light.isVisible());
		// A 40 px move, from x 100 to 140, made while the launcher's touch is active.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 140, 100, 0));
		GdxFrames.frames(g, 1);
		assertArrayEquals(new Matrix4().rotate(Vector3.Y, 22.5f).val, outer.val, 1e-4f);
		// the light turns with the balls from the touch point
		assertArrayEquals(outer.val, light.getTransform().val, 1e-4f);
		send(new Intent(EVENT).putExtra("event", "touch_end"));
		assertFalse(light.isVisible());
		// This 60 px move comes after touch_end, so it must not turn anything.
		engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
		// xOffset 0.25 with a 0.25 step; added to the drag's 22.5 degrees it gives the -67.5
		// checked below.
		engine.onOffsetsChanged(0.25f, 0, 0.25f, 0, 0, 0);
		GdxFrames.frames(g, 1);
		// 40 px turn 22.5 degrees; none after touch_end; a quarter-page scroll spins 90 back
		assertArrayEquals(new Matrix4().rotate(Vector3.Y, -67.5f).val, outer.val, 1e-4f);
		// The inner ball ends with exactly the outer ball's transform.
		assertArrayEquals(outer.val, scene.ballManager.getInnerBall().getTransform().val, 1e-4f);
	}

	@Test
	public void settingBroadcastsRecolourBallsOnRenderThreadAndSetSpinSpeed() throws Exception {
		load((svc = GdxFrames.wallpaper(false, 480, 800)).getLiveWallpaper(), 13);
		HueEntity outer = scene.ballManager.getOuterBall();
		HueEntity inner = scene.ballManager.getInnerBall();
		Texture out = tex(outer);
		Texture in = tex(inner);
		// The values go into SettingsCache directly, and the setting_type 1 broadcast then tells
		// the scene to read them again.
		SettingsCache.getInstance().setValue("out_ball_color", 90f);
		SettingsCache.getInstance().setValue("inner_ball_color", 200f);
		send(new Intent(SET).putExtra("setting_type", 1));
		// The receiver runs on the main thread and only schedules the change; the textures are
		// swapped on the next render frame.
		assertSame(out, tex(outer));
		GdxFrames.frames(g, 1);
		assertNotSame(out, tex(outer));
		assertNotSame(in, tex(inner));
		// The new texture's Pixmap is disposed after upload, so no copy of the pixels stays on the
		// heap.
		assertTrue(((PixmapTextureData) tex(outer).getTextureData()).consumePixmap().isDisposed());
		SettingsCache.getInstance().setValue("ball_auto_run_speed", 0);
		// setting_type 3 re-reads ball_auto_run_speed; speed 0 stops the spin.
		send(new Intent(SET).putExtra("setting_type", 3));
		Matrix4 o = outer.getTransform().cpy();
		Matrix4 i = inner.getTransform().cpy();
		// Real time passes first, so a spin driven by elapsed time would show up in the next
		// frame.
		Thread.sleep(20);
		GdxFrames.frames(g, 1);
		// Zero tolerance: not even a rounding-sized rotation is allowed.
		assertArrayEquals(o.val, outer.getTransform().val, 0f);
		assertArrayEquals(i.val, inner.getTransform().val, 0f);
	}

	@Test
	public void stockColourComesBackAfterBuildingWithSavedHues() throws Exception {
		// Non-zero hues at build time make both first textures recoloured, so this test checks the
		// way back to hue 0.
		CorePreferences.getInstance().putFloat("out_ball_color", 120f);
		CorePreferences.getInstance().putFloat("inner_ball_color", -60f);
		load((svc = GdxFrames.wallpaper(false, 480, 800)).getLiveWallpaper(), 13);
		SettingsCache.getInstance().setValue("out_ball_color", 0f);
		SettingsCache.getInstance().setValue("inner_ball_color", 0f);
		send(new Intent(SET).putExtra("setting_type", 1));
		GdxFrames.frames(g, 1);
		HueEntity[] balls = { scene.ballManager.getOuterBall(), scene.ballManager.getInnerBall() };
		String[] stock = { "data/original/outer_ball_texture.png", "data/original/inner_ball_texture.png" };
		for (int i = 0; i < 2; i++) {
			// the rebuilt hue-0 texture matches the stock one but for rounding of its half alpha
			Color want = new Color(new Pixmap(Gdx.files.internal(stock[i])).getPixel(1, 1));
			Color got = new Color(uploaded(tex(balls[i])));
			// The sum of channel differences, in 0 to 1 units; a tolerance of 0.01 allows up to
			// two differences of one 1/255 step.
			assertEquals(stock[i] + " " + got, 0, Math.abs(want.r - got.r) + Math.abs(want.g - got.g) + Math.abs(want.b - got.b)
					+ Math.abs(want.a - got.a), 0.01f);
		}
	}

	@Test
	public void installedWallpaperAsksLauncherToLoadOnCreateAndUnloadOnDispose() throws Exception {
		// Not in preview, which is the mode that sends the load request on create.
		svc = GdxFrames.wallpaper(false, 480, 800);
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		Intent load = app.getNextStartedActivity();
		assertEquals(new ComponentName("com.elrilia.nextlauncher", "com.elrilia.nextlauncher.LauncherActivity"),
				load.getComponent());
		assertEquals(4, load.getIntExtra(L + "action", 0));
		assertEquals("load", load.getStringExtra(L + "operation"));
		assertEquals("com.elrilia.nextlauncher.liverpaper.superliverpaper.technology", load.getStringExtra(L + "package"));
		// Destroying the service sends the matching unload, and after it no other activity is
		// started.
		svc.onDestroy();
		assertEquals("unload", app.getNextStartedActivity().getStringExtra(L + "operation"));
		assertNull(app.getNextStartedActivity());
	}

	@Test
	public void previewSettingsButtonOpensSettingsAndTouchDropsHint() throws Exception {
		load((svc = GdxFrames.wallpaper(true, 480, 800)).getLiveWallpaper(), 1);
		// In preview the overlay's Stage holds the settings button first and the hint second.
		Stage stage = ((ThemeOverlay) getField(scene, "themeOverlay")).getInputProcessor();
		Actor button = stage.getActors().get(0);
		Actor hint = stage.getActors().get(1);
		// Point (5, 5) inside the button, converted to the screen coordinates the engine's touch
		// events use.
		Vector2 at = stage.stageToScreenCoordinates(button.localToStageCoordinates(new Vector2(5, 5)));
		AndroidWallpaperEngine engine = touchable();
		assertTrue(hint.hasParent());
		// Down, then up, each followed by a frame so the Stage handles the input on the render
		// thread.
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			engine.onTouchEvent(MotionEvent.obtain(0, 0, action, at.x, at.y, 0));
			GdxFrames.frames(g, 1);
		}
		assertFalse(hint.hasParent());
		assertEquals(WallpaperSettingActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The texture behind the button's up image before the resize; a disposed libGDX texture
		// reports handle 0.
		Texture up = ((SpriteDrawable) ((Button) button).getStyle().up).getSprite().getTexture();
		GdxFrames.surface(g, 800, 480);
		// the new layout frees the old one's textures
		assertEquals(0, up.getTextureObjectHandle());
	}

	@Test
	public void leavingPreviewSendsTheLoadRequestOnce() throws Exception {
		load((svc = GdxFrames.wallpaper(true, 480, 800)).getLiveWallpaper(), 1);
		AndroidWallpaperEngine engine = getField(svc, "linkedEngine");
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// In preview, no load request is sent when the wallpaper is created.
		assertNull(app.getNextStartedActivity());
		// Preview is switched off, on and off again across resumes; only the first exit from
		// preview may send load.
		for (boolean preview : new boolean[] { false, true, false }) {
			ReflectionHelpers.setField(getField(engine, "mIWallpaperEngine"), "mIsPreview", preview);
			engine.onResume();
			GdxFrames.frames(g, 1);
		}
		assertEquals("load", app.getNextStartedActivity().getStringExtra(L + "operation"));
		assertNull(app.getNextStartedActivity());
		// Leaving preview also removes the overlay.
		assertNull(getField(scene, "themeOverlay"));
	}

	@Test
	public void adIsAskedUnlessAdWallResource() throws Exception {
		// Each start in preview asks for an ad unless adWallResource is set, so the second start
		// leaves the count at 1.
		GdxFrames.wallpaper(true, 480, 800);
		assertEquals(1, AdManager.shown);
		AdResourceChecker.adWallResource = true;
		GdxFrames.wallpaper(true, 480, 800);
		assertEquals(1, AdManager.shown);
	}

	@Test
	public void mainActivityShowsTheSceneWithoutAskingTheLauncher() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The activity path needs its surface given by hand before load, which GdxFrames.wallpaper
		// does for the service path.
		GdxFrames.surface((AndroidGraphics) activity.getGraphics(), 480, 800);
		load(activity, 13);
		drawn.clear();
		GdxFrames.frames(g, 1);
		// Five providers per frame, the same five the wallpaper draws.
		assertEquals(5, drawn.size());
		// The activity path never starts the launcher request activity.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
