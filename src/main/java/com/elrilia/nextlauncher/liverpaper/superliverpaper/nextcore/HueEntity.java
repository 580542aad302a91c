/*
 * An animated model that turns about the up direction mapped into its own coordinates, can be
 * rotated by touch drags, takes one-off spin offsets, and can recolour its diffuse texture from a
 * hue-rotated bitmap read from a file. Each update first refreshes the cached inverse of the model
 * transform, then applies the auto-spin and any pending spin, and then runs the base model update.
 * The drag methods reuse the inverse from the latest update. Auto-spin stops between beginDrag and
 * endDrag. The texture is rebuilt only when the requested hue differs from the last one applied.
 */
package com.elrilia.nextlauncher.liverpaper.superliverpaper.nextcore;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.Matrix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.attributes.TextureAttribute;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.badlogic.gdx.math.Matrix4;
import com.elrilia.nextlauncher.liverpaper.animation.AnimatedModel;
import com.evrotia.livewallpaper.setting.ImageUtils;

/**
 * 动画模型，支持自旋，拖动等操作。
 * 支持加载色调渲染贴图。
 */
public class HueEntity extends AnimatedModel {

    /**
     * Touch position from the previous drag event; the next event's movement is measured from it.
     */
    private float lastX;
    private float lastY;
    /**
     * Drag angles for the current event: finger movement times 0.5625. endDrag resets both to
     * zero.
     */
    private float yaw;
    private float pitch;

    // 是否正在拖动
    private boolean dragging = false;

    // 待自转的角度
    private float pendingSpin = 0f;

    /**
     * Inverse of the instance transform, recomputed at the start of each update and used to map
     * the up and right directions into model coordinates before rotating.
     */
    private float[] inv = new float[16];

    /**
     * Auto-spin speed factor, set through setAutoRunSpeed.
     */
    private int spinSpeed = 5;

    // 色调值
    private float hue = 0;

    // 上一个色调值
    private float lastHue = 0;

    // 色调纹理的文件路径
    private String texturePath = "";

    /**
     * Chooses the sign of the auto-spin angle: positive when true, negative when false.
     */
    private boolean clockwise;


    /**
     * Path of the internal file read on a hue change; set it before the first applyHue with a new
     * value, because that call reads this file.
     */
    public void setTexturePath(String texturePath) {
        this.texturePath = texturePath;
    }


    public HueEntity(ModelInstance model, String name, boolean clockwise) {
        super(model, name);
        this.clockwise = clockwise;
    }


    @Override
    public void update(float deltaSeconds) {
        // 更新逆向变化矩阵
        Matrix4 transform = this.instance.transform;
        // Done before the spin steps so they, and any drag events until the next update, map their
        // axes against the current transform.
        Matrix.invertM(this.inv, 0, transform.val, 0);

        applySpin(deltaSeconds);

        // Runs every frame, even while dragging; when nothing is pending it rotates by an angle of
        // zero.
        applyPendingSpin();

        super.update(deltaSeconds);
    }

    /**
     * 设置自转速度。
     *
     * @param spinSpeed The spinSpeed to set.
     */
    public void setAutoRunSpeed(int spinSpeed) {
        this.spinSpeed = spinSpeed;
    }

    /**
     * 自旋。
     *
     * @param deltaSeconds 时间增量。
     */
    private void applySpin(float deltaSeconds) {
        if (!this.dragging) {
            // 自转角速度
            // With speed 5 and a 0.016 s frame this gives 0.56 per frame, or 35 per second. The
            // clockwise flag only chooses the sign.
            float angle = clockwise ? spinSpeed * 7 * deltaSeconds : -spinSpeed * 7 * deltaSeconds;

            // 自转也要受拖动影响。
            float[] up = {0, 1, 0, 0};
            // Multiplying by the inverse with w = 0 turns the world up direction into model
            // coordinates and ignores translation, so the spin keeps the same world axis after
            // drags have tilted the model.
            Matrix.multiplyMV(up, 0, this.inv, 0, up.clone(), 0);
            rotate(up[0], up[1], up[2], angle);
        }
    }

