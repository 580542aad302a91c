/*
 * Hue-rotates android bitmaps and turns them into libGDX textures by encoding them to PNG bytes
 * and decoding those into a Pixmap. Except for bitmapToPngBytes, every helper that takes a bitmap
 * recycles it, so callers must not use that bitmap afterwards.
 */
package com.evrotia.livewallpaper.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
    /**
     * Draws src into a new ARGB_8888 bitmap of the same size through a hue-rotation filter.
     * ColorMatrixHelper clamps the angle to -180..180.
     */
    public static Bitmap applyHueRotation(Bitmap src, float degrees) {
        ColorMatrix cm = new ColorMatrix();
        Bitmap bm = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // A reset matrix is the identity, so the filter applies the rotation alone.
        cm.reset();

        ColorMatrixHelper.applyHueRotation(cm, degrees);
        paint.setColorFilter(new ColorMatrixColorFilter(cm.getArray()));
        canvas.drawBitmap(src, 0, 0, paint);

        if (!src.isRecycled()) {
            src.recycle();
        }
        return bm;
    }

    /**
     * Must run on the thread that owns the libGDX GL context, since it creates a Texture. The
     * Pixmap is disposed once the Texture has been built from it.
     */
    public static Texture bitmapToTexture(Bitmap bm, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
        byte[] array = out.toByteArray();
        bm.recycle();
        Pixmap pm = new Pixmap(array, 0, array.length);
        Texture t = new Texture(pm);
        pm.dispose();
        return t;
    }

    public static Texture hueRotatedTexture(FileHandle file, float degrees,
            Bitmap bm) {
        return bitmapToTexture(applyHueRotation(bm, degrees), 100);
    }

    /**
     * Returns null when the asset cannot be opened or decoded.
     */
    public static Bitmap loadAssetBitmap(Context ctx, String name) {
        Bitmap result = null;
        try {
            InputStream istream = ctx.getAssets().open(name);
            result = BitmapFactory.decodeStream(istream);
            istream.close();
        } catch (IOException ioex) {

        }
        return result;
    }

    /**
     * Loads the bitmap from assets, rotates it and uploads it as a texture. Both the loaded bitmap
     * and the rotated one are recycled along the way.
     */
    public static Texture loadAssetTexture(Context ctx, String name,
            float hueRotation) {
        Bitmap b = loadAssetBitmap(ctx, name);
        // Null when the asset is missing or cannot be decoded.
        if (b == null) {
            return null;
        }
        b = applyHueRotation(b, hueRotation);
        byte[] array = bitmapToPngBytes(b);
        Pixmap pm = new Pixmap(array, 0, array.length);
        Texture t = new Texture(pm);
        pm.dispose();
        b.recycle();
        return t;
    }

    /**
     * Null in gives null out; otherwise it returns lossless PNG bytes and leaves b intact.
     */
    public static byte[] bitmapToPngBytes(Bitmap b) {
        if (b == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

}
