/*
 * Renders a live wallpaper scene of a base, a background, a spinning cube, two hue-tinted balls
 * and a light. A perspective camera tilts with the accelerometer, and the models turn with
 * home-screen scrolling and touch drags. create queues the assets and registers two broadcast
 * receivers. After that, each update frame advances a counter that builds one model every second
 * frame, and renderScene draws whatever exists so far. Outside preview mode it asks the launcher
 * activity to load the theme once, and dispose asks it to unload only if that load request was
 * sent.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;
import android.view.WindowManager;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.android.AndroidWallpaperListener;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.shaders.DefaultShader;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Array;
import com.elrilia.nextlauncher.liverpaper.engine.scene.BaseScene;
import com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo.ForegroundManager;
import com.evrotia.livewallpaper.framework.launcher.LauncherEventListener;
import com.evrotia.livewallpaper.framework.launcher.WallpaperBroadcastReceiver;
import com.evrotia.livewallpaper.setting.SettingsCache;

public class TechBallWallpaper extends BaseScene implements AndroidWallpaperListener,
LauncherEventListener {

	/**
	 * Weight of the newest accelerometer sample in applyTilt's low-pass filter, recomputed there
	 * as sensorSpeed * 0.05, so the default speed of 3 gives 0.15.
	 */
	public static volatile float smoothFactor = 0.1f;
	/**
	 * Set by the settings receiver, and only read through smoothFactor in applyTilt.
	 */
	int sensorSpeed = 3;
	/**
	 * Counts update frames for advanceSetup, which creates models at counts 2, 4, 6, 8, 10 and 12.
	 */
	private int stepCounter = 0;

	/**
	 * Axis the camera rest position is rotated about, perpendicular to the smoothed gravity vector
	 * in the screen plane.
	 */
	private Vector3 tiltAxis = new Vector3();

	/**
	 * Degrees of camera rotation per unit of smoothed accelerometer magnitude.
	 */
	private float angleScale = 4f;

	private SettingChangeReceiver settingReceiver;
	/**
	 * Holds the entities built during staged setup, and is shared with the settings receiver for
	 * color and speed updates.
	 */
	BallSceneManager ballManager;
	ModelInstance cubeModel;
	private ModelInstance baseModel;

	private ModelInstance backgroundModel;
	private ModelInstance outerBall;
	private ModelInstance innerBall;
	private ModelInstance lightModel;
	private TiltController tiltController;

	/**
	 * Center of the inner ball model's bounding box, filled in by createInnerBall.
	 */
	private Vector3 innerCenter = new Vector3();

	/**
	 * True between onTouchStart and onTouchEnd once loading has finished; touchDragged forwards
	 * drags to the ball manager only while it is set.
	 */
	private boolean touching = false;


	/**
	 * Set by onLoaded; until then touch start and end are ignored and the foreground is not drawn.
	 */
	private boolean loaded = false;

	/**
	 * Camera rest position. resize replaces this initial value with a distance chosen by
	 * orientation, and applyTilt rotates a copy of it.
	 */
	private Vector3 cameraPosition = new Vector3(0, -100, 260);
	private Vector3 cameraTarget = new Vector3(0, 0, 0);
	/**
	 * Reused by applyTilt each time it moves the camera.
	 */
	private Vector3 targetPosition = new Vector3();
	private Matrix4 rotationMatrix = new Matrix4();
	private WallpaperBroadcastReceiver wallpaperReceiver;
	/**
	 * True until a load request has been sent to the launcher, so dispose sends unload only when a
	 * load went out first.
	 */
	private boolean needsLoadBroadcast = true;
	/**
	 * Screen position of the last touchDown, which onTouchStart uses to begin a drag.
	 */
	private int touchX = 0;
	private int touchY = 0;

	private Context context;
	/**
	 * Switched by previewStateChange, and decides whether the overlay and foreground exist.
	 */
	private boolean previewMode;
	private ThemeOverlay themeOverlay;
	private ForegroundManager foregroundManager;

	/**
	 * Only stores state; GL objects, the camera and the receivers are set up in create.
	 */
	public TechBallWallpaper(Context context, boolean previewMode) {
		this.context = context;
		if (ballManager == null) {
			ballManager = new BallSceneManager();
		}
		this.previewMode = previewMode;

	}

	@Override
	public void create() {
		super.create();
		// The assets are only queued here; advanceSetup builds the models from them later, one
		// model per two frames.
		loadAssets();
		registerReceivers();
		modelBatch = new ModelBatch();
		// Vertical field of view of 67 degrees, with the viewport given in pixels.
		camera = new PerspectiveCamera(
				67, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		
		camera.position.set(cameraPosition);

		camera.lookAt(cameraTarget);
		camera.near = 1f;
		camera.far = 1000f;
		camera.update();
		// Reads the sensor switch now so that updateSensorTilt knows from the first frame whether
		// to drive the camera.
		refreshSensorSetting();
		// In preview mode the flag stays true, so the load request is sent later, when
		// previewStateChange leaves preview.
		needsLoadBroadcast = true;
		if (!previewMode) {
			Log.d("TechBall", "create broadcast create");
			// 非预览模式下通知桌面加载主题
			broadcastLoadState(true);

			needsLoadBroadcast = false;
		}
		updateInputProcessor();
	}

	/**
	 * Rebuilds the input chain for the current mode. The multiplexer offers each event to this
	 * scene first, then to the gesture detector, then to the overlay, and stops at the first one
	 * that returns true. Leaving preview disposes and drops the overlay and foreground, so later
	 * null checks skip them.
	 */
	private void updateInputProcessor() {
		if (previewMode) {
			themeOverlay = new ThemeOverlay(context, previewMode);
			Gdx.input.setInputProcessor(new InputMultiplexer(this,
					new GestureDetector(this), themeOverlay.getInputProcessor()));
			foregroundManager = new ForegroundManager(context, true);
			// Sized to the current screen here, and resize keeps it in step afterwards.
			foregroundManager.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		} else {
			Gdx.input.setInputProcessor(new InputMultiplexer(this, new GestureDetector(
					this)));
			if (themeOverlay != null) {
				themeOverlay.dispose();
				themeOverlay = null;
			}
			if (foregroundManager != null) {
				foregroundManager.dispose();
				foregroundManager = null;
			}
		}
	}

	/**
	 * Asks the launcher activity to load or unload this wallpaper's theme by starting it with
	 * action code 4, an operation string and this package name as extras. If starting the main
	 * launcher package throws, for example because no such activity exists, the same intent is
	 * retried against the alternate launcher package, and a second failure is only logged. The two
	 * branches differ only in the operation extra.
	 */
	private void broadcastLoadState(boolean isLoad) {
		if (isLoad) {
			try {
				ComponentName cn = new ComponentName("com.elrilia.nextlauncher",
						"com.elrilia.nextlauncher.LauncherActivity");
				Intent intents = new Intent();
				intents.setComponent(cn);
				// startActivity requires this flag when called from a context that is not an
				// activity.
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.putExtra("com.elrilia.nextlauncher.intentaction.action", 4);
				intents.putExtra("com.elrilia.nextlauncher.intentaction.operation", "load");
				intents.putExtra("com.elrilia.nextlauncher.intentaction.package",
						"com.elrilia.nextlauncher.liverpaper.superliverpaper.technology");
				context.startActivity(intents);
			} catch (Exception e) {
				e.printStackTrace();
				//兼容性加载next免费版
				try {
					ComponentName cn = new ComponentName("com.elrilia.nextlauncher.trial",
							"com.elrilia.nextlauncher.LauncherActivity");
					Intent intents = new Intent();
					intents.setComponent(cn);
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intents.putExtra("com.elrilia.nextlauncher.intentaction.action", 4);
					intents.putExtra("com.elrilia.nextlauncher.intentaction.operation", "load");
					intents.putExtra("com.elrilia.nextlauncher.intentaction.package",
							"com.elrilia.nextlauncher.liverpaper.superliverpaper.technology");
					context.startActivity(intents);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} else {
			try {
				ComponentName cn = new ComponentName("com.elrilia.nextlauncher",
						"com.elrilia.nextlauncher.LauncherActivity");
				Intent intents = new Intent();
				intents.setComponent(cn);
				intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intents.putExtra("com.elrilia.nextlauncher.intentaction.action", 4);
				intents.putExtra("com.elrilia.nextlauncher.intentaction.operation", "unload");
				intents.putExtra("com.elrilia.nextlauncher.intentaction.package",
						"com.elrilia.nextlauncher.liverpaper.superliverpaper.technology");
				context.startActivity(intents);
			} catch (Exception e) {
				e.printStackTrace();
				//兼容启动next免费版
				try {
					ComponentName cn = new ComponentName("com.elrilia.nextlauncher.trial",
							"com.elrilia.nextlauncher.LauncherActivity");
					Intent intents = new Intent();
					intents.setComponent(cn);
					intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intents.putExtra("com.elrilia.nextlauncher.intentaction.action", 4);
					intents.putExtra("com.elrilia.nextlauncher.intentaction.operation", "unload");
					intents.putExtra("com.elrilia.nextlauncher.intentaction.package",
							"com.elrilia.nextlauncher.liverpaper.superliverpaper.technology");
					context.startActivity(intents);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onLoaded() {
		super.onLoaded();
		// From here on, touch start and end reach the ball manager and the preview foreground is
		// drawn.
		loaded = true;
	}

	/**
	 * Only queues the six model and texture pairs; nothing is built here. Setting loading keeps
	 * updateSensorTilt from moving the camera until the flag is cleared.
	 */
	private void loadAssets() {
		assets.load("data/original/base.g3db", Model.class);
		assets.load("data/original/base.png", Texture.class);

		assets.load("data/original/background.g3db", Model.class);
		assets.load("data/original/background.png", Texture.class);

		assets.load("data/original/outer_ball.obj", Model.class);
		assets.load("data/original/outer_ball_texture.png", Texture.class);

		assets.load("data/original/inner_ball.obj", Model.class);
		assets.load("data/original/inner_ball_texture.png", Texture.class);

		assets.load("data/original/cube.obj", Model.class);
		assets.load("data/original/cube_texture.png", Texture.class);

		assets.load("data/original/light.obj", Model.class);
		assets.load("data/original/light_texture.png", Texture.class);
		loading = true;
	}

	/**
	 * Builds the outer ball with alpha blending over its texture, tints it with the stored outer
	 * hue and adds it at the front of the ball manager. If ball_auto_run_speed is missing or not
	 * an Integer, the speed stays at 5.
	 */
	private void createOuterBall() {
		//加载球设置。
		SettingsCache settingsCache = SettingsCache.getInstance();
		outerBall = new ModelInstance(assets.get(
				"data/original/outer_ball.obj", Model.class));
		Material outMt = outerBall.materials.get(0);
		Texture outTex = assets.get("data/original/outer_ball_texture.png",
				Texture.class);

		float hue = (Float) settingsCache.getValue("out_ball_color");

		TextureAttribute diffuseText = TextureAttribute
				.createDiffuse(outTex);
		// Source-alpha blending lets transparent parts of the texture show whatever is drawn
		// behind.
		BlendingAttribute blending = new BlendingAttribute(
				GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		outMt.set(blending);
		outMt.set(diffuseText);
		HueEntity ball = new HueEntity(outerBall, "out_ball", true);
		ball.setTexturePath("data/original/outer_ball_texture.png");
		ball.applyHue(hue);
		int autoRunSpeed = 5;
		try {
			autoRunSpeed = (Integer) settingsCache
					.getValue("ball_auto_run_speed");
		} catch (Exception e) {
		}
		ball.setAutoRunSpeed(autoRunSpeed);
		ballManager.addFront(ball);
	}

	/**
	 * Built the same way as the outer ball but with the inner hue, and added at the back. It also
	 * stores the model's bounding-box center in innerCenter.
	 */
	private void createInnerBall() {
		SettingsCache settingsCache = SettingsCache.getInstance();
		innerBall = new ModelInstance(
				assets.get("data/original/inner_ball.obj",
						Model.class));
		Material material = innerBall.materials.get(0);
		Texture innerTex = assets.get(
				"data/original/inner_ball_texture.png", Texture.class);
		float hue = (Float) settingsCache.getValue("inner_ball_color");
		TextureAttribute diffuseText = TextureAttribute
				.createDiffuse(innerTex);
		BlendingAttribute blending2 = new BlendingAttribute(
				GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		material.set(blending2);
		material.set(diffuseText);
		HueEntity ball2 = new HueEntity(innerBall, "inner_ball",
				false);
		ball2.setTexturePath("data/original/inner_ball_texture.png");
		ball2.applyHue(hue);
		int autoRunSpeed = 5;
		try {
			autoRunSpeed = (Integer) settingsCache
					.getValue("ball_auto_run_speed");
		} catch (Exception e) {
		}
		ball2.setAutoRunSpeed(autoRunSpeed);
		ballManager.addBack(ball2);
		BoundingBox box = new BoundingBox();
		innerBall.model.calculateBoundingBox(box);
		box.getCenter(innerCenter);
	}

	/**
	 * Must run after createInnerBall, because the cube's size comes from the inner ball held by
	 * the ball manager; the step order in advanceSetup ensures this.
	 */
	private void createCube() {
		cubeModel = new ModelInstance(
				assets.get("data/original/cube.obj",
						Model.class));
		Material material = cubeModel.materials.get(0);
		BlendingAttribute blending = new BlendingAttribute(
				GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		material.set(TextureAttribute.createDiffuse(assets
				.get("data/original/cube_texture.png",
						Texture.class)));
		material.set(blending);
		SpinEntity cube = new SpinEntity(cubeModel, "cube");
		// Multiplies the inner ball size by sin 45° × 0.5 × 0.6 ≈ 0.212, so an inner size of 100
		// gives a cube size of about 21.2.
		cube.setSize(ballManager.getInnerBall().getSize() * MathUtils.sinDeg
				(45f) * .5f * 0.6f);
		cube.setPeriod(1000f);
		ballManager.addFront(cube);
	}

	/**
	 * Builds the light with alpha blending and face culling off, so both sides draw. It is wrapped
	 * in a TiltController that starts hidden, and renderScene draws it only while that controller
	 * reports visible.
	 */
	private void createLight() {
		lightModel = new ModelInstance(
				assets.get("data/original/light.obj",
						Model.class));
		Material material = lightModel.materials.get(0);
		Texture texture = assets.get("data/original/light_texture.png",
				Texture.class);
		final TextureAttribute textureAttribute = new TextureAttribute(
				TextureAttribute.Diffuse, texture);
		BlendingAttribute blending = new BlendingAttribute(
				GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
		final IntAttribute cullFaceAttribute = new IntAttribute(
				IntAttribute.CullFace, GL20.GL_NONE);
		material.set(textureAttribute);
		material.set(blending);
		material.set(cullFaceAttribute);
		lightModel.materials.add(material);
		TiltController light = new TiltController(lightModel, "light");
		light.setVisible(false);
		ballManager.addFront(light);
	}

	/**
	 * The base gets its texture with culling turned off so both faces render, but no blending.
	 */
	private void createBase() {
		baseModel = new ModelInstance(assets.get(
				"data/original/base.g3db", Model.class));
		Material baseMaterial = baseModel.materials.get(0);
		baseMaterial.set(TextureAttribute.createDiffuse(assets
				.get("data/original/base.png",
						Texture.class)));
		IntAttribute cullFaceAttribute = IntAttribute
				.createCullFace(GL20.GL_NONE);
		baseMaterial.set(cullFaceAttribute);
		StaticModelController base = new StaticModelController(
				baseModel, "base");
		base.setTexturePath("data/original/base.png");
		ballManager.addFront(base);
	}

	/**
	 * The background gets only a diffuse texture and is added at the back.
	 */
	private void createBackground() {
		backgroundModel = new ModelInstance(
				assets.get("data/original/background.g3db",
						Model.class));
		Material backgroundMaterial = backgroundModel.materials
				.get(0);
		backgroundMaterial.set(TextureAttribute.createDiffuse(assets
				.get("data/original/background.png",
						Texture.class)));
		StaticModelController background = new StaticModelController(
				backgroundModel, "background");
		background.setTexturePath("data/original/background.png");
		ballManager.addBack(background);
	}

	/**
	 * Spreads model construction over frames, one model every second update. The order matters:
	 * createCube reads the inner ball's size, so the inner ball at step 8 must come before the
	 * cube at step 10. After step 12 the counter keeps rising but nothing more is created.
	 */
	private void advanceSetup() {
		stepCounter += 1;
		// 分帧逐个创建模型
		if (stepCounter == 2) {
			createBase();
		} else if (stepCounter == 4) {
			createBackground();
		} else if (stepCounter == 6) {
			createOuterBall();
		} else if (stepCounter == 8) {
			createInnerBall();
		} else if (stepCounter == 10) {
			createCube();
		} else if (stepCounter == 12) {
			createLight();
		}
	}

	/**
	 * Cached sensor switch from settings; while it is false the camera stays at its rest position.
	 */
	private boolean sensorEnabled;

	/**
	 * Rereads the sensor switch. When it is off and the camera exists, the camera goes back to the
	 * rest position so that no leftover tilt remains. Called from create and from the settings
	 * receiver's type 4 case, and the cast expects the cache to hold a Boolean.
	 */
	final void refreshSensorSetting() {
		sensorEnabled = (Boolean) SettingsCache.getInstance().
		getValue("sensor");
		if (!sensorEnabled && camera != null) {
			camera.position.set(cameraPosition);

			camera.lookAt(cameraTarget);
			camera.near = 1f;
			camera.far = 1000f;
			camera.update();
		}
	}

	private void updateSensorTilt() {
		// Tilts only after loading has cleared and while the sensor is on, using the rotation
		// recorded by resize.
		if (!loading && sensorEnabled) {
			applyTilt(displayRotation);
		}
	}

	/**
	 * Last accepted smoothed readings, which change only when a sample moves far enough to move
	 * the camera.
	 */
	private float currentX;
	private float currentY;

	/**
	 * Maps the accelerometer into screen axes for the display rotation, where 0 to 3 are quarter
	 * turns. It low-pass filters the result against the last accepted values, then turns the rest
	 * camera position about a perpendicular axis by the magnitude times angleScale degrees. For
	 * example, with sensorSpeed 3 the factor is 0.15, so ax 2 with currentX 0 gives smoothedX 0.3.
	 * With Y at 0, the change of 0.3 passes the 0.05 threshold and the camera turns 0.3 × 4 = 1.2
	 * degrees.
	 */
	private void applyTilt(int rotation) {
		smoothFactor = sensorSpeed * 0.05f;
		float ax = Gdx.input.getAccelerometerX();
		float ay = Gdx.input.getAccelerometerY();
		// Each case swaps or negates the axes so that x and y follow the screen as it is held.
		switch (rotation) {
		// 竖屏
		case 0:
			ax = Gdx.input.getAccelerometerX();
			ay = Gdx.input.getAccelerometerY();
			break;
			// 横屏
		case 1:
			ax = -Gdx.input.getAccelerometerY();
			ay = Gdx.input.getAccelerometerX();
			break;
			// 逆竖屏
		case 2:
			ax = -Gdx.input.getAccelerometerX();
			ay = -Gdx.input.getAccelerometerY();
			break;
			// 逆横屏
		case 3:
			ax = Gdx.input.getAccelerometerY();
			ay = -Gdx.input.getAccelerometerX();
			break;
		}

		float smoothedX = ax * smoothFactor + currentX
				* (1 - smoothFactor);
		float smoothedY = ay * smoothFactor + currentY
				* (1 - smoothFactor);
		// Caps how far the Y reading can go negative, which limits tilt in that direction.
		if (smoothedY < -1.5f) {
			smoothedY = -1.5f;
		}
		float speed = (float) Math.sqrt(smoothedX * smoothedX + smoothedY
				* smoothedY);

		Vector3 gravityVec = new Vector3(smoothedX, smoothedY, 0);
		// Crossing (x, y, 0) with (0, 0, -1) gives (-y, x, 0), which is the gravity direction
		// turned a quarter turn in the screen plane.
		tiltAxis.set(gravityVec).crs(0, 0, -1);
		float dx = smoothedX - currentX;
		float dy = smoothedY - currentY;
		float diff = (float) Math.sqrt((dx * dx + dy * dy));
		// The change equals smoothFactor times the raw difference, so at the default 0.15 a
		// reading must differ from the last accepted one by about 0.33 (0.05 / 0.15) before the
		// camera moves. Smaller samples are dropped and currentX/currentY keep their old values.
		if (diff >= 0.05f) {
			rotationMatrix.idt();
			rotationMatrix.rotate(tiltAxis, speed * angleScale);
			// The angle is applied to the rest position rather than accumulated, so each update
			// replaces the previous tilt.
			targetPosition.set(cameraPosition).mul(rotationMatrix);

			camera.position.set(targetPosition);
			camera.lookAt(cameraTarget);
			camera.up.set(0, 1, 0);
			camera.update();
			currentX = smoothedX;
			currentY = smoothedY;
		}
	}

	/**
	 * Registers one receiver for launcher wallpaper events and one for settings changes; dispose
	 * unregisters both.
	 */
	private void registerReceivers() {

		wallpaperReceiver = new WallpaperBroadcastReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.elrilia.nextlauncher.livewallpaper.event");
		context.registerReceiver(wallpaperReceiver, filter);

		//注册设置变化的广播
		settingReceiver = new SettingChangeReceiver(this);
		IntentFilter themeChangedFilter = new IntentFilter();
		themeChangedFilter.addAction("com.elrilia.nextlauncher.liverpaper.superliverpaper.ACTION_SETTING_CHANGE");
		context.registerReceiver(settingReceiver, themeChangedFilter);
	}

	@Override
	protected void update(float deltaTime) {
		super.update(deltaTime);
		// Runs one setup step per frame, after the base update.
		advanceSetup();
	}


	/**
	 * Previous home-screen x offset, which offsetChange uses to turn the difference into degrees.
	 */
	private float lastOffset;
	@Override
	public void resize(int width, int height) {
		super.resize(width, height);

		Gdx.app.log("TechBall", "resize......");
		camera.viewportHeight = height;
		camera.viewportWidth = width;

		if (width < height) {
			cameraPosition.set(0, -50, 260);
		} else {
			cameraPosition.set(0, -50, 180);
		}
		camera.position.set(cameraPosition);

		camera.lookAt(cameraTarget);
		camera.near = 1f;
		camera.far = 1000f;
		camera.update(true);
		if (foregroundManager != null) {
			foregroundManager.resize(width, height);
		}
		if (themeOverlay != null) {
			themeOverlay.resize(width, height);
		}
		// The rotation values 0 to 3 select the axis remapping in applyTilt.
		displayRotation = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
	}

	@Override
	public void resume() {
		super.resume();
	}


	@Override
	protected void renderScene(ModelBatch batch, Array renderables) {
		final float deltaTime = Gdx.graphics
				.getDeltaTime();
		
		if (ballManager != null) {
			ballManager.update(deltaTime);
		}
		
		if (ballManager != null
				&& tiltController == null) {
			// Cached once it is non-null; the light's visibility is read from it below.
			tiltController = ballManager.getTiltController();
		}

		updateSensorTilt();
		if (baseModel != null) {
			batch.begin(camera);
			batch.render(baseModel);
			batch.end();
		}
		if (backgroundModel != null) {
			batch.begin(camera);
			batch.render(backgroundModel);
			batch.end();
		}
		if (cubeModel != null) {
			batch.begin(camera);
			batch.render(cubeModel);
			batch.end();
		}

		if (innerBall != null) {
			batch.begin(camera);
			batch.render(innerBall);
			batch.end();
		}
		if (outerBall != null) {
			batch.begin(camera);
			batch.render(outerBall);
			batch.end();
		}
		if (lightModel != null && tiltController.isVisible()) {
			// A depth function of 0 makes the shader turn depth testing off, so the light draws
			// over everything before it. LEQUAL is restored right after so that later passes test
			// depth again.
			DefaultShader.defaultDepthFunc = 0;
			batch.begin(camera);
			batch.render(lightModel);
			batch.end();
			DefaultShader.defaultDepthFunc = GL20.GL_LEQUAL;
		}

		if (previewMode && themeOverlay != null) {
			themeOverlay.render(deltaTime);
		}

		if (loaded && previewMode && foregroundManager != null) {
			// Clearing depth makes the foreground draw on top of the 3D scene.
			Gdx.gl.glClear(GL20.GL_DEPTH_BUFFER_BIT);
			foregroundManager.render(0, 0, deltaTime);
		}
	}

	


	@Override
	public void onTouchStart(float x, float y) {
		if (!loaded) {
			return;
		}
		touching = true;
		if (ballManager != null) {
			ballManager.startDrag(touchX, touchY);
		}
	}

	@Override
	public void onTouchEnd() {
		if (!loaded) {
			return;
		}
		touching = false;

		if (ballManager != null) {
			ballManager.endDrag();
		}
	}

	@Override
	public void onTouchMove(float x, float y) {


	}

	@Override
	public void onClick(float x, float y) {

	}

	@Override
	public void onDoubleClick(float x, float y) {


	}

	@Override
	public void onShow() {

	}

	@Override
	public void onHide() {


	}

	@Override
	public void onScreenChange(int screen) {

	}

	private int displayRotation;

	@Override
	public void offsetChange(float xOffset, float yOffset, float xOffsetStep,
			float yOffsetStep, int xPixelOffset, int yPixelOffset) {
		float distance = (xOffset - lastOffset) * 360f;
		lastOffset = xOffset;
		ballManager.rotateBy(distance);
	}

	@Override
	public void previewStateChange(boolean isPreview) {
		if (previewMode != isPreview) {
			previewMode = isPreview;
			if (!previewMode && needsLoadBroadcast) {
				Log.d("TechBall", "previewStateChange broadcast create");
				broadcastLoadState(true);

				needsLoadBroadcast = false;
			}
			updateInputProcessor();
		}
	}

	@Override
	public void iconDropped(int x, int y) {
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		boolean result = false;
		if (previewMode && foregroundManager != null) {
			result = foregroundManager.touchDragged(x, y, pointer);
		}
		if (!result) {
			if (touching && pointer < 1) {
				ballManager.drag(x, y);
			}
		} else {
			return result;
		}
		return true;
	}


	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (previewMode && foregroundManager != null) {
			foregroundManager.touchUp(screenX, screenY, pointer, button);
		}
		return super.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean result = true;

		// 前景未处理该触摸时才交给主题层
		if (previewMode && foregroundManager != null) {
			result = !foregroundManager.touchDown(screenX, screenY, pointer, button);
		}
		if (result) {
			if (themeOverlay != null) {
				themeOverlay.dismiss();
			}
		}
		touchX = screenX;
		touchY = screenY;
		return super.touchDown(screenX, screenY, pointer, button);
	}

	/**
	 * Applies both hues to whichever balls exist, and ColorUpdateTask calls it on the rendering
	 * thread. A ball not built yet takes its hue from settings when it is created.
	 */
	public void applyBallColors(float outBallColor, float innerBallColor) {
		HueEntity outerBallEntity = ballManager.getOuterBall();
		if (outerBallEntity != null) {
			outerBallEntity.applyHue(outBallColor);
		}

		HueEntity innerBallEntity = ballManager.getInnerBall();
		if (innerBallEntity != null) {
			innerBallEntity.applyHue(innerBallColor);
		}
	}

	@Override
	public void dispose() {
		if (themeOverlay != null) {
			themeOverlay.dispose();
			themeOverlay = null;
		}
		if (wallpaperReceiver != null) {
			context.unregisterReceiver(wallpaperReceiver);
			wallpaperReceiver = null;
		}
		if (settingReceiver != null) {
			context.unregisterReceiver(settingReceiver);
			settingReceiver = null;
		}
		if (foregroundManager != null) {
			foregroundManager.dispose();
			foregroundManager = null;
		}
		Log.d("TechBall", "broadcast dispose");
		if (!needsLoadBroadcast) {
			// 关闭壁纸的时候，自动跳转到我们桌面
			broadcastLoadState(false);
		}

		android.os.Process.killProcess(android.os.Process.myPid());
		super.dispose();
	}
}