    /**
     * Rotates by the negated pending angle about the mapped up axis and then clears it, so each
     * value is applied once; setPendingSpin(10) followed by an update turns the model by -10
     * degrees a single time.
     */
    public void applyPendingSpin() {
        float[] up = {0, 1, 0, 0};
        Matrix.multiplyMV(up, 0, this.inv, 0, up.clone(), 0);
        rotate(up[0], up[1], up[2], -this.pendingSpin);
        this.pendingSpin = 0;
    }

    /**
     * 激活拖动变化
     */
    private void applyDrag() {
        // Acts only between beginDrag and endDrag; at other times updateDrag only records the
        // position.
        if (this.dragging) {
            float[] right = {1, 0, 0, 0};
            float[] up = {0, 1, 0, 0};
            Matrix.multiplyMV(right, 0, this.inv, 0, right.clone(), 0);
            Matrix.multiplyMV(up, 0, this.inv, 0, up.clone(), 0);
            // Yaw turns about the mapped up axis and pitch about the mapped right axis, both
            // within the same event.
            rotate(up[0], up[1], up[2], this.yaw);
            rotate(right[0], right[1], right[2], this.pitch);
        }
    }

    /**
     * Each event rotates by the movement since the previous event, not since beginDrag; moving x
     * from 100 to 140 gives a yaw of 40 * 0.5625 = 22.5.
     */
    public void updateDrag(float x, float y) {
        float dy = y - this.lastY;
        this.yaw = (x - this.lastX) * 0.5625f;
        this.pitch = dy * 0.5625f;
        this.applyDrag();
        // The position is stored after rotating so the next event measures its movement from here.
        this.lastY = y;
        this.lastX = x;
    }

    /**
     * Sets the reference point; without it the first updateDrag would measure from where an
     * earlier drag ended.
     */
    public void beginDrag(float x, float y) {
        this.dragging = true;
        this.lastX = x;
        this.lastY = y;
    }

    /**
     * Clearing the angles here means auto-spin resumes on the next update with no leftover drag
     * rotation.
     */
    public void endDrag() {
        this.dragging = false;
        this.yaw = 0;
        this.pitch = 0;
    }

    public void setPendingSpin(float spin) {
        this.pendingSpin = spin;
    }

    /**
     * 更新色调纹理。
     */
    private boolean updateHueTexture(float hue) {
        boolean changed = false;
        // Compares the fields rather than the parameter; applyHue sets this.hue before calling, so
        // the two match.
        if (this.hue != this.lastHue) {
            Gdx.app.log("BallEntity", "当前hue值:\t" + this.hue + "上一次的hue值:\t" + this.lastHue);
            Gdx.app.log("BallEntity", "正在读取文件。并修改纹理属性...");

            // 移除原来的纹理
            TextureDescriptor desc = ((TextureAttribute) getModelInstance()
                    .materials.get(0)
                    .get(TextureAttribute.Diffuse)).textureDescription;
            // Frees the old texture before replacing it. This expects the first material to carry
            // a diffuse texture attribute.
            if (desc.texture != null) {
                desc.texture.dispose();
            }
            // 设置新的纹理。
            Bitmap resMap = loadBitmap(Gdx.files.internal(this.texturePath));
            // The new texture is stored in the existing descriptor, so the material keeps its
            // attribute and only the texture changes.
            desc.texture = ImageUtils.hueRotatedTexture(null, hue, resMap);

            changed = true;
        }

        return changed;
    }

    private Bitmap loadBitmap(FileHandle file) {
        byte[] bytes = file.readBytes();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }


    /**
     * 设置色调值。
     *
     * @param hue The hue to set.
     */
    public void applyHue(float hue) {
        // lastHue advances only after a rebuild, so a repeated call with the same value leaves the
        // texture unchanged.
        this.hue = hue;
        // 尝试用新的色调来更新纹理。
        if (this.updateHueTexture(this.hue)) {
            // 如果成功则更新lastHue
            this.lastHue = this.hue;
        }
    }

}
