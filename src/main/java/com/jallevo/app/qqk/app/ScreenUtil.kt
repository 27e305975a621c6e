/*
 * Draws a NestedScrollView into one RGB_565 bitmap, as wide as the view and as tall as its
 * children's combined height, then saves it as a PNG under a fixed name in the external storage
 * root. The two methods repeat the same capture and write steps. The first returns the bitmap and
 * the second returns the File for the saved path.
 */
package com.jallevo.app.qqk.app

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Environment
import android.support.v4.widget.NestedScrollView
import android.util.Log

import java.io.File
import java.io.FileOutputStream

object ScreenUtil {
    fun getBitmapByScrollView(scrollView: NestedScrollView): Bitmap? {
        var h = 0
        val count = scrollView.childCount
        // Total content height is the sum of the children's heights; children get a white background for the capture
        for (i in 0 until count) {
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"))
            h += scrollView.getChildAt(i).height
        }
        // If the view has no children or has not been laid out, the width or h is 0, and
        // createBitmap throws.
        val bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)
        try {
            // Both methods write to this same path, so each call overwrites the previous capture.
            val path = Environment.getExternalStorageDirectory().path + "/screen_test.png"
            // use closes the stream even when compress or flush throws.
            FileOutputStream(path).use { fos ->
                Log.e("ScreenUtil", "---------截屏-图片路径------>" + Environment.getExternalStorageDirectory().path + "/screen_test.png")
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return bitmap
    }


    fun getBitmapByScrollViewForFile(scrollView: NestedScrollView): File {
        var h = 0
        val count = scrollView.childCount
        // Total content height is the sum of the children's heights; children get a white background for the capture
        for (i in 0 until count) {
            scrollView.getChildAt(i).setBackgroundColor(Color.parseColor("#ffffff"))
            h += scrollView.getChildAt(i).height
        }
        val bitmap = Bitmap.createBitmap(scrollView.width, h, Bitmap.Config.RGB_565)
        val canvas = Canvas(bitmap)
        scrollView.draw(canvas)

        val path = Environment.getExternalStorageDirectory().path + "/screen_test.png"
        // The File only wraps the path. It is returned even when the write below failed, so
        // callers cannot tell from it whether the PNG exists.
        val file = File(path)
        try {
            FileOutputStream(path).use { fos ->
                Log.e("ScreenUtil", "---------截屏-图片路径------>" + Environment.getExternalStorageDirectory().path + "/screen_test.png")
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
                fos.flush()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return file
    }

}
