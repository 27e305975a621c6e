package com.jallevo.app.qqk.app

import android.content.Context

/**
 * 描述：尺寸换算与屏幕宽高
 */
object DisplayUtils {
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    fun screenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    fun screenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
