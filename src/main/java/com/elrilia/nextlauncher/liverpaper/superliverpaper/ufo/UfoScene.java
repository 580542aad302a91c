/*
 * Renders a UFO model that drifts, bounces off the screen edges and can be dragged and flung by
 * touch. The constructor reads settings, chooses a camera mapper and queues the model load, and
 * onCreate builds the instances, bounds and particle trail once the model is available. Each
 * render frame, moveUfo advances position by velocity unless a drag is active and reflects
 * velocity at the edges. Fast motion fills trailPoints from a pool, and render then draws the
 * trail and returns the points. touchDown, touchDragged and touchUp share dragging,
 * lastTouchX/lastTouchY and dragVelocity to turn a drag into a fling velocity.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.content.Context;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.attributes.IntAttribute;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Pool;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.EffectBatch;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.EffectRenderer;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.ParticleEffect;
import com.evrotia.livewallpaper.animation.Interpolator;
import com.evrotia.livewallpaper.tween.TweenAnimation;
import com.evrotia.livewallpaper.setting.SharedSettings;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ufo
 */
public class UfoScene extends BaseScene implements Positionable {

	/**
	 * Static scratch vector that updateBounds and the edge reflections overwrite on each use.
	 */
	private static Vector3 scratchVector = new Vector3();

	private Context context;
	private PerspectiveCamera camera;
	private ModelBatch modelBatch;
	private ModelInstance ufoBody; // 飞碟车身参数
	private ModelInstance ufoFace; // 飞碟脸参数
	private Texture texture;
	private Mesh mesh;
	private ShaderProgram shader;
	private float faceColor = Color.toFloatBits(255, 0, 0, 255);
	private AssetLoader mapper;
	private boolean dragging = false;
	private BoundingBox localBounds = new BoundingBox();
	private BoundingBox worldBounds = new BoundingBox();
	private Vector3 dragVelocity = new Vector3();
	private float lastTouchX;
	private float lastTouchY;
	private Vector3 position = new Vector3();
	/**
	 * Length is about 0.3536, just under the 0.354 damping threshold in moveUfo, so the starting
	 * drift never slows down.
	 */
	private Vector3 velocity = new Vector3(-0.25f, 0.25f, 0);
	private AnimatedModel faceSprite;
	private AnimatedModel bodySprite;
	private float alpha = 1.0f;
	/**
	 * Allowed range for the UFO's position. updateBounds sets these, moveUfo clamps and reflects
	 * against them, and touchDragged clamps touches to them.
	 */
	private float minX;
	private float maxY;
	private float maxX;
	private float minY;
	/**
	 * True while the particle trail is emitting. moveUfo starts it above speed 6, and moveUfo and
	 * touchDown stop it.
	 */
	private boolean trailing = false;
	private Vector3 lastTrailPoint = new Vector3();
	/**
	 * Filled in moveUfo and fully drained in render in the same frame, with each point freed back
	 * to pointPool.
	 */
	private List<Vector3> trailPoints = new ArrayList<Vector3>();
	/**
	 * Pool of trail points that keeps at most 400 free vectors for reuse.
	 */
	private Pool<Vector3> pointPool = new Vector3Pool(this, 16, 400);
	private ParticleEffect particleEffect;
	private EffectRenderer particleRenderer;
	private EffectBatch particleBatch;
	private boolean showTrajectory;

	private Interpolator bounceInterpolator = new WobbleInterpolator(this);
	/**
	 * XY centre of the body's world bounds with z forced to 0. getPosition hands out this same
	 * instance.
	 */
	private Vector3 center = new Vector3();

