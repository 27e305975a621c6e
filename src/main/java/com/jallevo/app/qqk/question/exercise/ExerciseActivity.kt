/*
 * Runs a paged quiz screen: subclasses supply the toolbar, bottom and optional cover layouts, and
 * this base inflates them, wires a swipe-controllable pager and keeps the screen on while resumed.
 * Question data lives in companion lists shared by every instance. setQuestionList fills the full
 * list, hasErrorQuestion derives the wrong-answer list, and showAllQuestion or showErrorQuestion
 * rebuilds one pager fragment per question of the chosen list. The isShowAllQuestion flag decides
 * which list questionList() and the counters read. The ad and share URL are fetched once and
 * cached in the companion.
 */
package com.jallevo.app.qqk.question.exercise

import android.os.Bundle
import android.support.annotation.LayoutRes
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.ViewPager
import android.view.View

import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.exam.ExerciseRepository.AdsApi
import com.jallevo.app.qqk.exam.ExerciseRepository.ExamPaperRepository
import com.jallevo.app.qqk.question.exercise.widget.ExerciseViewPager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_exercise.*

abstract class ExerciseActivity : BaseActivity() {

    // Holds one fragment per question of the list currently shown; its size is the pager's page
    // count, and only createFragment refills it.
    private val exerciseFragmentList = ArrayList<Fragment>()
    private var exercisePagerAdapter: ExercisePagerAdapter? = null

    @LayoutRes
    abstract fun getToolbarLayoutResId(): Int

    @LayoutRes
    abstract fun getBottomLayoutResId(): Int

    abstract fun onToolbarLayoutCreated(view: View)

    abstract fun onBottomLayoutCreated(view: View)

    open fun onQuestionEnd() {
    }

    open fun isCanScrollQuestion(): Boolean = true

    open fun onCoverLayoutCreated(view: View) {
    }

    @LayoutRes
    open fun getCoverLayoutResId(): Int = 0

    open fun onShowAllQuestion() {
    }

    abstract fun loadData()

    abstract fun onQuestionPageChanged(index: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_exercise)

        exercise_toolbar_layout.removeAllViews()
        // Inflated without attaching, so the subclass can set up the view in
        // onToolbarLayoutCreated before it is added.
        val toolBarView = layoutInflater.inflate(getToolbarLayoutResId(), exercise_toolbar_layout, false)
        onToolbarLayoutCreated(toolBarView)
        exercise_toolbar_layout.addView(toolBarView)

        val bottomLayoutResId = getBottomLayoutResId()
        // The bottom area is optional: an id of 0 or less hides the container instead of inflating
        // anything.
        if (bottomLayoutResId > 0) {
            exercise_bottom_layout.visibility = View.VISIBLE
            exercise_bottom_layout.removeAllViews()
            val bottomView = layoutInflater.inflate(bottomLayoutResId, exercise_bottom_layout, false)
            onBottomLayoutCreated(bottomView)
            exercise_bottom_layout.addView(bottomView)
        } else {
            exercise_bottom_layout.visibility = View.GONE
        }

