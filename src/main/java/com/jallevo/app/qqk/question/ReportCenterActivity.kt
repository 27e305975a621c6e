/*
 * Opens the report page as a plain WebActivity. start passes the given URL and a fixed title as
 * extras, and nothing else is overridden.
 */
package com.jallevo.app.qqk.question

import android.app.Activity
import android.content.Intent
import com.jallevo.app.qqk.app.WebActivity

/**
 * 报告中心：当前科目的做题报告（网页）
 */
class ReportCenterActivity : WebActivity() {
    companion object {
        fun start(activity: Activity, url: String) {
            activity.startActivity(
                Intent(activity, ReportCenterActivity::class.java)
                    .putExtra(WebActivity.KEY_URL, url)
                    .putExtra(WebActivity.KEY_TITLE, "报告中心")
            )
        }
    }
}