	/**
	 * Order matters: the viewport is set up before the model load is queued, and updateBounds
	 * returns early here because ufoBody does not exist until onCreate.
	 */
	public UfoScene(Context c, boolean pausable) {
		super(pausable);
		context = c;
		loadSettings();
		updateViewport(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		loadModel();
	}

	public void loadSettings() {
		SharedSettings settings = new SharedSettings(context, "foreground_setting");

		showTrajectory = settings.getBoolean("show_ufo_trajectory_effect", true);
	}

	private void updateViewport(int viewWidth, int viewHeight) {
		// A square view counts as landscape.
		if (viewWidth < viewHeight) {
			mapper = new PortraitCamera();
		} else {
			mapper = new LandscapeCamera();
		}

		// The camera is created once; later size changes only update it through the newly chosen
		// mapper.
		if (camera == null) {
			camera = mapper.createCamera();
		} else {
			mapper.updateCamera(camera, viewWidth, viewHeight);
		}

		updateBounds(viewWidth, viewHeight);
	}

	/**
	 * The load is only queued here; createModels reads the finished model in onCreate.
	 */
	private void loadModel() {
		assetLoader.load("ufo/ufo.g3db", Model.class);
	}

	/**
	 * Needs camera to exist, so onCreate calls it after the constructor has set up the viewport.
	 */
	private void initParticles() {
		particleEffect = new ParticleEffect();
		particleEffect.load(Gdx.files.internal("particle/ufo_tail.p"),
				Gdx.files.internal("particle"), false);
		// Emitter 0 gets a fixed 180° angle and rotation, speeds from 0 to 14, and at most 200
		// particles. It keeps emitting until stop is called.
		particleEffect.getEmitter(0).getAngle()
				.setLow(180, 180);
		particleEffect.getEmitter(0).getVelocity().setHigh(14);
		particleEffect.getEmitter(0).getVelocity().setLow(0);
		particleEffect.getEmitter(0).getRotation().setLow(180, 180);
		particleEffect.getEmitter(0).setMaxParticleCount(200);
		particleEffect.setContinuous(true);
		particleRenderer = new EffectRenderer(
				camera);
		particleRenderer.setBlendingEnabled(true);
		particleBatch = new EffectBatch(particleRenderer);
		
	}

	@Override
	protected void onCreate() {
		// createModels must run first, because updateBounds needs ufoBody to measure.
		createModels();
		updateBounds(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		initParticles();
	}

	// 创建飞碟的车身和头部模型
	private void createModels() {
		// Assumes the asset queued in loadModel has finished loading by the time onCreate runs.
		Model model = assetLoader.get("ufo/ufo.g3db", Model.class);
		// 定义车身参数
		ufoBody = new ModelInstance(model, "fuselage");
		// The body and face are separate instances from the same model, each wrapped in its own
		// AnimatedModel for position, colour and tween animations.
		bodySprite = new AnimatedModel(ufoBody, "ufo_body");
		// SRC_ALPHA and ZERO blending, with face culling disabled so both sides of the body's
		// polygons are drawn.
		BlendingAttribute blendAtt = new BlendingAttribute(
				GL20.GL_SRC_ALPHA, GL20.GL_ZERO);
		ufoBody.materials.get(0).set(blendAtt);
		
		IntAttribute intAtt = IntAttribute.createCullFace(GL20.GL_NONE);
		ufoBody.materials.get(0).set(intAtt);
		// 定义脸参数
		ufoFace = new ModelInstance(model, "rotate");
		// The face uses standard alpha blending, so the alpha set in render fades it over whatever
		// is behind it.
		faceSprite = new AnimatedModel(ufoFace, "ufo_face");
		BlendingAttribute blendAtt1 = new BlendingAttribute(GL20.GL_SRC_ALPHA,
				GL20.GL_ONE_MINUS_SRC_ALPHA);
		ufoFace.materials.get(0).set(blendAtt1);

		modelBatch = new ModelBatch();
	}

	// 更新边界值
	private void updateBounds(float viewWidth, float viewHeight) {
		// Returns early when there is no body to measure or no mapper yet; onCreate and resize
		// call it again later.
		if (ufoBody == null) {
			return;
		}

		if (mapper == null) {
			return;
		}

		float[] edges = new float[2];
		mapper.computeScreenBounds(viewWidth, viewHeight, edges);
		float edgeX = edges[0];
		float edgeY = edges[1];

		ufoBody.calculateBoundingBox(localBounds);
		worldBounds.set(localBounds);
		// 飞碟(车身)尺寸
		float halfX = localBounds.getDimensions(scratchVector).x / 2.0f;
		float halfY = localBounds.getDimensions(scratchVector).y / 2.0f;
		// Shrinks the visible half-extents by half the body size so the whole body stays on
		// screen: with edgeX 5 and a body 2 wide, x ranges from -4 to 4.
		minX = -edgeX + halfX;
		maxY = edgeY - halfY;
		maxX = edgeX - halfX;
		minY = -edgeY + halfY;
	}

	@Override
	public void resize(int panelWidth, int panelHeight) {
		updateViewport(panelWidth, panelHeight);
	}

	/**
	 * Each frame moves and animates the UFO, draws the body and then the face in separate batches,
	 * and then draws any pending trail points.
	 */
	@Override
	public void render(float xOffset, float yOffset, float elapsedTime) {
		super.beginFrame();

		
		if(ufoBody != null){
			moveUfo();
			// Colour and alpha are reapplied every frame before the sprite updates.
			faceSprite.setColor(0, 0, 1, alpha);
			faceSprite.update(elapsedTime);
			bodySprite.update(elapsedTime);
			modelBatch.begin(camera);
			modelBatch.render(ufoBody);
			modelBatch.end();

			modelBatch.begin(camera);
			modelBatch.render(ufoFace);
			modelBatch.end();
		}

		// Every queued point is drawn and removed, so trailPoints is empty after each frame in
		// which the trail is drawn.
		if (particleEffect != null && trailing && showTrajectory) {

			Iterator<Vector3> it = trailPoints.iterator();

			int count = trailPoints.size();

			// Splits one frame's time across the points. For example, a delta of 0.016 with 8
			// points advances the effect 0.002 at each point, spreading emission along the path.
			// With no points the loop body never runs.
			float interval = elapsedTime / count;

			while (it.hasNext()) {

				Vector3 point = it.next();

				particleEffect.setPosition(point.x, point.y, point.z);

				particleEffect.draw(particleBatch, camera, interval);
				it.remove();
				pointPool.free(point);
			}
		}

	}

	/**
	 * Skipped entirely while dragging, because touchDragged then sets the position directly.
	 */
	private void moveUfo() {

		if (!dragging) {
			bodySprite.setPosition(position);
			faceSprite.setPosition(position);

			// 车身位置参数
			worldBounds.set(localBounds).mul(ufoBody.transform);
			// Recomputes worldBounds from the current transform, which touchDown uses for
			// hit-testing and getPosition exposes through center.
			Vector3 leftBottom = worldBounds.min;
			Vector3 rightTop = worldBounds.max;
			center.set(worldBounds.getCenter(center).x, worldBounds.getCenter(center).y,
					0.0f);
			if (mesh != null) {
				mesh.setVertices(new float[] { leftBottom.x, rightTop.y, 0,
						faceColor, 0, 0, leftBottom.x, leftBottom.y, 0,
						faceColor, 0, 1, rightTop.x, leftBottom.y, 0,
						faceColor, 1, 1, rightTop.x, rightTop.y, 0, faceColor,
						1, 0, });
			}

			float speed = velocity.len();
			// Above speed 0.354, speed decays by 2% per frame; at or below it, the UFO keeps
			// drifting at a constant speed and any trail stops.
			if (speed > 0.354f) {
				velocity.scl(0.98f); // slow down
				// The trail starts only when speed exceeds 6 and the setting allows it, beginning
				// from the current position.
				if (speed > 6.0f && !trailing && showTrajectory) {
					trailing = true;
					particleEffect.resetPosition(position.x, position.y,
							position.z);
					particleEffect.start();
					lastTrailPoint.set(position);
				}
			} else if (trailing) {
				trailing = false;
				particleEffect.stop();
			}

			if (trailing) {
				// Number of points used to fill the gap since the last frame, kept between 2 and
				// 10: speed 7.3 gives 7 points lerped at 1/7, 2/7, …, 1, plus one at the current
				// position.
				int steps = Math.max(Math.min((int) speed, 10), 2);
				float interval = 1.0f / steps;
				Vector3 point = pointPool.obtain();
				trailPoints.add(point.set(position));
				// fill the gap since the last frame with interpolated points
				for (int i = 1; i <= steps; i++) {
					point = pointPool.obtain();
					point.set(lastTrailPoint).lerp(position, i * interval);
					trailPoints.add(point);
				}

				lastTrailPoint.set(position);
			}

			// Velocity is applied after the bounds update, so the drawn position lags the physics
			// by one frame.
			position.add(velocity);
			// At each edge the position is clamped and velocity is reflected as v − 2(v·n)n. For
			// example, (0.5, 0.2) hitting maxX with n = (−1, 0, 0) gives dot −0.5 and becomes
			// (−0.5, 0.2).
			if (position.x >= maxX) {
				position.x = maxX;
				scratchVector.set(-1, 0, 0);
				float dot = velocity.dot(scratchVector);
				velocity.sub(scratchVector.scl(dot * 2));
			} else if (position.x <= minX) {
				position.x = minX;
				scratchVector.set(1, 0, 0);
				float dot = velocity.dot(scratchVector);
				velocity.sub(scratchVector.scl(dot * 2));
			}

			if (position.y >= maxY) {
				position.y = maxY;
				scratchVector.set(0, -1, 0);
				float dot = velocity.dot(scratchVector);
				velocity.sub(scratchVector.scl(dot * 2));
			} else if (position.y <= minY) {
				position.y = minY;
				scratchVector.set(0, 1, 0);
				float dot = velocity.dot(scratchVector);
				velocity.sub(scratchVector.scl(dot * 2));
			}
		}
	}

	/**
	 * A press counts as a grab only if the pick ray hits the body's last computed world bounds;
	 * the return value reports whether the touch was taken.
	 */
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {

		Ray ray = camera.getPickRay(screenX, screenY);
		// While dragging is true, moveUfo stops integrating velocity.
		dragging = Intersector.intersectRayBoundsFast(ray, worldBounds);
		Gdx.app.log("FlowUFO", "touchDown dragging=" + dragging);
		if (dragging) {
			// If the finger is lifted without moving, the UFO keeps its current velocity.
			dragVelocity.set(velocity);
			// The first drag step is measured from the press.
			Vector3 touchPoint = new Vector3(screenX, screenY, 0);
			camera.unproject(touchPoint);
			// Seeds lastTouchX/lastTouchY in the same plane projection touchDragged uses, so the
			// first drag delta is measured from the press.
			Vector3 vector = projectOntoPlane(camera, touchPoint.x, touchPoint.y, camera.near, 0);
			lastTouchX = vector.x;
			lastTouchY = vector.y;
			// Grabbing the UFO stops any trail that is running.
			if (trailing) {
				trailing = false;
				particleEffect.stop();
			}
		}

		return dragging;
	}

	/**
	 * Moves the UFO to the touch point each move event and records the step as the candidate fling
	 * velocity.
	 */
	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		boolean ret = false;

		if (dragging) {
			Vector3 touchPoint = new Vector3(screenX, screenY, 0);
			// 获取该touch事件在falcon坐标系下的二维坐标
			camera.unproject(touchPoint);
			Vector3 vector = projectOntoPlane(camera, touchPoint.x, touchPoint.y,
					camera.near, 0);
			// Clamped to the same bounds as free movement, so a drag cannot push the body past the
			// screen edges.
			if (vector.x > maxX) {
				vector.x = maxX;
			} else if (vector.x < minX) {
				vector.x = minX;
			}
			if (vector.y > maxY) {
				vector.y = maxY;
			} else if (vector.y < minY) {
				vector.y = minY;
			}

			position.set(vector);
			bodySprite.setPosition(position);
			faceSprite.setPosition(position);

			worldBounds.set(localBounds).mul(ufoBody.transform);
			center.set(worldBounds.getCenter(center).x, worldBounds.getCenter(center).y,
					0.0f);
            // Drag velocity is the movement since the previous drag event or the press. Under 0.5
            // world units it is zeroed, so a slow release leaves the UFO at rest.
            float dx = Math.abs(vector.x - lastTouchX);
            float dy = Math.abs(vector.y - lastTouchY);
			float speed2 = (float) Math.sqrt(dx * dx + dy * dy);
			if (speed2 < 0.5f) {
				dragVelocity.set(0, 0, 0);
			} else {
				dragVelocity.set(vector.x - lastTouchX, vector.y - lastTouchY,
						0);
			}

			lastTouchX = vector.x;
			lastTouchY = vector.y;
			ret = true;
		}

		return ret;
	}

	/**
	 * Ends a drag: the last drag step becomes the free-flight velocity per frame, so a step over 6
	 * units starts the trail on the next frame.
	 */
	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		boolean ret = false;
		if (dragging) {
			velocity.set(dragVelocity);
			// A new wobble pair starts only if the body is not already animating. Body and face
			// get identical 1.5-second tweens driven by the shared interpolator.
			if (!bodySprite.isAnimating()) {
				TweenAnimation translate = new TweenAnimation(0, 60, 0, 1, 0);
				translate.setInterpolator(bounceInterpolator);
				translate.setDuration(1500);
				bodySprite.startAnimation(translate);
				TweenAnimation scale = new TweenAnimation(0, 60, 0, 1, 0);
				scale.setInterpolator(bounceInterpolator);
				scale.setDuration(1500);
				faceSprite.startAnimation(scale);
			}
			dragging = false;
			ret = true;
		}

		return ret;
	}

	@Override
	public void dispose() {
		// particleBatch wraps particleRenderer, so it is released first. Base cleanup runs last.
		if (modelBatch != null) {
			modelBatch.dispose();
			modelBatch = null;
		}

		if (particleBatch != null) {
			particleBatch.release();
			particleBatch = null;
		}

		if (particleRenderer != null) {
			particleRenderer.dispose();
			particleRenderer = null;
		}

		if (shader != null) {
			shader.dispose();
			shader = null;
		}
		if (texture != null) {
			texture.dispose();
			texture = null;
		}

		if (mesh != null) {
			mesh.dispose();
			mesh = null;
		}
		if (particleEffect != null) {
			particleEffect.dispose();
			particleEffect = null;
		}

		super.dispose();
	}

	/**
	 * Returns the live center instance, which moveUfo and touchDragged update in place.
	 */
	@Override
	public Vector3 getPosition() {

		return center;
	}

	/**
	 * Only x and y are taken; z is forced to 0 to keep motion in the screen plane.
	 */
	@Override
	public void setVelocity(Vector3 velocity1) {
		velocity.set(velocity1.x, velocity1.y, 0);
	}
}
