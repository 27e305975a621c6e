/*
 * Sets an activity's status bar color on Lollipop and later.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.graphics.Color
import android.os.Build

/**
 * 设置状态栏的兼容类
 */
object StatusBarCompat {
    private val COLOR_DEFAULT = Color.parseColor("#20000000")
    private const val INVALID_VAL = -1


    //状态栏底色
    fun applyStatusBarColor(activity: Activity, color: Int) {
        // Window.statusBarColor exists only from API 21, so older versions leave the bar
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (color != INVALID_VAL) {
                val window = activity.window
                window.statusBarColor = color
            }
        }
    }
}
