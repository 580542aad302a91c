/*
 * Turns touch drags into rotations of a model about its own horizontal and vertical axes, but only
 * while rotation is enabled. Each drag converts the pointer movement since the last position into
 * angles and applies them immediately.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.opengl.Matrix;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;

/**
 * 根据拖动的位移旋转模型
 */
public class TiltController extends AnimatedModel {
	/**
	 * 是否需要旋转后执行；
	 */
	private boolean dirty = false;
	private float lastY = 0;
	private float lastX = 0;
	private float deltaX = 0;
	private float deltaY = 0;
	/**
	 * Inverse of the model transform, used to express the world axes in model space.
	 */
	private float[] inverseMatrix = new float[16];
	/**
	 * Set between enableRotation and disableRotation; drags rotate only then.
	 */
	private boolean enabled = false;
	
	
	
	public TiltController(ModelInstance model, String name) {
		super(model, name);
	}
	
	
	/**
	 * 把位移应用为绕模型自身x、y轴的旋转
	 */
	private void applyPendingRotation() {
		if (dirty) {
			// android.opengl.Matrix reads the array column-major, the same layout Matrix4.val
			// uses. Because w is 0, multiplying directions by the inverse ignores translation and
			// gives the screen axes in the model's own frame.
			Matrix.invertM(inverseMatrix, 0, instance.transform.val, 0);
			final float xAxis[] = { 1f, 0f, 0f, 0f };//x轴为水平方向从左向右
			final float yAxis[] = { 0f, 1f, 0f, 0f };//y轴为竖直方向从下向上
			Matrix.multiplyMV(xAxis, 0, inverseMatrix, 0, xAxis.clone(), 0);//转换x轴坐标，
			Matrix.multiplyMV(yAxis, 0, inverseMatrix, 0, yAxis.clone(), 0);//转换y轴坐标
			// Horizontal movement turns the model about the vertical axis, and vertical movement
			// about the horizontal one.
			rotate(yAxis[0], yAxis[1], yAxis[2], deltaX);
			rotate(xAxis[0], xAxis[1], xAxis[2], deltaY);
			dirty = false;
		}
	}
	/**
	 * onTouchEvent后将坐标传进来的办法
	 * @param x
	 * @param y
	 */
	public void drag(float x, float y) {
		// Rotation applies only while enabled, but the deltas and last position update either way.
		dirty = enabled;
		// Scales pixels to angle, so a 100-pixel horizontal move gives a deltaX of 56.25.
		this.deltaX = (x - lastX) * .5625f;
		this.deltaY = (y - lastY) * .5625f;
		applyPendingRotation();
		lastY = y;
		lastX = x;
	}
	/** 启动旋转
	 * The first drag is measured from (x, y).
	 */
	public void enableRotation(float x, float y) {
		dirty = true;
		enabled = true;
		lastX = x;
		lastY = y;
	}
	/** 停止旋转
	 */
	public void disableRotation() {
		dirty = false;
		enabled = false;
	}
}
