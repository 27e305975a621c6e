/*
 * A chapter practice screen that loads one paper's questions page by page and lets the user
 * answer, show the analysis, redo, collect, report and share each question. loadData reads the
 * intent extras and fetches the resume position. getAllQuestion then chains page requests until
 * totalPage is reached, and initQuestionData hands the questions to the base class and opens the
 * resume page. Every button indexes ExerciseActivity.questionList() with currentQuestionIndex,
 * which only onQuestionPageChanged updates. finish switches back to all questions before saving
 * the answered records with the elapsed seconds, then cancels any pending auto-advance and clears
 * the questions.
 */
package com.jallevo.app.qqk.question.exercise

import android.content.Intent
import android.graphics.RectF
import android.net.Uri
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.model.GuidePage
import com.jallevo.app.qqk.R
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.ShareListDialogFragment
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.QuestionRecord
import com.jallevo.app.qqk.exam.questionShareSign
import com.jallevo.app.qqk.question.CorrectionActivity

/**
 * Receives answer-card picks from AnswerCardFragment and page-change and answer events from
 * ExerciseQuestionFragment.
 */
class ChapterActivity : ExerciseActivity(),
        AnswerCardFragment.Listener,
        ExerciseQuestionFragment.OnQuestionFragmentChangedListener {

    override fun onToolbarLayoutCreated(view: View) {
        toolbarTitleView = view.findViewById(R.id.toolbar_title)
        view.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        toolbarQuestionView = view.findViewById(R.id.toolbar_question)
        toolbarQuestionView?.setOnClickListener {
            // The wrong list is rebuilt before switching views; with no wrong question left there
            // is nothing to switch to, and the toggle hides.
            if (!hasErrorQuestion() && isShowingAllQuestion()) {
                toolbarQuestionView?.visibility = View.GONE
                return@setOnClickListener
            }
            if (isShowingAllQuestion()) {
                showErrorQuestion()
            } else {
                showAllQuestion()
            }
            // The label is picked from the state after the switch.
            toolbarQuestionView?.text = getString(if (isShowingAllQuestion()) R.string.label_view_question_answer_no
            else R.string.label_view_question_answer_all)
            refreshQuestion()
        }
        view.findViewById<ImageView>(R.id.toolbar_more).setOnClickListener {
            // The guard covers the time before any question has loaded, when index 0 is already
            // past the empty list.
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) return@setOnClickListener
            val question = ExerciseActivity.questionList()[currentQuestionIndex]
            // shareUrl comes from the base class; while it is null the button does nothing.
            shareUrl?.let {
                // The share link keeps the share page's path but drops its query, then appends the
                // question id and its share sign as two path segments.
                val url = Uri.parse(it)
                        .buildUpon()
                        .clearQuery()
                        .appendPath(question.id)
                        .appendPath(questionShareSign(question.id))
                        .build()
                val title = question.title
                ShareListDialogFragment.share(this, url.toString(), "求助万能的朋友圈，谁知道这道题答案选什么？", title)
            }
        }
    }

    override fun onBottomLayoutCreated(view: View) {
        parseView = view.findViewById(R.id.bottom_parse)
        view.findViewById<TextView>(R.id.bottom_parse).setOnClickListener {
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) return@setOnClickListener
            ExerciseActivity.questionList()[currentQuestionIndex].apply {
                // An unanswered question with its analysis hidden shows the analysis. Any other
                // case acts as redo: the answer is cleared and the analysis hidden.
                if (!isAnswered() && !showParse) {
                    showResult = false
                    showParse = true
                } else {
                    userAnswer = ""
                    showResult = true
                    showParse = false
                }
            }
            refreshQuestion()
            // The bottom bar is redrawn so the button swaps between its "view analysis" and "redo"
            // forms.
            resetBottomView(currentQuestionIndex)
        }
        view.findViewById<TextView>(R.id.bottom_answer_card).setOnClickListener {
            AnswerCardFragment.newInstance().show(supportFragmentManager, "AnswerCardFragment")
        }
        collectView = view.findViewById(R.id.bottom_collect)
        view.findViewById<TextView>(R.id.bottom_collect).setOnClickListener {
            toggleCollect()
        }
        view.findViewById<TextView>(R.id.bottom_correction).setOnClickListener {
            if (currentQuestionIndex >= ExerciseActivity.questionList().size) return@setOnClickListener
            ExerciseActivity.questionList()[currentQuestionIndex].apply {
                startActivity(Intent(this@ChapterActivity, CorrectionActivity::class.java).apply {
                    putExtra("ARG_QUESTION_ID", id)
                })
            }
        }
    }

    override fun getToolbarLayoutResId() = R.layout.include_toolbar_exercise_chapter

    override fun getBottomLayoutResId() = R.layout.include_bottom_exercise_chapter

    private var toolbarTitleView: TextView? = null

    private var toolbarQuestionView: TextView? = null

    private var parseView: TextView? = null

    private var collectView: TextView? = null

    private var knowledgePoint: String = ""

    /**
     * The title shows a 1-based position, so index 0 of 20 questions reads "1/20".
     */
    override fun onQuestionPageChanged(index: Int) {
        currentQuestionIndex = index
        toolbarTitleView?.text = "${index + 1}/${questionCount}"
        resetBottomView(index)
    }

    override fun onShowAllQuestion() {
        // The toggle appears only when at least one wrong question exists.
        toolbarQuestionView?.visibility = if (hasErrorQuestion()) View.VISIBLE else View.GONE
    }

    /**
     * The button offers redo when an answered question shows its result or its analysis is open,
     * because && binds tighter than ||. Otherwise it offers the analysis.
     */
    private fun resetBottomView(index: Int) {
        if (currentQuestionIndex >= ExerciseActivity.questionList().size) return
        val question = ExerciseActivity.questionList()[index]
        parseView?.setCompoundDrawablesWithIntrinsicBounds(0,
                if (question.showResult && question.isAnswered() || question.showParse) R.drawable.ic_redo else R.drawable.ic_light,
                0, 0)
        parseView?.text = getString(if (question.showResult && question.isAnswered() || question.showParse) R.string.label_redo_question
        else R.string.label_view_parse)
        collectView?.setCompoundDrawablesWithIntrinsicBounds(0, if (question.isCollected()) R.drawable.ic_collect_check else R.drawable.ic_collect_normal, 0, 0)
        collectView?.text = getString(if (question.isCollected()) R.string.label_has_collected else R.string.label_collect)
    }

    override fun loadData() {
        // All extras default to "" when missing. ARG_TOTAL_COUNT must still parse as an Int for
        // the page count below.
        val paperId = intent.getStringExtra(ARG_ID) ?: ""
        knowledgePoint = intent.getStringExtra(ARG_TITLE) ?: ""
        val totalCountString = intent.getStringExtra(ARG_TOTAL_COUNT) ?: ""
        exerciseTitle = knowledgePoint
        // Without a parent title, the app name is used.
        parentTitle = intent.getStringExtra(ARG_PARENT_TITLE) ?: getString(R.string.app_name)
        AppDialogs.showLoading(this, true, "正在加载试题..")
        // The count is split into pages of PageSize and one is always added, so 650 gives 2 + 1 =
        // 3 pages and 600 also gives 3.
        totalPage = (totalCountString.toInt() / PageSize + 1)
        ExerciseRepository.ExamPaperRepository.fetchIndex(paperId, {
            resumeIndex = it.index.toInt()
            // The server index is 1-based; an index of 0 means the chapter has no questions, and
            // the screen closes with RESULT_EMPTY.
            if ((resumeIndex - 1) >= 0) getAllQuestion(paperId, 1)
            else { AppDialogs.showLoading(this, false); setResult(RESULT_EMPTY); finish() }
        })
    }

    // Loads the pages one after another and builds the question pages once the last one has arrived.
    private fun getAllQuestion(paperId: String, page: Int) {
        // A page is requested only after the previous one arrives, so questions stay in order. For
        // totalPage 3 that means pages 1, 2 and 3, then initQuestionData. Any failed page shows
        // the error dialog, which finishes the screen.
        ExerciseRepository.ExamPaperRepository.loadQuestions(paperId, page.toString(),
                {
                    questionList.addAll(it)
                    if (page + 1 <= totalPage) {
                        getAllQuestion(paperId, page + 1)
                    } else {
                        initQuestionData(questionList)
                    }
                }, { AppDialogs.showErrorDialog(this) { finish() } })
    }

    private var resumeIndex: Int = 0

    private var totalPage: Int = 0

    private val questionList = ArrayList<ExerciseQuestionResponse>()

    /**
     * The parameter shadows the field of the same name; callers pass that field.
     */
    private fun initQuestionData(questionList: ArrayList<ExerciseQuestionResponse>) {
        AppDialogs.showLoading(this, false)
        questionList.forEach {
            // Questions without their own knowledge point take the chapter title from the intent.
            if (it.knowledgePoint.isNullOrBlank()) {
                it.knowledgePoint = knowledgePoint
            }
            // Questions answered before open with their result shown.
            it.showResult = it.isAnswered()
            it.exerciseMode = true
        }
        setQuestionList(questionList)
        showAllQuestion()
        // resumeIndex is 1-based, so a resume index of 5 opens page 4.
        showQuestionPage(resumeIndex - 1)
        // The clock starts after loading, so load time is not counted in the saved duration.
        startTime = System.currentTimeMillis()
    }

    /**
     * The local state flips first and the bottom bar redraws at once. The server call's callback
     * is empty, so its outcome does not change the screen.
     */
    private fun toggleCollect() {
        if (currentQuestionIndex >= ExerciseActivity.questionList().size) return
        ExerciseActivity.questionList()[currentQuestionIndex].apply {
            if (isCollected()) {
                uncollect()
                ExerciseRepository.ExamPaperRepository.uncollect(id, {})
            } else {
                collect()
                ExerciseRepository.ExamPaperRepository.collect(id, {})
            }
        }
        resetBottomView(currentQuestionIndex)
    }

    override fun onResume() {
        super.onResume()
        // The label names this guide to the library. Its two pages use the guide_exercise_1 and
        // guide_exercise_2 layouts.
        NewbieGuide.with(this)
                .setLabel("ChapterActivity")
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(RectF(0F, 0F, 1F, 1F))
                        .setLayoutRes(R.layout.guide_exercise_1))
                .addGuidePage(GuidePage.newInstance()
                        .addHighLight(RectF(0F, 0F, 1F, 1F))
                        .setLayoutRes(R.layout.guide_exercise_2))
                .show()
    }

    private var startTime: Long = 0L

    private var endTime: Long = 0L

    override fun finish() {
        val records = ArrayList<QuestionRecord>()
        // Switching back to all questions first makes the records cover the whole list, not only
        // the wrong-question view.
        showAllQuestion()
        // Only questions whose toRecord returns non-null are saved.
        ExerciseActivity.questionList().forEach { it.toRecord()?.apply { records.add(this) } }
        if (records.isNotEmpty()) {
            endTime = System.currentTimeMillis()
            // Milliseconds become whole seconds, so 95,400 ms is saved as 95.
            val time = (endTime - startTime) / 1000
            ExerciseRepository.ExamPaperRepository.saveRecords(records, time.toInt(), {})
        }
        // A pending auto-advance is cancelled so it cannot move pages after the questions are
        // cleared.
        handler.removeMessages(1)
        clearAllQuestion()
        super.finish()
    }

    override fun onUserAnswered(index: Int) {
        val question = ExerciseActivity.questionList()[index]
        // A right answer moves to the next page after 500 ms through message 1, with the target
        // page in arg1. A wrong answer stays on the page and refreshes the bottom bar and the
        // wrong-question toggle.
        if (question.isAnswered() && question.isRight) {
            handler.sendMessageDelayed(handler.obtainMessage(1, index + 1, 0), 500)
        } else {
            resetBottomView(index)
            toolbarQuestionView?.visibility = if (hasErrorQuestion()) View.VISIBLE else View.GONE
        }
    }

    /**
     * The answer card's position is passed straight through as the page index.
     */
    override fun onAnswerCardClicked(position: Int) {
        showQuestionPage(position)
    }

    override fun onClearAnswer() {
        clearUserAnswer()
    }

    // Message 1 moves on to the page given in arg1.
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            1 -> {
                showQuestionPage(msg.arg1)
                true
            }
            else -> {
                // Returning false lets the Handler's own handleMessage see any other message.
                false
            }
        }
    })

    /**
     * Only onQuestionPageChanged updates this index. The share, analysis, collect and correction
     * buttons all read the question at this index.
     */
    private var currentQuestionIndex: Int = 0

    companion object {
        private const val TAG = "ChapterActivity"

        /**
         * ARG_ID, ARG_TITLE, ARG_TOTAL_COUNT and ARG_PARENT_TITLE are the intent extra keys that
         * loadData reads.
         */
        const val ARG_ID = "ARG_ID"

        const val ARG_TITLE = "ARG_TITLE"

        const val ARG_TOTAL_COUNT = "ARG_TOTAL_COUNT"

        const val ARG_PARENT_TITLE = "ARG_PARENT_TITLE"

        /**
         * The number of questions per request page, used to derive totalPage.
         */
        const val PageSize = 300

        /**
         * The result code set when the server reports the chapter has no questions.
         */
        const val RESULT_EMPTY = 160

    }


}
