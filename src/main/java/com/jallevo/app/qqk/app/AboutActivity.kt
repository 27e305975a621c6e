/*
 * Shows the about screen with the app name and a fixed "V1.0" label, and adds a build line to the
 * name after nine taps.
 */
package com.jallevo.app.qqk.app

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.doctor.huawei.R

class AboutActivity : BaseActivity() {
    /**
     * Counts taps on the name label. It is never reset and only the click listener reads it.
     */
    private var clickTimes = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<ImageView>(Id.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(Id.toolbar_title).setText(R.string.label_about_us)

        val aboutName =getString(R.string.app_name)+"V"+ "1.0"
        findViewById<TextView>(Id.about_name).let {
            it.text = aboutName
        }

        // 连续点击 9 次后显示构建信息
        findViewById<TextView>(Id.about_name).setOnClickListener {

            // Taps one to eight only increment the count. The ninth adds the build text.
            clickTimes++
            if (clickTimes < 9) return@setOnClickListener
            findViewById<TextView>(Id.about_name).text = findViewById<TextView>(Id.about_name).text.toString()+"\n"+"build release huaweiQQKDoctor 18"

            // Removing the listener stops any further additions, so the build line appears only
            // once.
            findViewById<TextView>(Id.about_name).setOnClickListener(null)
        }
    }
}
