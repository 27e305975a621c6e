/*
 * Shows a paged list of mock exams in a RecyclerView and opens a sign-up screen for the exam the
 * user taps. Each onStart resets page to 1 and calls getDataList, which passes the page to
 * ExerciseRepository.ExamRepository.loadExams. The load-more listener raises page and fetches
 * again, and the callback decides by page whether to replace or append rows. ExamSiteAdapter turns
 * each ExamSiteResponse into labelled lines whose values are coloured with spans.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R

/**
 * @Description 全部模考列表
 */
class ExamActivity : BaseActivity() {
    private lateinit var examAdapter: ExamSiteAdapter
    /**
     * Current page, sent to the repository as a string; onStart resets it and only the load-more
     * listener raises it.
     */
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam)
        initView()
    }

    private fun initView() {
        findViewById<TextView>(ViewIds.id.toolbar_title).text = "全部模考"
        findViewById<ImageView>(ViewIds.id.toolbar_back).setOnClickListener {
            finish()
        }

        // The adapter is created here, before onStart, because getDataList uses this lateinit
        // field.
        examAdapter = ExamSiteAdapter()
        findViewById<RecyclerView>(ViewIds.id.exam_rcy).adapter = examAdapter
        findViewById<RecyclerView>(ViewIds.id.exam_rcy).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        // The page is raised before the request, so the callback sees the same page number it
        // asked for.
        examAdapter.setOnLoadMoreListener({
            page++
            getDataList()
        }, findViewById<RecyclerView>(ViewIds.id.exam_rcy))
        // Position i indexes the adapter's current data, so the tapped row's examId is passed to
        // ExamSignUpActivity under the key "examId".
        examAdapter.setOnItemClickListener { _, _, i ->
            startActivity(Intent(this, ExamSignUpActivity::class.java)
                    .putExtra("examId", examAdapter.data[i].examId))
        }
        examAdapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null))
    }

    override fun onStart() {
        super.onStart()
        // Reloads from page 1 on every return to the screen.
        page = 1
        getDataList()
    }

    private fun getDataList() {
        ExerciseRepository.ExamRepository.loadExams(page.toString()) {
            // Page 1 replaces all rows; if the first page doesn't fill the list, load-more is
            // switched off.
            if (page == 1) {
                examAdapter.setNewData(it)
                examAdapter.disableLoadMoreIfNotFullPage(findViewById(ViewIds.id.exam_rcy))
            } else if (it.size == 0) {
                // An empty later page ends load-more; a non-empty one is appended and the loading
                // state is cleared.
                examAdapter.loadMoreEnd()
            } else {
                examAdapter.addData(it)
                examAdapter.loadMoreComplete()
            }
        }
    }


    class ExamSiteAdapter : BaseQuickAdapter<ExamSiteResponse, BaseViewHolder>(R.layout.item_exam_game_layout) {
        public override fun convert(holder: BaseViewHolder?, item: ExamSiteResponse?) {
            bindSite(holder, item)
        }

        protected fun bindSite(holder: BaseViewHolder?, item: ExamSiteResponse?) {
            //模考标题
            holder?.setText(R.id.title, item?.title)

            //模考时间
            val textTime = "模考时间：" + item?.examTime
            val spannableString = SpannableString(textTime)
            val foregroundColorSpan = ForegroundColorSpan(Color.parseColor("#FF151515"))
            // The label "模考时间：" is 5 characters, so the span colours only the value, from index 5
            // to the end.
            spannableString.setSpan(foregroundColorSpan, 5, textTime.length, 0)
            holder?.setText(R.id.tv_time, spannableString)

            //模考类型
            val strType = "模考类型：" + (if (item?.examType == "0") "专项" else "套卷") + "模考"
            // An examType of "0" reads 专项; any other value, or a null item, reads 套卷.
            val typeSpan = SpannableString(strType)
            typeSpan.setSpan(ForegroundColorSpan(Color.parseColor("#FF151515")), 5, strType.length, 0)
            holder?.setText(R.id.tv_type, typeSpan)

            //报名人数
            val strSignUpCount = "报名人数：" + item?.signUpCount + "人"
            val signUpCountSpan = SpannableString(strSignUpCount)
            // The span ends one character short of the length, so the trailing "人" keeps the
            // default colour.
            signUpCountSpan.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), 5, strSignUpCount.length - 1, 0)
            holder?.setText(R.id.tv_number, signUpCountSpan)
            /**
             * 参与
             *  为 "0" 时显示场次，否则显示已报名
             * */
            if (item?.signUpStatus == "0") {
                val strTake = "参与：" + "${item.takenCount}/${item.totalCount}场"
                val takeSpan = SpannableString(strTake)
                // "参与：" is 3 characters; for "2/5场" the span runs from index 3 up to the slash,
                // colouring only the taken count.
                takeSpan.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), 3, strTake.indexOf("/"), 0)
                holder?.setText(R.id.tv_take, takeSpan)
            } else {
                val strTake = "参与：" + "已报名"
                val takeSpan = SpannableString(strTake)
                // Indices 3 to 6 cover exactly the three characters of "已报名". A null item also
                // takes this branch.
                takeSpan.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), 3, 6, 0)
                holder?.setText(R.id.tv_take, takeSpan)
            }


        }

    }
}
