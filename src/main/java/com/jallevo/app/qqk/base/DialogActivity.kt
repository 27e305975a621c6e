/*
 * Shows a banner dialog for an ad item that is passed in the launch intent under BANNER. The
 * item's image and title are displayed, the close button finishes the activity, and the look
 * button routes to the banner's target. Routing goes through bannerToDetail, which starts the
 * target screen, finishes this activity and then reports the hit with a callback that does
 * nothing.
 */
package com.jallevo.app.qqk.base

import android.content.Intent
import android.os.Bundle
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_dialog.*

class DialogActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dialog)

        iv_close.setOnClickListener {
            finish()
        }

        // Callers must put an AdsActivityResponse parcelable under BANNER; the listener below
        // captures this same item.
        val extra = intent.getParcelableExtra<AdsActivityResponse>(BANNER)
        ImageLoader.load(iv_dialog, extra.imageUrl)
        tv_title.text = extra.title

        btn_look.setOnClickListener {
            bannerToDetail(extra)
        }
    }

    // Opens the banner's target, closes the dialog and records the click
    private fun bannerToDetail(item: AdsActivityResponse) {
        // Link type "1" targets in-app screens. The three listed values open AllCourseActivity at
        // tabs 1, 0 and 2, one value opens the public live course list, and any other value is
        // passed as courseId to CourseDetailActivity. Any other link type hands linkValue to
        // WebActivity.
        if (item.linkType == "1") {
            when (item.linkValue) {
                "jp" -> AllCourseActivity.startToActivity(this@DialogActivity, type = 1)
                "yh" -> AllCourseActivity.startToActivity(this@DialogActivity, type = 0)
                "shsh" -> AllCourseActivity.startToActivity(this@DialogActivity, type = 2)
                "gkk" -> startActivity(Intent(this@DialogActivity, PublicLiveCourseActivity::class.java))
                else -> startActivity(Intent(this@DialogActivity, CourseDetailActivity::class.java)
                        .putExtra("courseId", item.linkValue))
            }

        } else {
            WebActivity.start(this@DialogActivity, item.linkValue)
        }
        finish()
        ExerciseRepository.Client.recordHit(item.id, UserManager.token(), AdsRecordCallback)
    }


    companion object {
        const val BANNER = "banner"
    }

    private object AdsRecordCallback : () -> Unit {
        override fun invoke() {
        }
    }
}
