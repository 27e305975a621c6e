package com.jallevo.app.qqk.course

import android.support.v7.widget.RecyclerView
import android.widget.ListView
import com.flyco.tablayout.CommonTabLayout
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** All courses: each tab's packages page by page, the grade filter and the sort orders, a row opens its detail. */
@RunWith(RobolectricTestRunner::class)
class AllCourseTest : ServerTest() {
    private val activity by lazy { launch(AllCourseActivity::class.java) }
    /**
     * Tabs are picked by their order among the fragment manager's CourseTabFragments, so index i
     * is the i-th tab added.
     */
    private fun tab(i: Int) = activity.supportFragmentManager.fragments.filterIsInstance<CourseTabFragment>()[i]
    private fun list(i: Int) = tab(i).view!!.findViewById<RecyclerView>(R.id.course_all_recycler)
    /**
     * Rows are compared by course id only, read straight from the adapter's data list.
     */
    private fun ids(i: Int) = (list(i).adapter as CourseTabFragment.CourseTabAdapter).data.map { it.id }

    /** Picks entry [position] of the left (grade) or right (sort) drop-down of tab 0. */
    private fun choose(side: Int, position: Int) {
        tab(0).view!!.findViewById<android.view.View>(side).performClick()
        val popup = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        val options = popup.contentView.findViewById<ListView>(com.jallevo.app.qqk.R.id.pop_lv_one)
        // The click goes to the popup shown last, so the drop-down has to be opened first in the
        // same call.
        options.performItemClick(null, position, position.toLong())
    }

    /** Scrolls tab 0 to its end, which asks for the next page. */
    private fun scrollToEnd() {
        // Scrolling to the last row and then running a layout pass is what asks for the next page.
        list(0).scrollToPosition(ids(0).size - 1)
        activity.layout()
    }

    @Test
    fun packagesLoadPageByPageAndFollowFilterAndSort() {
        // The first page holds 10 courses, c1 to c10; the next page adds one more, 11 in all.
        awaitMain { ids(0).size == 10 }
        assertEquals((1..10).map { "c$it" }, ids(0))
        scrollToEnd()
        awaitMain { ids(0).size == 11 }

        // Position 2 of the grade list keeps only the even-numbered courses of the seeded data.
        choose(R.id.ll_left, 2) // 中药套餐: grade g2
        awaitMain { ids(0) == listOf("c2", "c4", "c6", "c8", "c10") }
        choose(R.id.ll_right, 1) // 价格排序
        awaitMain { ids(0) == listOf("c8", "c2", "c10", "c4", "c6") }
        choose(R.id.ll_right, 2) // 购买人数
        awaitMain { ids(0) == listOf("c10", "c4", "c8", "c2", "c6") }

        // Leaving the tab and coming back resets filter, sort and paging: the next page is the unfiltered one.
        val tabs = activity.findViewById<CommonTabLayout>(R.id.tabLayout)
        tabs.getChildAt(1).performClick()
        awaitMain { ids(1) == listOf("c12", "c13") }
        tabs.getChildAt(2).performClick()
        awaitMain { ids(2) == listOf("c14") }
        tabs.getChildAt(0).performClick()
        // The first id is checked as well as the size, so the unfiltered first page is seen and
        // not the sorted, filtered one.
        awaitMain { ids(0).size == 10 && ids(0)[0] == "c1" }
        scrollToEnd()
        awaitMain { ids(0).size == 11 && ids(0)[10] == "c11" }
    }

    @Test
    fun aPackageOpensItsDetail() {
        awaitMain { ids(0).isNotEmpty() }
        activity.layout()
        // Position 1 is the second row, so its detail must open with c2.
        list(0).findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val next = activity.nextStarted()!!
        assertEquals(CourseDetailActivity::class.java.name, next.component!!.className)
        assertEquals("c2", next.getStringExtra("courseId"))
    }
}
