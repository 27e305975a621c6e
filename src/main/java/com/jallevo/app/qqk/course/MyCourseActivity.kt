package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_my_course.*

/**
 * 我的课程：买过的产品；点一个产品打开它的套餐列表
 */
class MyCourseActivity : BaseActivity() {
    private val courseAdapter = MyCourseAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_course)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "我的课程"
        my_course_recy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        my_course_recy.adapter = courseAdapter
        courseAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        courseAdapter.setOnItemClickListener { _, _, position ->
            val course = courseAdapter.data[position]
            startActivity(Intent(this, PackageListActivity::class.java)
                    .putExtra(PackageListActivity.TITLE, course.title)
                    .putExtra(PackageListActivity.PID, course.productId)
                    .putExtra(PackageListActivity.PAYTIME, course.payUpdateTime))
        }
        PackageRepository.getMyCourseList(UserManager.token(), UserManager.getUserId(), success = {
            courseAdapter.setNewData(it)
        })
    }

    class MyCourseAdapter : BaseQuickAdapter<MyCourseResponse, BaseViewHolder>(R.layout.item_my_course) {
        override fun convert(helper: BaseViewHolder, item: MyCourseResponse) {
            helper.setText(R.id.tv_my_course_title, item.title)
        }
    }
}
