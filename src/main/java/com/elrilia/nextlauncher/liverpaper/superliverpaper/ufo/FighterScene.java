/*
 * Animates a robot model with six pulsing flame nodes that drifts across the screen, bounces off
 * edges derived from the camera's visible area and the robot's bounding box, and fires a missile
 * at a registered target when the user drags and releases it. Construction picks a portrait or
 * landscape camera strategy and queues the assets; onCreate builds the model instances, recomputes
 * the bounds and creates the MissileLauncher. Each render advances the drift unless a drag is
 * active, steps the flame tweens, then draws the robot, the flames with depth writes off, and the
 * launcher. The touch handlers share dragging, position, velocity, savedVelocity and worldBounds:
 * touchDown hit-tests, touchDragged moves the robot and records the last step, and touchUp turns
 * that step into velocity and launches. A side-wall hit plays a turn tween from robotAngle towards
 * plus or minus 60 degrees about the y axis, and onAnimationEnd stores the angle reached.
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
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedNode;
import com.evrotia.livewallpaper.tween.TweenAnimation;
import com.evrotia.livewallpaper.tween.TweenBase;
import com.evrotia.livewallpaper.tween.TweenListener;
import com.evrotia.livewallpaper.tween.TweenPulse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FighterScene extends BaseScene implements TweenListener {

	/**
	 * Also acts as the built flag: updateBounds and render skip their work while it is null, that
	 * is, before onCreate.
	 */
	private ModelInstance robotInstance;
	private AnimatedModel robotAnim;
	private ModelInstance missileInstance;
	private AnimatedModel missileAnim;

	private AnimatedModel fireAnim;
	private AnimatedNode fireNode1;
	private AnimatedNode fireNode2;
	private AnimatedNode fireNode3;
	private AnimatedNode fireNode4;
	private AnimatedNode fireNode5;
	private AnimatedNode fireNode6;
	private Texture fireTexture;

	private PerspectiveCamera camera;
	private ModelBatch modelBatch;

	/**
	 * Chosen by orientation in applyScreenSize; it creates or updates the camera and turns the
	 * screen size into the half extents used by updateBounds.
	 */
	private AssetLoader cameraStrategy;

	/**
	 * Limits for the robot's centre: the visible half extent shrunk by half the robot's local
	 * bounding box.
	 */
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;
	private ShaderProgram shader;
	private Texture overlayTexture;
	private Mesh boundsMesh;
	private float tint = Color.toFloatBits(255, 0, 0, 255);
	/**
	 * Set by a touchDown that hits the robot and cleared in touchUp; while it is set, updateMotion
	 * does nothing and the touch handlers own position.
	 */
	private boolean dragging = false;
	/**
	 * localBounds is computed from the robot's nodes; worldBounds is that box moved by the robot
	 * transform and is what touchDown hit-tests.
	 */
	private BoundingBox localBounds = new BoundingBox();
	private BoundingBox worldBounds = new BoundingBox();
	private float lastTouchX;
	private float lastTouchY;
	/**
	 * Last drag step, copied into velocity on touchUp so that a release acts as a fling.
	 */
	private Vector3 savedVelocity = new Vector3();

	private Vector3 position = new Vector3();
	/**
	 * Displacement added once per render call, so the speed on screen follows the frame rate.
	 */
	private Vector3 velocity = new Vector3(-0.28f, -0.32f, 0f);
	/**
	 * Static, so it is shared by every instance; it holds the wall normal during a reflection.
	 */
	private static Vector3 scratch = new Vector3();

	private MissileLauncher launcher;
	private List<Positionable> targets = new ArrayList<Positionable>();
	/**
	 * Yaw in degrees about y; it changes only in onAnimationEnd, after a turn tween finishes.
	 */
	private float robotAngle = -60f;
	/**
	 * Launch segment in robot-local space, transformed by the robot transform at launch time.
	 */
	private Vector3 launchStart = new Vector3(-16.8f, -6.2f, 11.4f);
	private Vector3 launchEnd = new Vector3(-16.8f, -6.2f, 150f);
	private Vector3 target = new Vector3();
	private Vector3 tempVector = new Vector3();
	private Context context;

	public FighterScene(Context context, boolean isPreviewScene) {
		super(isPreviewScene);
		this.context = context;
		// Runs before onCreate so the camera exists; updateBounds returns early here because
		// robotInstance is still null.
		applyScreenSize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		loadAssets();
	}

	public void addTarget(Positionable positionable) {
		targets.add(positionable);
	}

	public void removeTarget(Positionable positionable) {
		targets.remove(positionable);
	}

	/**
	 * Also clears the launcher's target so that it keeps no reference to a removed target.
	 */
	public void clearTargets() {
		targets.clear();
		if (launcher != null) {
			launcher.setTarget(null);
		}
	}

	public void resetLauncher() {
		if (launcher != null) {
			launcher.reset();
		}
	}

	/**
	 * Orientation is re-evaluated on each call, so a rotation swaps the strategy; the camera
	 * object is created once and afterwards only updated, keeping the same instance that was
	 * passed to MissileLauncher.
	 */
	private void applyScreenSize(int width, int height) {
		if (width < height) {
			cameraStrategy = new PortraitCamera();
		} else {
			cameraStrategy = new LandscapeCamera();
		}
		if (camera == null) {
			camera = cameraStrategy.createCamera();
		} else {
			cameraStrategy.updateCamera(camera, width, height);
		}
		updateBounds(width, height);
	}

	/**
	 * Only queues loads; createModels reads the results back with get when onCreate runs.
	 */
	private void loadAssets() {
		// 机器侠
		assetLoader.load("fighter/robot.g3dj", Model.class);
		assetLoader.load("fighter/missile.g3db", Model.class);
		assetLoader.load("fighter/missile.png", Texture.class);
	}

	@Override
	protected void onCreate() {
		createModels();
		updateBounds(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		launcher = new MissileLauncher(context, missileAnim, camera);
	}

	private void createModels() {
		Model model = assetLoader.get("fighter/robot.g3dj", Model.class);
		robotInstance = new ModelInstance(model, "robot");
		// Face culling is off so both sides are drawn, and blending ONE, ZERO writes the source
		// colour unchanged.
		IntAttribute attribute = IntAttribute.createCullFace(GL20.GL_NONE);
		robotInstance.materials.get(0).set(attribute);
		robotInstance.materials.get(0).set(new BlendingAttribute(
				GL20.GL_ONE, GL20.GL_ZERO));
		robotAnim = new AnimatedModel(robotInstance, "robot");
		robotAnim.setRotation(0.0f, 1.0f, 0.0f, robotAngle);

		// fire
		ModelInstance fireInstance = new ModelInstance(model, "fire1", "fire2", "fire3",
				"fire4", "fire5", "fire6");
		// ONE, ONE_MINUS_SRC_COLOR gives src + dst * (1 - src), so the flames brighten whatever
		// lies behind them.
		BlendingAttribute attribute2 = new BlendingAttribute(GL20.GL_ONE,
				GL20.GL_ONE_MINUS_SRC_COLOR);
		fireInstance.materials.get(0).set(attribute2);
		IntAttribute attribute1 = IntAttribute.createCullFace(GL20.GL_NONE);
		fireInstance.materials.get(0).set(attribute1);
		// Loaded outside assetLoader, so dispose releases it explicitly.
		fireTexture = TextureLoader.load("fighter/fire1.png");
		fireInstance.materials.get(0).set(
				TextureAttribute.createDiffuse(fireTexture));
		fireAnim = new AnimatedModel(fireInstance, "fire");
		setupFireNodes(fireInstance);
		// The flames get the same rotation and position as the robot everywhere, so they stay
		// attached when it turns or moves.
		fireAnim.setRotation(0.0f, 1.0f, 0.0f, robotAngle);
		// 导弹
		Model missile = assetLoader.get("fighter/missile.g3db", Model.class);
		missileInstance = new ModelInstance(missile);
		TextureAttribute textureAttribute = TextureAttribute
				.createDiffuse(assetLoader.get("fighter/missile.png",
						Texture.class));
		missileInstance.materials.get(0).set(textureAttribute);
		missileInstance.materials.get(0).set(new BlendingAttribute(
				GL20.GL_ONE, GL20.GL_ZERO));
		missileAnim = new AnimatedModel(missileInstance, "missile");

		modelBatch = new ModelBatch();
	}

	/**
	 * Each flame node gets an endless pulse (repeat count -1, duration 100); the first six
	 * arguments are the same for every node and only the last three differ.
	 */
	private void setupFireNodes(ModelInstance instance) {
		Node fireNode = instance.getNode("fire1");
		fireNode1 = new AnimatedNode(fireNode);
		TweenPulse pulse = new TweenPulse(1.2F, 1.5F, 1.2F, 1.5F, 1.2F, 1.5F,
				-5.8F, 10F, -25.7F);
		pulse.setDuration(100);
		pulse.setYoyo(true);
		pulse.setRepeatCount(-1);
		pulse.setEasing(2);
		fireNode1.addTween(pulse);

		fireNode = instance.getNode("fire2");
		fireNode2 = new AnimatedNode(fireNode);
		pulse = new TweenPulse(1.2F, 1.5F, 1.2F, 1.5F, 1.2F, 1.5F, 6F, 10F,
				-25.7F);
		pulse.setDuration(100);
		pulse.setRepeatCount(-1);
		pulse.setEasing(2);
		fireNode2.addTween(pulse);

		fireNode = instance.getNode("fire3");
		fireNode3 = new AnimatedNode(fireNode);
		pulse = new TweenPulse(1.2F, 1.5F, 1.2F, 1.5F, 1.2F, 1.5F, -5.8F, 0F,
				-17.5F);
		pulse.setDuration(100);
		pulse.setRepeatCount(-1);
		pulse.setEasing(2);
		fireNode3.addTween(pulse);

		fireNode = instance.getNode("fire4");
		fireNode4 = new AnimatedNode(fireNode);
		pulse = new TweenPulse(1.2F, 1.5F, 1.2F, 1.5F, 1.2F, 1.5F, 6F, 0F,
				-17.5F);
		pulse.setDuration(100);
		pulse.setRepeatCount(-1);
		pulse.setEasing(2);
		fireNode4.addTween(pulse);

		fireNode = instance.getNode("fire5");
		fireNode5 = new AnimatedNode(fireNode);
		pulse = new TweenPulse(1.2F, 1.5F, 1.2F, 1.5F, 1.2F, 1.5F, -16.9F,
				-6.4F, -14.7F);
		pulse.setDuration(100);
		pulse.setRepeatCount(-1);
		pulse.setEasing(2);
		fireNode5.addTween(pulse);

		fireNode = instance.getNode("fire6");
		fireNode6 = new AnimatedNode(fireNode);
		pulse = new TweenPulse(1.2F, 1.5F, 1.2F, 1.5F, 1.2F, 1.5F, 16.7F,
				-6.4F, -14.7F);
		pulse.setDuration(100);
		pulse.setRepeatCount(-1);
		pulse.setEasing(2);
		fireNode6.addTween(pulse);

	}

	/**
	 * Example: if computeScreenBounds yields 10 by 6 and the robot box is 4 by 2, x is kept in
	 * [-8, 8] and y in [-5, 5].
	 */
	private void updateBounds(float width, float height) {
		// The constructor reaches here before the models exist and returns early. onCreate
		// recomputes the bounds after createModels.
		if (robotInstance == null || cameraStrategy == null) {
			return;
		}
		// 计算宽高，缩放后的
		float[] widthAndHeight = new float[2];
		cameraStrategy.computeScreenBounds(width, height, widthAndHeight);
		float cameraWidth = widthAndHeight[0];
		float cameraHeight = widthAndHeight[1];

		calculateBounds(localBounds, robotInstance.nodes);
		worldBounds.set(localBounds);

		// getDimensions overwrites tempVector, so each call reads a fresh value.
		float halfWidth = localBounds.getDimensions(tempVector).x / 2;
		float halfHeight = localBounds.getDimensions(tempVector).y / 2;
		minX = -cameraWidth + halfWidth;
		maxY = cameraHeight - halfHeight;
		maxX = cameraWidth - halfWidth;
		minY = -cameraHeight + halfHeight;
	}

	@Override
	public void resize(int width, int height) {
		applyScreenSize(width, height);
	}

	@Override
	public void render(float offset, float offsetStep, float elapsedTime) {
		super.beginFrame();
		// Nothing is drawn for the robot until onCreate has built the models.
		if (robotInstance != null) {
			updateMotion();
			fireNode1.update(elapsedTime);
			fireNode2.update(elapsedTime);
			fireNode3.update(elapsedTime);
			fireNode4.update(elapsedTime);
			fireNode5.update(elapsedTime);
			fireNode6.update(elapsedTime);
			robotAnim.render(modelBatch, camera, elapsedTime);
			// Flames do not write depth, so overlapping flame quads do not hide one another; depth
			// writes are restored before the launcher draws.
			Gdx.gl.glDepthMask(false);
			fireAnim.render(modelBatch, camera, elapsedTime);
			Gdx.gl.glDepthMask(true);
		}
		if (launcher != null) {
			launcher.render(modelBatch, camera, elapsedTime);
		}
	}

	private void updateMotion() {
		if (!dragging) {
			robotAnim.setPosition(position);
			fireAnim.setPosition(position);
			// The transform is set before this frame's move, so the bounds and the drawn robot
			// trail position by one step.
			worldBounds.set(localBounds).mul(robotInstance.transform);
			Vector3 min = worldBounds.min;
			Vector3 max = worldBounds.max;
			if (boundsMesh != null) {
				boundsMesh.setVertices(new float[] { min.x, max.y, 0, tint, 0,
						0, min.x, min.y, 0, tint, 0, 1, max.x, min.y, 0, tint,
						1, 1, max.x, max.y, 0, tint, 1, 0 });
			}
			// NOTE 最大的速度限制
			if (velocity.len() > 0.454f) {
				velocity.scl(0.98f);
			}
			position.add(velocity);

			// NOTE 两边的碰撞检测
			if (position.x >= maxX) {
				position.x = maxX;
				scratch.set(-1, 0, 0);
				float dot = scratch.dot(velocity);
				velocity.sub(scratch.scl(2 * dot));
				// 回头
				robotAnim.stopAll();
				TweenAnimation tween = new TweenAnimation(robotAngle, -60.0f,
						0.0F, 1.0F, 0.0F);
				tween.setDuration(1000);
				tween.setListener(this);
				robotAnim.play(tween, false);
				fireAnim.stopAll();
				TweenAnimation fireTween = new TweenAnimation(robotAngle, -60f,
						0.0F, 1.0F, 0.0F);
				fireTween.setDuration(1000);
				fireAnim.play(fireTween, false);
			} else if (position.x <= minX) {
				position.x = minX;
				scratch.set(1, 0, 0);
				float dot = scratch.dot(velocity);
				velocity.sub(scratch.scl(2 * dot));
				robotAnim.stopAll();
				TweenAnimation tween = new TweenAnimation(robotAngle, 60.0f,
						0.0F, 1.0F, 0.0F);
				tween.setDuration(1000);
				tween.setListener(this);
				robotAnim.play(tween, false);
				fireAnim.stopAll();
				TweenAnimation fireTween = new TweenAnimation(robotAngle, 60f,
						0.0F, 1.0F, 0.0F);
				fireTween.setDuration(1000);
				fireAnim.play(fireTween, false);
			}

			// NOTE 顶部和底部的碰撞检测
			if (position.y >= maxY) {
				position.y = maxY;
				scratch.set(0, -1, 0);
				float dot = scratch.dot(velocity);
				velocity.sub(scratch.scl(2 * dot));
			} else if (position.y <= minY) {
				position.y = minY;
				scratch.set(0, 1, 0);
				float dot = scratch.dot(velocity);
				velocity.sub(scratch.scl(2 * dot));
			}
		}
	}

	@Override
	public void onStart(TweenBase tween) {

	}

	@Override
	public void onAnimationEnd(TweenBase tween) {
		if (tween instanceof TweenAnimation) {
			// The finished turn's value becomes the resting angle, so the next turn starts from
			// it; both models are set so that they match.
			robotAngle = ((TweenAnimation) tween).getValue();
			robotAnim.setRotation(0.0F, 1.0F, 0.0F, robotAngle);
			fireAnim.setRotation(0.0F, 1.0F, 0.0F, robotAngle);
		}
	}

	@Override
	public void onStop(TweenBase tween) {

	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// The pick ray is tested against worldBounds; a miss returns false, so the event is
		// reported as unhandled.
		dragging = Intersector.intersectRayBoundsFast(camera.getPickRay(x, y),
				worldBounds);
		if (dragging) {
			// Seeded with the current velocity, so a tap without any drag resumes the earlier
			// motion.
			savedVelocity.set(velocity);
			Vector3 vec = new Vector3(x, y, 0);
			camera.unproject(vec);
			Vector3 nearMap = projectOntoPlane(camera, vec.x, vec.y, camera.near, 0);
			lastTouchX = nearMap.x;
			lastTouchY = nearMap.y;
		}
		return dragging;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		if (dragging) {
			Vector3 vec = new Vector3(x, y, 0);
			camera.unproject(vec);
			Vector3 nearMap = projectOntoPlane(camera, vec.x, vec.y, camera.near, 0);

			// 边界判断
			if (nearMap.x > maxX) {
				nearMap.x = maxX;
			} else if (nearMap.x < minX) {
				nearMap.x = minX;
			}

			if (nearMap.y > maxY) {
				nearMap.y = maxY;
			} else if (nearMap.y < minY) {
				nearMap.y = minY;
			}
			position.set(nearMap);
			// 动画更新
			robotAnim.setPosition(position);
			fireAnim.setPosition(position);
			worldBounds.set(localBounds).mul(robotInstance.transform);
			// 为检测flings的速度更新
			float dX = Math.abs(nearMap.x - lastTouchX);
			float dY = Math.abs(nearMap.y - lastTouchY);
			float dTotal = (float) Math.sqrt(dX * dX + dY * dY);
			if (dTotal < 0.5F) {
				savedVelocity.set(0.0F, 0.0F, 0.0F);
			} else {
				savedVelocity.set(
						nearMap.x - lastTouchX, nearMap.y - lastTouchY, 0);
			}
			lastTouchX = nearMap.x;
			lastTouchY = nearMap.y;
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (dragging) {
			velocity.set(savedVelocity);
			// A launch needs both a launcher and at least one target.
			if (launcher != null && targets.size() > 0) {
				launchMissiles();
			}
			dragging = false;
			return true;
		}
		return false;
	}

	private void launchMissiles() {
		Vector3 start = new Vector3(launchStart);
		Vector3 end = new Vector3(launchEnd);
		// The robot transform moves the launch points to the robot's current place and heading.
		start.mul(robotAnim.getTransform());
		end.mul(robotAnim.getTransform());
		// 选取离发射点最远的目标
		float maxDistance = -1;
		for (Iterator<Positionable> i = targets.iterator(); i.hasNext();) {
			Positionable positionable = i.next();
			Vector3 curTar = positionable.getPosition();
			float distance = tempVector.set(curTar).sub(start).len();
			if (distance > maxDistance) {
				// target is set to the vector returned by getPosition itself, not to a copy.
				target = curTar;
				launcher.setTarget(positionable);
				maxDistance = distance;
			}
		}
		launcher.launch(start, end, target);
	}

	@Override
	public void dispose() {
		if (modelBatch != null) {
			modelBatch.dispose();
			modelBatch = null;
		}
		if (shader != null) {
			shader.dispose();
			shader = null;
		}
		if (overlayTexture != null) {
			overlayTexture.dispose();
			overlayTexture = null;
		}
		if (fireTexture != null) {
			fireTexture.dispose();
			fireTexture = null;
		}
		if (boundsMesh != null) {
			boundsMesh.dispose();
			boundsMesh = null;
		}
		// Runs before the launcher is disposed, so the launcher's target is cleared while the
		// launcher is still alive.
		clearTargets();
		if (launcher != null) {
			launcher.dispose();
			launcher = null;
		}
		super.dispose();
	}
}
