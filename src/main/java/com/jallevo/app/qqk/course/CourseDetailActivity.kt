package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.jallevo.app.qqk.payment.OrderActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_course_detail.*

/**
 * 课程详情：课程信息与课程表；未购买时下单购买，已购买时去学习
 */
class CourseDetailActivity : BaseActivity() {
    private var courseId = ""
    private var detail: CourseDetailResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_course_detail)
        courseId = intent.getStringExtra(COURSE_ID) ?: ""
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "课程详情"
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fl_schedule, ClassScheduleFragment()).commitNow()
        }
        tv_buy.setOnClickListener {
            val course = detail ?: return@setOnClickListener
            if (course.isBuy == "1") {
                startActivity(Intent(this, PackageDetailActivity::class.java).putExtra("product_id", course.id))
            } else {
                startActivity(Intent(this, OrderActivity::class.java)
                        .putExtra(OrderActivity.PRODUCT_ID, course.productId)
                        .putExtra(OrderActivity.ARG_TITLE, course.title)
                        .putExtra(OrderActivity.ARG_PRICE, course.price)
                        .putExtra(OrderActivity.ARG_SHOW_ADDRESS, course.bookFlag != "0"))
            }
        }
    }

    /** 每次回到页面都重新加载，购买后显示为已购买 */
    override fun onStart() {
        super.onStart()
        PackageRepository.getCourseDetail(courseId, UserManager.getUserId()) {
            detail = it
            tv_course_title.text = it.title
            tv_course_date.text = "开课：" + AppToastUtil.formatDate(it.startTime.toInt()) + "-" + AppToastUtil.formatDate(it.endTime.toInt())
            tv_course_price.text = if (it.price == "0.00") "免费" else "¥" + AppToastUtil.formatPrice(it.price)
            ImageLoader.load(iv_course_icon, it.icon, R.drawable.welfare_activity_default)
            tv_buy.text = if (it.isBuy == "1") "去学习" else "立即购买"
            // 课程表：课程ID,是否已购买
            EventBusUtil.sendEvent(MessageEvent(1, "${it.id},${it.isBuy}"))
        }
    }

    companion object {
        const val COURSE_ID = "courseId"
    }
}
