package com.jallevo.app.qqk.course

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_public_live_course.*

/**
 * 公开直播课列表，分页加载；点一门课打开课程详情
 */
class PublicLiveCourseActivity : BaseActivity() {
    private val courseAdapter = CourseTabFragment.CourseTabAdapter()
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_public_live_course)
        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "直播课"
        public_live_recy.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        public_live_recy.adapter = courseAdapter
        courseAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
        courseAdapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, CourseDetailActivity::class.java).putExtra(CourseDetailActivity.COURSE_ID, courseAdapter.data[position].id))
        }
        courseAdapter.setOnLoadMoreListener({
            page++
            loadPage()
        }, public_live_recy)
        loadPage()
    }

    private fun loadPage() {
        PackageRepository.getPublicLiveCourses(page.toString()) {
            when {
                page == 1 -> {
                    courseAdapter.setNewData(it.data.toMutableList())
                    courseAdapter.disableLoadMoreIfNotFullPage(public_live_recy)
                }
                it.data.isEmpty() -> courseAdapter.loadMoreEnd()
                else -> {
                    courseAdapter.addData(it.data)
                    courseAdapter.loadMoreComplete()
                }
            }
        }
    }
}