        exercisePagerAdapter = ExercisePagerAdapter(supportFragmentManager)
        exercise_pager.adapter = exercisePagerAdapter
        // Read once here, so a later change in isCanScrollQuestion's result has no effect on this
        // pager.
        exercise_pager.setCanScroll(isCanScrollQuestion())
        exercise_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                onQuestionPageChanged(position)
            }
        })

        val coverLayoutResId = getCoverLayoutResId()
        // The default id of 0 skips inflating a cover.
        if (coverLayoutResId > 0) {
            exercise_cover.removeAllViews()
            val coverView = layoutInflater.inflate(coverLayoutResId, exercise_cover, false)
            onCoverLayoutCreated(coverView)
            exercise_cover.addView(coverView)
        }

        // A cached ad is reused. Otherwise the first item of a non-empty result is kept, and an
        // empty result leaves it null, so the next onCreate tries again.
        if (parseAd == null) {
            AdsApi.loadAds {
                if (it.isNotEmpty()) {
                    parseAd = it.first()
                }
            }
        }

        // Fetched only while no share URL is cached in the companion.
        if (shareUrl == null) {
            ExamPaperRepository.loadH5Report {
                shareUrl = it.questionShareUrl
            }
        }

        // Runs last, so the pager and adapter already exist when the subclass loads its questions.
        loadData()
    }

    /* 答题界面保持常亮，禁止系统锁屏 */
    override fun onResume() {
        super.onResume()

        exercise_pager.keepScreenOn = true
    }

    override fun onPause() {
        super.onPause()

        // Clearing the flag here limits the always-on screen to the time the activity is in the
        // foreground.
        exercise_pager.keepScreenOn = false
    }

    // Replaces the contents of the shared list in place but builds no fragments; showAllQuestion
    // is needed for the pager to show them.
    fun setQuestionList(newData: ArrayList<ExerciseQuestionResponse>) {
        questionList.clear()
        questionList.addAll(newData)
    }

    val questionCount: Int get() = exerciseFragmentList.size

    fun refreshQuestion() {
        exercisePagerAdapter?.notifyDataSetChanged()
    }

    // The first notify empties the pager before new fragments are added. Each fragment receives
    // only its index, and the second notify shows the new pages. Both notifies recreate every page
    // because getItemPosition returns POSITION_NONE.
    private fun createFragment(list: ArrayList<ExerciseQuestionResponse>) {
        exerciseFragmentList.clear()
        refreshQuestion()
        list.forEachIndexed { index, question ->
            exerciseFragmentList.add(ExerciseQuestionFragment.newInstance(index))
        }
        refreshQuestion()
        onQuestionPageChanged(0)
    }

    fun showCover() {
        exercise_toolbar_layout.visibility = View.GONE
        exercise_bottom_layout.visibility = View.GONE
        exercise_pager.visibility = View.GONE
        exercise_cover.visibility = View.VISIBLE
    }

    fun hideCover() {
        exercise_toolbar_layout.visibility = View.VISIBLE
        exercise_bottom_layout.visibility = View.VISIBLE
        exercise_pager.visibility = View.VISIBLE
        exercise_cover.visibility = View.GONE
    }

    fun isShowingAllQuestion(): Boolean = isShowAllQuestion

    // Unanswered questions are not errors. For example, with one wrong, one right and one
    // unanswered question, the list ends with one item and the method returns true.
    fun hasErrorQuestion(): Boolean {
        errorQuestionList.clear()
        questionList.forEach { question ->
            if (question.isAnswered && !question.isRight) {
                errorQuestionList.add(question)
            }
        }
        return errorQuestionList.isNotEmpty()
    }

    // The flag is set before the rebuild, so questionList() and the counters already read the
    // error list when onQuestionPageChanged(0) fires.
    fun showErrorQuestion() {
        isShowAllQuestion = false
        createFragment(errorQuestionList)
    }

    fun showAllQuestion() {
        isShowAllQuestion = true
        createFragment(questionList)
        onShowAllQuestion()
    }

    fun firstQuestionPage() {
        exercise_pager.setCurrentItem(0, false)
    }

    // The index one past the last page signals the end. With 10 pages, index 10 calls
    // onQuestionEnd, while -1 or 11 is ignored.
    fun showQuestionPage(index: Int) {
        if (index in 0 until exerciseFragmentList.size) {
            exercise_pager.setCurrentItem(index, false)
        } else if (index == exerciseFragmentList.size) {
            onQuestionEnd()
        }
    }

    // The error list holds the same objects as the full list, so clearing answers in error mode
    // also clears them in the full list.
    fun clearUserAnswer() {
        questionList().forEach {
            it.userAnswer = ""
        }
        refreshQuestion()
    }

    inner class ExercisePagerAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return exerciseFragmentList[position]
        }

        override fun getCount(): Int {
            return questionCount
        }

        /**
         * Reporting every page as gone makes notifyDataSetChanged drop and re-request all
         * fragments.
         */
        override fun getItemPosition(obj: Any): Int {
            return POSITION_NONE
        }
    }

    companion object {
        /**
         * Static storage: it is shared by all instances and outlives the activity until
         * clearAllQuestion empties it.
         */
        private val questionList = ArrayList<ExerciseQuestionResponse>()
        private val errorQuestionList = ArrayList<ExerciseQuestionResponse>()
        internal var parseAd: AdsActivityResponse? = null
        internal var shareUrl: String? = null
        internal var levelSort: Int = 0
        internal var levelId: String = ""
        internal var parentTitle: String = ""
        internal var exerciseTitle: String = ""
        /** 记录每道题的用时（setTimeSpent） */
        internal var timingEnabled = false
        var isShowAllQuestion = false

        internal fun isTimingEnabled(): Boolean = timingEnabled

        internal fun questionList(): ArrayList<ExerciseQuestionResponse> {
            // Chosen by the mode flag, so callers always see the list currently in the pager.
            return if (isShowAllQuestion) questionList else errorQuestionList
        }

        /**
         * All three counters return their counts as strings and follow the current mode's list.
         */
        internal fun questionCountRight(): String = questionList().count { it.isAnswered && it.isRight }.toString()

        internal fun questionCountWrong(): String = questionList().count { it.isAnswered && !it.isRight }.toString()

        internal fun questionCountEmpty(): String = questionList().count { !it.isAnswered }.toString()

        internal fun clearAllQuestion() {
            questionList.clear()
            errorQuestionList.clear()
        }

        /**
         * Gives one point at each of 9, 12 and 15 right answers, up to 3. For example, 13 right
         * answers give 2.
         */
        internal fun levelPoint(): String {
            var point = 0
            val rightCount = questionCountRight().toInt()
            if (rightCount >= 9) {
                point++
            }
            if (rightCount >= 12) {
                point++
            }
            if (rightCount >= 15) {
                point++
            }
            return point.toString()
        }
    }
}
