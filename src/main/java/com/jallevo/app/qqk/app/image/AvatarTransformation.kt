/*
 * A Glide bitmap transformation that crops the centre square of an image, draws it as a circle and
 * outlines it with a colored ring. Its equals, hashCode and disk cache key all derive from one
 * constant ID, so Glide treats every instance as the same transformation.
 */
package com.jallevo.app.qqk.app.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.support.v4.content.ContextCompat

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.qqk.doctor.huawei.R

import java.nio.charset.Charset
import java.security.MessageDigest

private class AvatarTransformation(private val context: Context) : BitmapTransformation() {


    /**
     * Equality ignores context, so any two instances compare equal.
     */
    override fun equals(other: Any?): Boolean {
        return other is AvatarTransformation
    }

   override fun hashCode(): Int {
        return ID.hashCode()
    }


    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(ID_BYTES)
    }

    /**
     * The result size comes from the source's shorter side, not from outWidth or outHeight. For
     * example, a 300×200 source gives smallest 200, a crop at x 50, y 0, radius 100 and radius2
     * 96.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val smallest = Math.min(toTransform.width, toTransform.height)
        val x = (toTransform.width - smallest) / 2
        val y = (toTransform.height - smallest) / 2

        val cropped = Bitmap.createBitmap(toTransform, x, y, smallest, smallest)

        val result = pool.get(smallest, smallest, Bitmap.Config.ARGB_8888)

        val bitmapPaint = Paint()
        bitmapPaint.shader = BitmapShader(cropped, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        bitmapPaint.isAntiAlias = true

        val circlePaint = Paint()
        circlePaint.style = Paint.Style.STROKE
        // The 6px stroke straddles radius2, so with radius2 96 it spans 93 to 99 and stays inside
        // the 200px bitmap.
        circlePaint.strokeWidth = 6F
        circlePaint.color = ContextCompat.getColor(context, R.color.color_B2EACC)
        circlePaint.strokeCap = Paint.Cap.ROUND
        circlePaint.isAntiAlias = true

        val radius = smallest / 2F
        // Shrinking by 8 leaves room for half the stroke width outside the circle.
        val radius2 = (smallest - 8) / 2F

        val canvas = Canvas(result)
        // The shader fills the circle with the cropped square, which lines up because both start
        // at the origin.
        canvas.drawCircle(radius, radius, radius2, bitmapPaint)
        canvas.drawCircle(radius, radius, radius2, circlePaint)

        return result
    }

    companion object {

        private const val ID = "com.bumptech.glide.transformations.AvatarTransformation"
        /**
         * These are the UTF-8 bytes of ID, precomputed once for updateDiskCacheKey.
         */
        private val ID_BYTES = ID.toByteArray(Charset.forName("UTF-8"))
    }


}
