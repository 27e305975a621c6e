/*
 * Runs one level as a set of question pages without showing right or wrong. Each answer moves to
 * the next page after 300 ms, and the submit button calls onQuestionEnd. onQuestionEnd fills the
 * result cover with the counts once, shows it, and calls saveResult, which subclasses override.
 * Here saveResult draws the level title and sunshine icons from levelPoint and sends the point to
 * the server.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.qqk.doctor.huawei.R

/**
 * 闯关：一关的试题，作答时不判对错；答完最后一题或交卷后显示答对、答错、未答和得到的阳光（levelPoint），
 * 成绩存到服务端（得到阳光即通关，解锁下一关）；“查看解析”打开 ReportParseActivity
 */
open class LevelActivity : ExerciseActivity(), ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    companion object {
        const val ARG_ID = "ARG_ID"
        const val ARG_TITLE = "ARG_TITLE"
    }

    private var toolbarTitleView: TextView? = null
    private var coverView: View? = null
    /**
     * Set once by onQuestionEnd. After that, pending page moves do nothing and any second end call
     * returns early.
     */
    private var ended = false
    /**
     * Handler() binds to the looper of the thread that creates the activity, so delayed page moves
     * run on that thread.
     */
    private val handler = Handler()

    override fun getToolbarLayoutResId(): Int = R.layout.include_toolbar

    override fun getBottomLayoutResId(): Int = R.layout.include_bottom_exercise_level

    override fun getCoverLayoutResId(): Int = R.layout.cover_exercise_result

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
    }

    override fun onBottomLayoutCreated(view: View) {
        view.findViewById<TextView>(R.id.bottom_submit).setOnClickListener { onQuestionEnd() }
    }

    override fun onCoverLayoutCreated(view: View) {
        coverView = view
        view.findViewById<TextView>(R.id.result_parse).setOnClickListener {
            startActivity(Intent(this, ReportParseActivity::class.java))
        }
        view.findViewById<TextView>(R.id.result_back).setOnClickListener { finish() }
    }

    override fun loadData() {
        AppDialogs.showLoading(this, true, "正在加载试题..")
        ExerciseRepository.loadLevelQuestions(intent.getStringExtra(ARG_ID).orEmpty(), ::showQuestions) {
            AppDialogs.showErrorDialog(this) { finish() }
        }
    }

    /**
     * Shared with subclasses as their load callback: it hides the loading dialog, then installs
     * and shows the questions.
     */
    protected fun showQuestions(list: ArrayList<ExerciseQuestionResponse>) {
        AppDialogs.showLoading(this, false)
        setQuestionList(list)
        showAllQuestion()
    }

    override fun onQuestionPageChanged(index: Int) {
        toolbarTitleView?.text = "${index + 1}/$questionCount"
    }

    /** 作答后不显示对错和解析，结果在最后一起看 */
    override fun isShowParse(): Boolean = false

    override fun onUserAnswered(index: Int) {
        // Example: answering index 4 shows page index 5 after 300 ms, unless the result cover has
        // appeared in the meantime.
        handler.postDelayed({ if (!ended) showQuestionPage(index + 1) }, 300)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops pending page moves so none of them runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onQuestionEnd() {
        // Returns early if the cover has not been created yet; ended then stays false, so a later
        // call can still finish.
        val cover = coverView ?: return
        if (ended) return
        ended = true
        cover.findViewById<TextView>(R.id.result_right).text = questionCountRight()
        cover.findViewById<TextView>(R.id.result_wrong).text = questionCountWrong()
        cover.findViewById<TextView>(R.id.result_empty).text = questionCountEmpty()
        showCover()
        saveResult(cover)
    }

    /** 阳光与闯关结果；成绩存到服务端 */
    protected open fun saveResult(cover: View) {
        val point = levelPoint()
        // point is a string, and "0" means the level failed. Example: "2" gives a success title,
        // two green icons and one gray icon, because only i = 0 and i = 1 are below 2.
        cover.findViewById<TextView>(R.id.result_title).text = "第${levelSort}关 " + if (point == "0") "闯关失败" else "闯关成功"
        listOf(R.id.result_sunbeam_1, R.id.result_sunbeam_2, R.id.result_sunbeam_3).forEachIndexed { i, id ->
            cover.findViewById<ImageView>(id).setImageResource(
                if (point.toInt() > i) R.drawable.ic_level_sunbeam_green else R.drawable.ic_level_sunbeam_gray)
        }
        ExerciseRepository.saveLevelResult(intent.getStringExtra(ARG_ID).orEmpty(), point) {}
    }
}
