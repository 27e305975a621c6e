/*
 * Shows the score report for one exam paper whose id comes from the launching intent. onStart and
 * the share-closed event both fetch the report and hand it to initDataView, which fills the text
 * views, feeds the same score list to a two-column grid and a vertical detail list, and rebuilds a
 * section tree inside ll_container. Sharing shows rl_qr and then captures the whole scrollView as
 * one bitmap after a 400 ms delay. The activity stays registered on the event bus from onCreate to
 * onDestroy.
 */
package com.jallevo.app.qqk.welfare

import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.LinearLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.EventBusUtil
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.app.ScreenUtil
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.app.StatusBarCompat
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.view.NodeViewFactory
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.TreeView
import kotlinx.android.synthetic.main.activity_exam_report.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ExamReportActivity : BaseActivity() {
    private lateinit var scoreAdapter: ScoreAdapter
    private lateinit var detailAdapter: ScoreDetailAdapter

    /**
     * Created once in onCreate and reused on every reload, so initDataView clears its children
     * before adding new ones.
     */
    private lateinit var root: TreeNode
    /**
     * Stays empty when the activity is started without an intent.
     */
    private var paperExamId = ""
    /**
     * Runs the delayed screenshot; onDestroy drops its pending callbacks.
     */
    private val handler = Handler()

    companion object {
        const val PAPER_RELATION_ID = "paper_relation_id"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_report)
        // Needed for getEvent to receive the share-closed event; balanced by unregister in
        // onDestroy.
        EventBusUtil.register(this)

        root = TreeNode.root()
        intent?.let {
            paperExamId = it.getStringExtra(PAPER_RELATION_ID)
        }

        initView()
    }

    private fun initView() {
        StatusBarCompat.applyStatusBarColor(this@ExamReportActivity, Color.parseColor("#09C972"))

        val tvBack = toolbar_back
        tvBack.setOnClickListener {
            finish()
        }
        val tvTitle = toolbar_title
        tvTitle.text = "成绩报告"

        val tvShare = iv_right
        tvShare.setOnClickListener {
            // rl_qr is made visible before the capture so it appears in the shared image; getEvent
            // hides it again when sharing closes.
            rl_qr.visibility = View.VISIBLE
            AppDialogs.showLoading(this, true, "正在加载中...")
            // The capture and share dialog run 400 ms after the loading dialog is shown, not in
            // the click itself.
            handler.postDelayed({
                AppDialogs.showLoading(this, false)
                //滚动截屏
                val bitmap = ScreenUtil.getBitmapByScrollViewForFile(scrollView)
                ShareListDialogFragment.newInstance(this@ExamReportActivity,ShareListDialogFragment.TYPE_IMAGE, bitmap)
                        .show(supportFragmentManager,"ShareListDialogFragment")
            },400)
        }

        val layoutManager = GridLayoutManager(this@ExamReportActivity,2)
        rcy_score.layoutManager = layoutManager
        //滑动设置
        rcy_score.isNestedScrollingEnabled =false
        scoreAdapter = ScoreAdapter()
        rcy_score.adapter = scoreAdapter

        rcy_score_detail.layoutManager = LinearLayoutManager(this@ExamReportActivity, LinearLayoutManager.VERTICAL, false)
        //滑动设置
        rcy_score_detail.isNestedScrollingEnabled =false
        detailAdapter = ScoreDetailAdapter()
        rcy_score_detail.adapter = detailAdapter
    }

    override fun onStart() {
        super.onStart()
        // Fetching here reloads the report each time the activity returns to the foreground, so
        // initDataView must tolerate repeated calls.
        ExerciseRepository.ExamRepository.fetchExamReport(paperExamId) {
            initDataView(it)
        }
    }

    private fun initDataView(response: ExamReportResponse) {
        tv_name.text = response.name

        tv_score.text = response.score
        tv_total_score.text = "总分：${response.totalScore}分"

        tv_time.text = "用时:${response.duration}秒"
        // Only examType "1" maps to the full-paper label; any other value, including null, shows
        // the special label.
        tv_exam_type.text = if (response.examType == "1") "套卷模考" else "专项模考"
        tv_student_num.text = "本期考生: ${response.studentCount}人"
        tv_high_score.text = "${response.highScore}分"
        tv_average_score.text = "${response.averageScore}分"
        // A rank is shown only when rankState is "0"; every other state shows "--".
        if (response.rankState == "0") {
            tv_rank.text = response.rank.toString()
        } else {
            tv_rank.text = "--"
        }

        // Both adapters get the same scores list, one as a summary grid and one as a detail row
        // per entry.
        scoreAdapter.setNewData(response.scores)
        detailAdapter.setNewData(response.scores)

        // Without this, each reload would append a second copy of every section to the tree.
        if (root.children.size != 0) {
            root.children.clear()
        }

        for (chapterBean in response.sections) {
            val node = TreeNode(chapterBean)
            node.level = 0
            root.addChild(node)
        }

        val nodeViewFactory = NodeViewFactory(this@ExamReportActivity, 2, "", "")
        val treeView = TreeView(root, this@ExamReportActivity, nodeViewFactory)

        val view = treeView.getView()
        view.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        // Drops the tree view from the previous load so only one stays in the container.
        ll_container.removeAllViews()
        ll_container.addView(view)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getEvent(event: MessageEvent<Int>) {
        // Only EVENT_SHARE_CLOSED is handled; other codes are ignored.
        when (event.code) {
            ShareListDialogFragment.EVENT_SHARE_CLOSED -> {
                rl_qr.visibility = View.GONE
                ExerciseRepository.ExamRepository.fetchExamReport(paperExamId) {
                    initDataView(it)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBusUtil.unregister(this)
        // Stops a screenshot still pending after the share click from running on a destroyed
        // activity.
        handler.removeCallbacksAndMessages(null)
    }

    class ScoreAdapter : BaseQuickAdapter<ExamScoreResponse, BaseViewHolder>(R.layout.item_score_layout) {

        override fun convert(helper: BaseViewHolder?, item: ExamScoreResponse?) {
            // For title "Listening" and score 12 this shows "Listening得分" and "12分"; a null field
            // prints as "null".
            helper?.setText(R.id.tv_score_title, "${item?.title}得分")
            helper?.setText(R.id.tv_score_num, "${item?.score}分")
        }
    }

    class ScoreDetailAdapter : BaseQuickAdapter<ExamScoreResponse, BaseViewHolder>(R.layout.item_score_detail) {

        override fun convert(helper: BaseViewHolder?, item: ExamScoreResponse?) {
            helper?.setText(R.id.tv_question_type, item?.title)
            // With rightNum 8 and totalNum 10 this shows "8/10".
            helper?.setText(R.id.tv_right_num, "${item?.rightNum}/${item?.totalNum}")
            helper?.setText(R.id.tv_score_bit, "${item?.scoreRate}%")
            helper?.setText(R.id.tv_average_time, "${item?.averageTime}秒")
        }
    }
}
