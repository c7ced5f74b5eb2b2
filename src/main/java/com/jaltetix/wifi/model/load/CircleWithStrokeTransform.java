/*
 * Glide bitmap transformation that crops an image to a circle, then paints a ring of the given
 * width and color along its edge. equals, hashCode and updateDiskCacheKey all depend on the same
 * two values. As a result, Glide's memory and disk caches treat transforms with equal width and
 * color as one and any other pair as distinct.
 */
package com.jaltetix.wifi.model.load;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * 圆形裁剪并描边，描边宽度单位为像素，颜色为颜色值
 */
public class CircleWithStrokeTransform extends BitmapTransformation {
    /**
     * Fixed identifier mixed into hashCode and the disk cache key; changing it invalidates earlier
     * cached results.
     */
    private static final String ID = "com.jaltetix.wifi.model.load.CircleWithStrokeTransform";

    private final int mStrokeWidth;
    private final int mStrokeColor;

    public CircleWithStrokeTransform(int strokeWidth, int strokeColor) {
        mStrokeWidth = strokeWidth;
        mStrokeColor = strokeColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Glide's circleCrop returns a pooled square bitmap whose side is the smaller of outWidth
        // and outHeight, transparent outside the circle; the ring is drawn onto it in place.
        Bitmap circle = TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
        Canvas canvas = new Canvas(circle);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(mStrokeColor);
        paint.setStrokeWidth(mStrokeWidth);
        float radius = Math.min(circle.getWidth(), circle.getHeight()) / 2f;
        // A stroke is centred on its path, so shrinking the radius by half the width keeps the
        // whole ring inside the bitmap. For example, a 200px side with an 8px stroke draws at
        // radius 96 and covers 92 to 100.
        canvas.drawCircle(circle.getWidth() / 2f, circle.getHeight() / 2f, radius - mStrokeWidth / 2f, paint);
        // Detaches the canvas from the bitmap before the bitmap is handed back to Glide.
        canvas.setBitmap(null);
        return circle;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CircleWithStrokeTransform)) {
            return false;
        }
        CircleWithStrokeTransform other = (CircleWithStrokeTransform) o;
        // Width and color alone decide equality, matching hashCode and the cache key.
        return mStrokeWidth == other.mStrokeWidth && mStrokeColor == other.mStrokeColor;
    }

    @Override
    public int hashCode() {
        // For width 4 and color 0xFFFFFFFF, which is -1 as an int, this gives
        // (ID.hashCode()*31+4)*31-1, with int overflow wrapping silently.
        return (ID.hashCode() * 31 + mStrokeWidth) * 31 + mStrokeColor;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // Eight bytes: the width, then the color, as big-endian ints (ByteBuffer's default order),
        // so a change in either value changes the key.
        messageDigest.update(ByteBuffer.allocate(8).putInt(mStrokeWidth).putInt(mStrokeColor).array());
    }
}
