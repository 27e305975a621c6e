package com.jallevo.app.qqk.live

import android.app.Activity
import android.content.pm.ActivityInfo
import android.provider.Settings
import android.view.OrientationEventListener

/**
 * Re-enables sensor-driven rotation once the device settles in a new quarter-turn while system
 * auto-rotate is on.
 */
class ScreenOrientationDetector : OrientationEventListener {

    private lateinit var mActivity: Activity
    private var mOrientation: Int = ORIENTATION_UNKNOWN

    constructor(context: Activity) : super(context) {
        this.mActivity = context
    }

    constructor(context: Activity, rate: Int) : super(context, rate) {
        this.mActivity = context
    }

    override fun onOrientationChanged(orientation: Int) {
        // A finishing activity is left alone so its requested orientation is not changed during
        // teardown.
        if (mActivity.isFinishing) {
            return
        }
        val preOrientation = mOrientation
        if (orientation == ORIENTATION_UNKNOWN) {
            this.mOrientation = ORIENTATION_UNKNOWN
            return
        }
        // Only readings within about 10 degrees of a right angle snap to it; for example 45 or 135
        // keep the previous value, so small tilts never count as a change.
        if (orientation > 350 || orientation < 10) {
            this.mOrientation = 0
        } else if (orientation in 81..99) {
            this.mOrientation = 90
        } else if (orientation in 171..189) {
            this.mOrientation = 180
        } else if (orientation in 261..279) {
            this.mOrientation = 270
        }
        try {
            // 判断自动旋转是否打开
            val flag =
                Settings.System.getInt(mActivity.contentResolver, Settings.System.ACCELEROMETER_ROTATION)
            // With auto-rotate off the requested orientation is kept as is.
            if (flag == 0) {
                return
            }
        } catch (e: Settings.SettingNotFoundException) {
            // A missing setting is logged and treated as if auto-rotate were on.
            e.printStackTrace()
        }

        if (preOrientation != this.mOrientation) {
            // Hands orientation back to the system so it can follow the sensor again.
            mActivity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
    }

}
