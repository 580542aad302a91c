/*
 * Animated model that, while not dragged, bobs up and down on a sine wave and spins about a random
 * axis, choosing a new axis each time the sine phase passes 360 degrees. Touch drags rotate it
 * directly about the world right and up axes. Amplitude and period, the latter in milliseconds,
 * set both the bob height and the phase speed, and the period also sets the spin applied on each
 * update.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.opengl.Matrix;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;

/**
 * 旋转动画。根据鼠标、手指操作支持旋转。
 * 
 */
public class SpinEntity extends AnimatedModel {

	private static float DF_AMPLITUDE = 7f;

	private static float DF_PERIOD = 1000f;

	/**
	 * Phase speed in degrees per second: amplitude divided by a quarter period in seconds, so 7 /
	 * (1000 / 1000 / 4) = 28 by default.
	 */
	private float angleStep = DF_AMPLITUDE / (DF_PERIOD / 1000f / 4f);

	// 拖动记录值
	private float lastX;
	private float lastY;
	/**
	 * Scaled drag movement of the latest event.
	 */
	private float dx;
	private float dy;

	// 自转幅度跟周期
	private float amplitude = DF_AMPLITUDE;
	private float period = DF_PERIOD;
	// 是否正在拖动
	private boolean dragging = false;
	// 拖动缩放因子
	private final float DRAG_SCALE = 0.5625f;

	private float[] inv = new float[16];

	// 参考自旋起始角度
	private float phase = 0;
	// 上一次的正弦值
	private float lastSin = 0;

	// 每次自转的时候，自转的角速度跟角度。
	private float spinStep = 360 / DF_PERIOD;
	/**
	 * Each component comes from MathUtils.random(), which lies in [0, 1), so the axis points into
	 * the positive octant.
	 */
	private Vector3 spinAxis = new Vector3();


	public SpinEntity(ModelInstance model, String name) {
		super(model, name);
		randomizeAxis();
	}

	/**
	 * 设置自旋正弦振幅。
	 */
	public void setAmplitude(float amplitude) {
		this.amplitude = amplitude;
		// Recomputed so the phase speed follows the new amplitude, as in the field's initializer.
		angleStep = this.amplitude / (this.period / 1000f / 4f);
	}

	/**
	 * 设置旋转周期。
	 */
	public void setPeriod(float period) {
		this.period = period;
		angleStep = this.amplitude / (this.period / 1000f / 4f);
		// The spin per update is 360 / period degrees; with a period of 500 that gives 0.72.
		this.spinStep = 360 / this.period;
	}

	/**
	 * 渲染前 更新自转。
	 */
	@Override
	public void update(float delta) {
		advance(delta);
		super.update(delta);
	}

	private void randomizeAxis() {
		this.spinAxis.set(MathUtils.random(), MathUtils.random(),
				MathUtils.random());
	}

	/**
	 * Inverts the current transform on each call and maps right and up into model coordinates.
	 * Each drag delta is doubled and negated before rotating.
	 */
	private void applyDragRotation(Matrix4 transform) {
		float[] right = { 1, 0, 0, 0 };
		float[] up = { 0, 1, 0, 0 };
		Matrix.invertM(inv, 0, transform.val, 0);
		Matrix.multiplyMV(right, 0, inv, 0, right.clone(), 0);
		Matrix.multiplyMV(up, 0, inv, 0, up.clone(), 0);
		rotate(up[0], up[1], up[2], -dx * 2f);
		rotate(right[0], right[1], right[2], -dy * 2f);
	}

	/**
	 * Runs whether or not a drag has begun and measures from the stored position; moving y from
	 * 200 to 220 gives dy = 11.25 and a turn of -22.5 degrees about the mapped right axis.
	 */
	public void updateDrag(float x, float y) {
		dx = (x - this.lastX) * DRAG_SCALE;
		dy = (y - this.lastY) * DRAG_SCALE;
		applyDragRotation(this.instance.transform);
		this.lastY = y;
		this.lastX = x;
	}

	public void beginDrag(float x, float y) {
		this.dragging = true;
		this.lastY = y;
		this.lastX = x;
	}

	/**
	 * Clears the deltas; auto motion resumes on the next update.
	 */
	public void endDrag() {
		this.dragging = false;
		dx = 0f;
		dy = 0f;
	}

	/**
	 * 自旋。
	 */
	private void advance(final float deltaSeconds) {
		if (!this.dragging) {
			// The step scales with frame time; at 28 degrees per second a 0.5 s frame advances the
			// phase by 14.
			final float step = angleStep * deltaSeconds;
			this.phase += step;

			// 按正弦上下浮动。
			final float mySin = MathUtils.sinDeg(this.phase);
			// Moves by the change in sine times amplitude, so the offsets over a full cycle add up
			// to zero and the model returns to its start height.
			translate(0f, (mySin - this.lastSin) * this.amplitude, 0f);

			// 绕随机轴自转。
			rotate(spinAxis, spinStep);
			// 如果自转角度较大，
			if (this.spinStep > 360) {
				// The spin itself is not scaled by frame time; one step is added per update.
				this.spinStep %= 360;
			}

			// 转满一周后换一个自转轴。
			if (this.phase > 360) {
				randomizeAxis();
				// Uses % to keep the overshoot, so the wrapped phase has the same sine and lastSin
				// stays continuous.
				this.phase %= 360;
			}

			this.lastSin = mySin;
		}
	}
}
