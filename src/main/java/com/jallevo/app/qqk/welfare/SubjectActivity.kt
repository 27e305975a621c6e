/*
 * Shows a paged list of activity entries and opens a web page for the tapped one. onStart requests
 * page 1 from ExerciseRepository.AdsApi.getActivities, and the load-more listener requests each
 * later page. getActivityList's callback either replaces or appends the adapter's data, depending
 * on the page. pageNum is the state that onStart and the load-more listener share.
 */
package com.jallevo.app.qqk.welfare

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_subject.*

class SubjectActivity : BaseActivity() {

    private lateinit var subjectAdapter: SubjectAdapter
    // Last page requested, starting at 1; load-more raises it before each fetch.
    private var pageNum: Int = 1
    // Express text of the last tapped item, passed to WebActivity, with null stored as an empty
    // string.
    private var description: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subject)
        initView()
    }

    private fun initView() {

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.text = "专题活动"

        subject_recy.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        subjectAdapter = SubjectAdapter()
        subject_recy.adapter = subjectAdapter
        // Shown whenever the adapter holds no items, such as after an empty first page.
        subjectAdapter.emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null)

        //加载更多，pageNum+1
        subjectAdapter.setOnLoadMoreListener({
            pageNum++
            getActivityList(pageNum)
        }, subject_recy)

        // The tapped row's linkValue is the page WebActivity opens.
        subjectAdapter.setOnItemClickListener { _, _, position ->
            val item = subjectAdapter.getItem(position)
            description = item!!.express.orEmpty()
            WebActivity.start(this, subjectAdapter.data[position].linkValue, true, description)
        }
    }

    override fun onStart() {
        super.onStart()
        // Resetting here reloads from page 1 on every return to the screen, so pages already
        // appended are replaced.
        pageNum = 1
        getActivityList(1)
    }

    private fun getActivityList(page: Int) {
        ExerciseRepository.AdsApi.getActivities(
            "5", page.toString(), "10", UserManager.getUserId()
        ) {
            // Page 1 replaces the list and disables load-more if it doesn't fill the screen; a
            // later empty page ends load-more, and a non-empty one is appended.
            if (page == 1) {
                subjectAdapter.setNewData(it)
                subjectAdapter.disableLoadMoreIfNotFullPage(subject_recy)
            } else {
                if (it.size == 0) {
                    subjectAdapter.loadMoreEnd()
                } else {
                    subjectAdapter.addData(it)
                    subjectAdapter.loadMoreComplete()
                }
            }
        }
    }

    internal class SubjectAdapter : BaseQuickAdapter<AdsActivityResponse, BaseViewHolder>(
        R.layout.item_welfare_more_layout
    ) {

        /**
         * Binds title, express and image, with a default drawable for the image.
         */
        override fun convert(helper: BaseViewHolder, item: AdsActivityResponse) {
            helper.setText(R.id.tv_footer_title, item.title)
            helper.setText(R.id.tv_footer_express, item.express)
            ImageLoader.load(
                helper.getView(R.id.iv_footer_icon), item.imageUrl, R.drawable.welfare_activity_default
            )
        }
    }

}
