/*
 * Renders a spinning cube that drifts across the screen, bounces off its edges and can be grabbed
 * and thrown by touch. The constructor reads settings, sets up the camera and queues assets;
 * onCreate builds the cube, light and impact models; render then draws each frame and calls
 * updateMotion. position, velocity, worldBounds and the bounds fields are shared by render and the
 * touch handlers. touchDown starts a drag when the pick ray hits worldBounds, touchDragged moves
 * the cube directly, and touchUp turns the last drag step into velocity and starts the face and
 * light tweens.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.ufo;

import android.content.Context;
import android.os.Build;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.Model;
import com.badlogic.gdx.graphics.g3d.ModelBatch;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.BlendingAttribute;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.DefaultRenderableSorter;
import com.badlogic.gdx.graphics.g3d.utils.DefaultShaderProvider;
import com.badlogic.gdx.graphics.g3d.utils.DefaultTextureBinder;
import com.badlogic.gdx.graphics.g3d.utils.MeshPartBuilder;
import com.badlogic.gdx.graphics.g3d.utils.ModelBuilder;
import com.badlogic.gdx.graphics.g3d.utils.RenderContext;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.BoundingBox;
import com.badlogic.gdx.utils.Pool;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedNode;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.EffectBatch;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.EffectRenderer;
import com.elrilia.nextlauncher.liverpaper.effect.g3d.particles.ParticleEffect;
import com.evrotia.livewallpaper.setting.SharedSettings;
import com.evrotia.livewallpaper.tween.Tween;
import com.evrotia.livewallpaper.tween.TweenBase;
import com.evrotia.livewallpaper.tween.TweenListener;
import com.evrotia.livewallpaper.tween.TweenSequence;
import com.evrotia.livewallpaper.tween.TweenTransform;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CubeScene extends BaseScene implements Positionable, TweenListener {
	/**
	 * Scratch wall normal shared by all instances; updateMotion sets it before each use because
	 * scl changes it in place.
	 */
	private static Vector3 normal = new Vector3();

	private PerspectiveCamera camera;
	private AssetLoader viewport;
	private ModelInstance cubeInstance;
	private ModelInstance midInstance;
	private ModelInstance lightInstance;
	private ModelBatch batch;
	private AnimatedNode faceLeft;
	private AnimatedNode faceRight;
	private AnimatedNode faceTop;
	private AnimatedNode faceBottom;
	private AnimatedNode faceFront;
	private AnimatedNode faceBack;
	private AnimatedModel lightAnimator;

	/**
	 * Left-face tween that is currently running, set in onStart; updateMotion widens the bounds by
	 * its offset.
	 */
	private TweenTransform currentTween;

	/**
	 * Screen edges from computeScreenBounds; the cube moves between -cameraX and cameraX, and
	 * between -cameraY and cameraY.
	 */
	private float cameraX;
	private float cameraY;

	/**
	 * Limits for the cube's translation: the screen edges pulled in by half the cube's size, so
	 * the whole cube stays visible. Example: cameraX 100 and a cube 40 wide give left -80 and
	 * right 80.
	 */
	private float boundsLeft;
	private float boundsTop;
	private float boundsRight;
	private float boundsBottom;

	/**
	 * localBounds is the untransformed cube box; worldBounds is that box moved by the cube
	 * transform, and touchDown picks against it.
	 */
	private BoundingBox localBounds = new BoundingBox();
	private BoundingBox worldBounds = new BoundingBox();
	private boolean dragging = false;

	private Vector3 position = new Vector3();
	/**
	 * Per-frame step added to position, not scaled by frame time; it starts as a slow diagonal
	 * drift.
	 */
	private Vector3 velocity = new Vector3(0.3f, 0.3f, 0f);

	/**
	 * Last drag step, which becomes velocity on release; lastX and lastY hold the previous drag
	 * point in world units.
	 */
	private Vector3 dragDelta = new Vector3();
	private float lastX;
	private float lastY;

	private ShaderProgram shader;
	private Texture texture;
	private Mesh mesh;
	private float colorBits = Color.toFloatBits(255, 0, 0, 50);
	private ShapeRenderer shapeRenderer;

	private EffectRenderer effectRenderer;
	private EffectBatch effectBatch;
	/**
	 * Impacts that are currently playing, at most 15; each one returns to impactPool once its
	 * particles finish.
	 */
	private List<ImpactHolder> impacts = new ArrayList<ImpactHolder>();
	private Pool<ImpactHolder> impactPool = new ImpactPool(this);
	/**
	 * impact effect
	 */
	ParticleEffect impactEmitter;
	/**
	 * impactEmitter and impactModel are the templates ImpactPool builds each new holder from, so
	 * onCreate must create them before the first impact.
	 */
	ModelInstance impactModel;
	/**
	 * Half of the template emitter's duration; it sets the rise and fade lengths of each impact
	 * decal.
	 */
	private float impactDuration;
	private boolean bounceEnabled;

	/**
	 * Center of worldBounds with z forced to 0, returned by getPosition.
	 */
	private Vector3 center = new Vector3();

	private Context context;

	public CubeScene(Context context, boolean hasLiveBackground) {
		super(hasLiveBackground);
		this.context = context;
		// updateBounds inside updateCamera does nothing yet because cubeInstance is still null;
		// onCreate repeats it once the cube exists.
		loadSettings();
		updateCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		preloadAssets();
	}

	@Override
	public Vector3 getPosition() {
		// Returns the field itself, so callers see it change as the cube moves.
		return center;
	}

	public void loadSettings() {
		// When the bounce setting is false, no impacts spawn and render skips them; it defaults to
		// true.
		SharedSettings settings = new SharedSettings(context, "foreground_setting");
		bounceEnabled = settings.getBoolean("show_energy_box_bounce_effect", true);
	}

	private void updateCamera(int width, int height) {
		// Sizes taller than they are wide use the portrait settings; square or wider sizes use
		// landscape.
		if (width < height) {
			viewport = new PortraitCamera();
		} else {
			viewport = new LandscapeCamera();
		}
		// The camera is created once and afterwards only updated, so the EffectRenderer built with
		// it keeps the same object across resizes.
		if (camera == null) {
			camera = viewport.createCamera();
		} else {
			viewport.updateCamera(camera, width, height);
		}
		updateBounds(width, height);
	}

	private void preloadAssets() {
		// These are only queued here; onCreate and createImpactEffect fetch them with
		// assetLoader.get, so they must be loaded by then.
		assetLoader.load("frame_cube/cube.g3dj", Model.class);
		assetLoader.load("frame_cube/light.g3db", Model.class);
		assetLoader.load("frame_cube/light.png", Texture.class);

		assetLoader.load("particle/impact_light.png", Texture.class);
	}

	private void createImpactEffect() {

		// Template impact effect: one-shot, capped at 20 particles, with a wider x-scale range.
		impactEmitter = new ParticleEffect();
		impactEmitter.load(Gdx.files.internal("particle/impact_fire.p"), Gdx.files.internal("particle"),
				false);
		impactEmitter.getEmitter(0).getXScale().setHigh(5f, 15f);
		impactEmitter.getEmitter(0).setMaxParticleCount(20);
		impactEmitter.setContinuous(false);

		impactEmitter.start();
		// impactDuration is half the first emitter's duration and is the time unit for the decal
		// fade in spawnImpact.
		impactDuration = impactEmitter.getEmitter(0).duration / 2f;

		effectRenderer = new EffectRenderer(camera);
		effectBatch = new EffectBatch(effectRenderer);

		// create decal for impact
		ModelBuilder modelBuilder = new ModelBuilder();
		// Builds a 40 by 20 quad in the xy plane facing +z; v runs from 1 on the bottom edge to 0
		// on the top, so the texture shows upright.
		modelBuilder.begin();
		MeshPartBuilder builder = modelBuilder.part("impact", GL20.GL_TRIANGLES,
				Usage.Position | Usage.Normal | Usage.TextureCoordinates, new Material());
		MeshPartBuilder.VertexInfo v1 = new MeshPartBuilder.VertexInfo();
		v1.setPos(-20, -10, 0);
		v1.setNor(0, 0, 1);
		v1.setUV(0, 1);

		MeshPartBuilder.VertexInfo v2 = new MeshPartBuilder.VertexInfo();
		v2.setPos(20, -10, 0);
		v2.setNor(0, 0, 1);
		v2.setUV(1, 1);

		MeshPartBuilder.VertexInfo v3 = new MeshPartBuilder.VertexInfo();
		v3.setPos(20, 10, 0);
		v3.setNor(0, 0, 1);
		v3.setUV(1, 0);

		MeshPartBuilder.VertexInfo v4 = new MeshPartBuilder.VertexInfo();
		v4.setPos(-20, 10, 0);
		v4.setNor(0, 0, 1);
		v4.setUV(0, 0);

		builder.rect(v1, v2, v3, v4);

		Model model = modelBuilder.end();
		impactModel = new ModelInstance(model);
		Material material = impactModel.materials.get(0);
		TextureAttribute attr = TextureAttribute.createDiffuse(assetLoader.get(
				"particle/impact_light.png", Texture.class));
		material.set(attr);
		// Additive blending, so the glow adds to whatever is behind it; useSaturateBlending picks
		// the source-factor variant.
		material.set(useSaturateBlending() ? new BlendingAttribute(GL20.GL_SRC_ALPHA_SATURATE, GL20.GL_ONE)
				: new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE));

	}

	@Override
	protected void onCreate() {
		// Order matters: updateBounds needs cubeInstance, and createImpactEffect needs the camera
		// made in the constructor.
		createCubeModel();
		updateBounds(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		createImpactEffect();

	}

	private void createCubeModel() {
		Model model = assetLoader.get("frame_cube/cube.g3dj", Model.class);
		// This instance holds only the six face nodes; mid gets its own instance so it can be
		// drawn in a separate batch pass.
		cubeInstance = new ModelInstance(model, "left", "right", "top", "bottom", "front", "back");

		// GL_ONE, GL_ZERO writes the faces opaque over whatever was drawn before.
		BlendingAttribute blending = new BlendingAttribute(GL20.GL_ONE, GL20.GL_ZERO);
		cubeInstance.materials.get(0).set(blending);

		midInstance = new ModelInstance(model, "mid");
		BlendingAttribute blending2 = new BlendingAttribute(GL20.GL_ONE, GL20.GL_ZERO);
		midInstance.materials.get(0).set(blending2);

		lightInstance = new ModelInstance(assetLoader.get("frame_cube/light.g3db", Model.class));
		TextureAttribute attr = TextureAttribute.createDiffuse(assetLoader.get(
				"frame_cube/light.png", Texture.class));
		lightInstance.materials.get(0).set(attr);

		// The light glow is additive, like the impact decal.
		BlendingAttribute blendTemp = useSaturateBlending() ? new BlendingAttribute(GL20.GL_SRC_ALPHA_SATURATE,
				GL20.GL_ONE) : new BlendingAttribute(GL20.GL_SRC_ALPHA, GL20.GL_ONE);

		lightInstance.materials.get(0).set(blendTemp);

		// Hidden until a throw ends in touchUp; onAnimationEnd hides it again.
		lightAnimator = new AnimatedModel(lightInstance, "light");
		lightAnimator.setVisible(false);

		// Before Ice Cream Sandwich, the batch gets a RenderContext whose texture binder is
		// round-robin with the given offset and count; later versions use the defaults.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			batch = new ModelBatch(new RenderContext(new DefaultTextureBinder(
					DefaultTextureBinder.ROUNDROBIN, 0, 1)), new DefaultShaderProvider(),
					new DefaultRenderableSorter());
		} else {
			batch = new ModelBatch();
		}

		// Each face node is wrapped so startCubeTweens can animate it on its own; getNode with
		// true also searches child nodes.
		Node nodeLeft = cubeInstance.getNode("left", true);
		faceLeft = new AnimatedNode(nodeLeft);

		Node nodeRight = cubeInstance.getNode("right", true);
		faceRight = new AnimatedNode(nodeRight);

		Node nodeTop = cubeInstance.getNode("top", true);
		faceTop = new AnimatedNode(nodeTop);

		Node nodeBottom = cubeInstance.getNode("bottom", true);
		faceBottom = new AnimatedNode(nodeBottom);

		Node nodeFront = cubeInstance.getNode("front", true);
		faceFront = new AnimatedNode(nodeFront);

		Node nodeBack = cubeInstance.getNode("back", true);
		faceBack = new AnimatedNode(nodeBack);
	}

	private void updateBounds(float width, float height) {
		// Does nothing until both the cube and the camera settings exist, so the constructor's
		// call is skipped and onCreate's call fills the bounds.
		if (cubeInstance != null && viewport != null) {
			float[] edges = new float[2];
			// edges receives the right and top screen edges in world units; the left and bottom
			// edges are their negatives.
			viewport.computeScreenBounds(width, height, edges);

			cameraX = edges[0];
			cameraY = edges[1];

			calculateBounds(localBounds, cubeInstance.nodes);
			worldBounds.set(localBounds);

			Vector3 min = worldBounds.min;
			Vector3 max = worldBounds.max;
			// The half sizes here come from the unrotated box; updateMotion recomputes them every
			// frame from the rotated box.
			float halfWidth = (max.x - min.x) / 2;
			float halfHeight = (max.y - min.y) / 2;
			boundsLeft = -cameraX + halfWidth;
			boundsTop = cameraY - halfHeight;
			boundsRight = cameraX - halfWidth;
			boundsBottom = -cameraY + halfHeight;

		}
	}

	@Override
	public void render(float xOffset, float yOffset, float delta) {
		super.beginFrame();

		if (cubeInstance != null) {
			// Small fixed rotations about x, y and z build up in the transform each frame, giving
			// a tumble whose speed depends on frame rate; updateMotion sets the translation
			// separately.
			cubeInstance.transform.rotate(1f, 0f, 0f, 0.25f);
			cubeInstance.transform.rotate(0f, 1f, 0f, 0.4f);
			cubeInstance.transform.rotate(0f, 0f, 1f, 0.5f);

			if (lightInstance != null && lightAnimator.isVisible()) {
				lightAnimator.update(delta);
				// Copies the cube transform so the light tumbles and moves with the cube.
				lightInstance.transform.set(cubeInstance.transform);
				// The light is drawn first with depth writes off, so its glow never hides the cube
				// drawn after it.
				Gdx.gl.glDepthMask(false);
				batch.begin(camera);
				batch.render(lightInstance);
				batch.end();
				Gdx.gl.glDepthMask(true);
			}

			// The mid part follows the cube transform and is drawn before the faces.
			midInstance.transform.set(cubeInstance.transform);

			batch.begin(camera);
			batch.render(midInstance);
			batch.end();

			batch.begin(camera);
			batch.render(cubeInstance);
			batch.end();

			// Face tweens advance after drawing, so this frame's changes show on the next frame.
			faceLeft.update(delta);
			faceRight.update(delta);
			faceTop.update(delta);
			faceBottom.update(delta);
			faceFront.update(delta);
			faceBack.update(delta);

			// Motion runs after drawing, so the cube is drawn where the previous frame left it.
			updateMotion();

		}

		// Impacts exist only after onCreate; when bouncing is off, they are neither drawn nor
		// freed.
		if (impactEmitter != null && bounceEnabled) {
			Iterator<ImpactHolder> iter = impacts.iterator();
			while (iter.hasNext()) {
				ImpactHolder holder = iter.next();
				// Finished effects leave through the iterator, so the list can change during the
				// loop, and go back to the pool for reuse.
				if (holder.emitter.isComplete()) {
					iter.remove();
					impactPool.free(holder);
				} else {
					holder.emitter.draw(effectBatch, camera, delta);
					holder.decal.render(batch, camera, delta);
				}
			}
		}
	}

	/**
	 * Moves the cube one step and bounces it off the screen edges, except while a drag controls
	 * the position. The translation is applied first, then the limits are recomputed from the
	 * rotated box, so they follow the cube's current orientation and any face tween.
	 */
	private void updateMotion() {
		if (!dragging) {
			cubeInstance.transform.setTranslation(position);

			float extent = 0f;
			// While a left-face tween runs, its offset is added to the box edge on the same side.
			// Example: offset 8 and max.x 10 give an extent of 18.
			if (currentTween != null) {
				float offset = currentTween.getCurrentOffset();
				if (offset < 0) {
					extent = offset + localBounds.min.x;
				} else {
					extent = offset + localBounds.max.x;
				}
			}

			if (extent != 0f) {
				// Extending by (e,e,e) and (-e,-e,-e) makes the box reach at least e on every axis
				// in both directions, so the moving faces count toward wall contact.
				worldBounds.set(localBounds).ext(extent, extent, extent)
						.ext(-extent, -extent, -extent);
			} else {
				worldBounds.set(localBounds);
			}
			// After the transform, the box is axis-aligned around the rotated cube, so its size
			// changes as the cube spins.
			worldBounds.mul(cubeInstance.transform);

			Vector3 min = worldBounds.min;
			Vector3 max = worldBounds.max;

			center.set(worldBounds.getCenter(center).x, worldBounds.getCenter(center).y, 0f);

			// Each of the four corners takes six floats: x, y, z, packed color, u, v; together
			// they cover the box's rectangle at z 0.
			if (mesh != null) {
				mesh.setVertices(new float[] { min.x, max.y, 0, colorBits, 0, 0, min.x, min.y, 0,
						colorBits, 0, 1, max.x, min.y, 0, colorBits, 1, 1, max.x, max.y, 0,
						colorBits, 1, 0 });
			}
			float halfWidth = (max.x - min.x) / 2;
			float halfHeight = (max.y - min.y) / 2;
			boundsLeft = -cameraX + halfWidth;
			boundsTop = cameraY - halfHeight;
			boundsRight = cameraX - halfWidth;
			boundsBottom = -cameraY + halfHeight;

			// check bounds
			final float velocityBeforeAdjust = velocity.len();
			// Speeds above 0.5 lose 2% per frame, so a throw slows toward 0.5 and then drifts at
			// that speed. Example: 2.0 becomes 1.96.
			if (velocityBeforeAdjust > 0.5f) {
				velocity.scl(0.98f);
			}

			position.add(velocity);
			// Clamping onto the limit stops the cube from staying outside and bouncing again on
			// the next frame.
			if (position.x >= boundsRight) {
				position.x = boundsRight;

				// bounce back
				normal.set(-1f, 0f, 0f);
				float speed = velocity.dot(normal);
				// Reflection v - 2(v.n)n. Example: velocity (3,1,0) on the right wall with n
				// (-1,0,0) gives speed -3, n scaled to (6,0,0) and a result of (-3,1,0). sub
				// changes velocity in place, so set only copies it onto itself.
				velocity.set(velocity.sub(normal.scl(speed * 2f)));

				// Only hits faster than 2, measured before damping, spawn an impact; it is placed
				// on the screen edge, not at the cube.
				if (velocityBeforeAdjust > 2f) {
					spawnImpact(cameraX, position.y, position.z, true);
				}
			} else if (position.x <= boundsLeft) {
				position.x = boundsLeft;

				// bounce back
				normal.set(1f, 0f, 0f);
				float speed = velocity.dot(normal);
				velocity.set(velocity.sub(normal.scl(speed * 2f)));

				if (velocityBeforeAdjust > 2f) {
					spawnImpact(-cameraX, position.y, position.z, true);
				}
			}

			// x and y are checked separately, so a corner hit reflects both components in the same
			// step.
			if (position.y >= boundsTop) {
				position.y = boundsTop;

				// bounce back
				normal.set(0f, -1f, 0f);
				float speed = velocity.dot(normal);
				velocity.set(velocity.sub(normal.scl(speed * 2f)));

				if (velocityBeforeAdjust > 2f) {
					spawnImpact(position.x, cameraY - 14f, position.z, false);
				}
			} else if (position.y <= boundsBottom) {
				position.y = boundsBottom;

				// bounce back
				normal.set(0f, 1f, 0f);
				float speed = velocity.dot(normal);
				velocity.set(velocity.sub(normal.scl(speed * 2f)));

				if (velocityBeforeAdjust > 2f) {
					spawnImpact(position.x, -cameraY, position.z, false);
				}
			}
		}
	}

	private void spawnImpact(float x, float y, float z, boolean rotated) {
		// Ignored when 15 impacts are already playing or bouncing is off.
		if (impacts.size() < 15 && bounceEnabled) {
			ImpactHolder holder = impactPool.obtain();
			ParticleEffect emitter = holder.emitter;
			emitter.setPosition(x, y, z);
			// Restarts the holder's emitter, so a reused holder plays again from the beginning.
			emitter.getEmitter(0).start();

			AnimatedModel decal = holder.decal;
			decal.setPosition(x, y, z);

			// Side walls turn the 40 by 20 decal 90 degrees about z so it lies along the vertical
			// edge.
			if (rotated) {
				decal.setRotation(0f, 0f, 1f, 90f);
			} else {
				decal.setRotation(0f, 0f, 1f, 0f);
			}

			// The decal brightens, then fades; the fade takes 1.5 times as long as the rise, and
			// both scale with impactDuration.
			TweenSequence sequence = new TweenSequence(false, true);
			Tween tween = new Tween(0f, 1f);
			tween.setDuration((long) (impactDuration * 800f));
			sequence.add(tween);

			tween = new Tween(1f, 0f);
			tween.setDuration((long) (impactDuration * 1200f));
			sequence.add(tween);
			decal.startAnimation(sequence);

			// removed in render once the particle effect is complete.
			impacts.add(holder);
		}
	}

	@Override
	public void resize(int width, int height) {
		// Rebuilds the camera settings and bounds for the new size; the orientation can switch
		// between portrait and landscape here.
		updateCamera(width, height);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// A drag starts only when the pick ray hits the cube's current world box; the result says
		// whether the touch was taken.
		dragging = Intersector.intersectRayBoundsFast(camera.getPickRay(screenX, screenY),
				worldBounds);
		if (dragging) {
			// Seeded with the current velocity, so a press and release without movement keeps the
			// cube's motion.
			dragDelta.set(velocity);
			// The first drag step is measured from the press.
			Vector3 press = new Vector3(screenX, screenY, 0);
			camera.unproject(press);
			// The press point goes through the same projection as the drag points, so the first
			// step compares like with like.
			press = projectOntoPlane(camera, press.x, press.y, camera.near, 0);
			lastX = press.x;
			lastY = press.y;
		}
		return dragging;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		if (dragging) {
			Vector3 center = new Vector3(screenX, screenY, 0);
			camera.unproject(center);

			center = projectOntoPlane(camera, center.x, center.y, camera.near, 0);
			// The drag point is clamped to the same limits as free motion, so the cube cannot be
			// dragged off screen.
			if (center.x > boundsRight) {
				center.x = boundsRight;
			} else if (center.x < boundsLeft) {
				center.x = boundsLeft;
			}
			if (center.y > boundsTop) {
				center.y = boundsTop;
			} else if (center.y < boundsBottom) {
				center.y = boundsBottom;
			}
			position.set(center);

			// The transform, worldBounds and center are updated at once so picking and getPosition
			// follow the finger; the local center shadows the field, hence this.center.
			cubeInstance.transform.setTranslation(position);
			worldBounds.set(localBounds).mul(cubeInstance.transform);
			this.center.set(worldBounds.getCenter(this.center).x, worldBounds.getCenter(this.center).y, 0f);

			float dx = Math.abs(center.x - lastX);
			float dy = Math.abs(center.y - lastY);

			float velo = (float) Math.sqrt(dx * dx + dy * dy);

			// Steps shorter than 0.5 world units count as holding still. Example: dx 0.3 and dy
			// 0.3 give about 0.42, so dragDelta becomes zero and a release then stops the cube.
			if (velo < 0.5f) {
				dragDelta.set(0f, 0f, 0f);
			} else {
				dragDelta.set(center.x - lastX, center.y - lastY, 0f);
			}
			lastX = center.x;
			lastY = center.y;

			return true;
		}
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		if (dragging) {
			// The last drag step becomes the per-frame velocity, which throws the cube.
			velocity.set(dragDelta);
			dragging = false;

			// All six face sequences use the same three one-second steps, so the left face tells
			// whether a sequence is still running; a new one starts only after it ends.
			if (!faceLeft.isAnimating()) {
				this.startCubeTweens();
				// The light tween runs 1500 ms with one repeat; its end reaches onAnimationEnd,
				// which hides the light.
				Tween tween = new Tween(0f, 1f);
				tween.setDuration(1500L);
				tween.setRepeatCount(1);
				tween.setRepeatMode(2);
				tween.setListener(this);
				lightAnimator.startAnimation(tween);
				lightAnimator.setVisible(true);
			}
			return true;
		}

		return false;

	}

	/**
	 * Starts a three-step sequence on each face, all with the same shape: a pair (0, s), then (s,
	 * s), then (s, 0). s is -8 for left, bottom and back and 8 for right, top and front, placed in
	 * the first, middle or last two arguments. Only the left face's tweens report to this
	 * listener, so only they set currentTween.
	 */
	private void startCubeTweens() {
		TweenSequence sequence = new TweenSequence(false, true);
		TweenTransform tween = new TweenTransform(0, -8f, 0, 0, 0, 0);
		tween.setDuration(1000L);
		tween.setListener(this);
		sequence.add(tween);

		tween = new TweenTransform(-8f, -8f, 0, 0, 0, 0);
		tween.setDuration(1000L);
		tween.setListener(this);
		sequence.add(tween);

		tween = new TweenTransform(-8f, 0, 0, 0, 0, 0);
		tween.setDuration(1000L);
		tween.setListener(this);
		sequence.add(tween);
		faceLeft.startAnimation(sequence);

		sequence = new TweenSequence(false, true);
		tween = new TweenTransform(0, 8f, 0, 0, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(8f, 8f, 0, 0, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(8f, 0, 0, 0, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);
		faceRight.startAnimation(sequence);

		sequence = new TweenSequence(false, true);
		tween = new TweenTransform(0, 0, 0, 8f, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(0, 0, 8f, 8f, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(0, 0, 8f, 0, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);
		faceTop.startAnimation(sequence);

		sequence = new TweenSequence(false, true);
		tween = new TweenTransform(0, 0, 0, -8f, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(0, 0, -8f, -8f, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(0, 0, -8f, 0, 0, 0);
		tween.setDuration(1000L);
		sequence.add(tween);
		faceBottom.startAnimation(sequence);

		sequence = new TweenSequence(false, true);
		tween = new TweenTransform(0, 0, 0, 0, 0, 8f);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(0, 0, 0, 0, 8f, 8f);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(0, 0, 0, 0, 8f, 0);
		tween.setDuration(1000L);
		sequence.add(tween);
		faceFront.startAnimation(sequence);

		sequence = new TweenSequence(false, true);
		tween = new TweenTransform(0, 0, 0, 0, 0, -8f);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(0, 0, 0, 0, -8f, -8f);
		tween.setDuration(1000L);
		sequence.add(tween);

		tween = new TweenTransform(0, 0, 0, 0, -8f, 0);
		tween.setDuration(1000L);
		sequence.add(tween);
		faceBack.startAnimation(sequence);
	}

	@Override
	public void onStart(TweenBase tween) {
		// Also called for the light tween; only TweenTransform starts are kept, and those come
		// from the left face.
		if (tween instanceof TweenTransform) {
			currentTween = (TweenTransform) tween;
		}
	}

	@Override
	public void onAnimationEnd(TweenBase tween) {
		if (tween instanceof Tween && lightAnimator != null) {
			lightAnimator.setVisible(false);
		}
	}

	@Override
	public void onStop(TweenBase tween) {
	}

	@Override
	public void dispose() {
		// Each resource is released once and its field cleared, so a second dispose skips these
		// fields.
		if (batch != null) {
			batch.dispose();
			batch = null;
		}

		if (effectBatch != null) {
			effectBatch.release();
			effectBatch = null;
		}

		if (effectRenderer != null) {
			effectRenderer.dispose();
			effectRenderer = null;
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

		if (shapeRenderer != null) {
			shapeRenderer.dispose();
			shapeRenderer = null;
		}

		if (impactEmitter != null) {
			impactEmitter.dispose();
			impactEmitter = null;
		}

		if (impactModel != null) {
			// The decal model was built in createImpactEffect, so this scene disposes it.
			impactModel.model.dispose();
			impactModel = null;
		}

		super.dispose();
	}

	@Override
	public void setVelocity(Vector3 vec) {
		// z is dropped so the motion stays in the screen plane.
		velocity.set(vec.x, vec.y, 0f);
	}

}
