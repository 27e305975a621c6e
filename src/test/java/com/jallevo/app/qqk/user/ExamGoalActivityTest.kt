/*
 * Checks that choosing an exam goal saves it on the server and in UserManager, reloads the lessons
 * and opens the main screen. An EventBus subscriber records the code of each MessageEvent posted
 * meanwhile, so the test can wait for the one that follows the choice. Row highlight is read from
 * each row's text colour.
 */
package com.jallevo.app.qqk.user

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.MessageEvent
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.qqk.doctor.huawei.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExamGoalActivityTest : ServerTest() {

    /**
     * Registered only for the test's duration; it collects every posted MessageEvent code in
     * order.
     */
    class Events {
        val codes = ArrayList<Int>()
        @Subscribe
        fun onEvent(event: MessageEvent<*>) {
            codes.add(event.code)
        }
    }

    private fun rowColors(list: RecyclerView) = (0 until list.childCount).map { (list.getChildAt(it) as TextView).currentTextColor }

    @Test
    fun choosingAGoalSavesItAndLoadsItsLessons() {
        signIn()
        val events = Events()
        EventBus.getDefault().register(events)
        val activity = launch(ExamGoalActivity::class.java, Intent().putExtra("KEY_TARGET", "TARGET_MAIN"))
        val list = activity.findViewById<RecyclerView>(R.id.goal_list)
        awaitMain { list.adapter!!.itemCount > 0 }
        // The list is measured and laid out by hand at 1000 by 2000 px so its rows exist as
        // children.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 2000)

        // this flavor offers only its own two exam categories
        assertEquals(listOf("执业中药师", "执业西药师"), (0 until list.childCount).map { (list.getChildAt(it) as TextView).text.toString() })
        val white = activity.resources.getColor(R.color.color_white)
        val green = activity.resources.getColor(R.color.color_FF00B956)
        // the user's current goal is highlighted
        assertEquals(listOf(white, green), rowColors(list))
        list.getChildAt(1).performClick()
        // Waits for a MessageEvent with code 11, then unregisters so later events are not
        // recorded.
        awaitMain { events.codes.contains(11) }
        EventBus.getDefault().unregister(events)
        // Laid out again so the rebound rows show their new colours.
        list.layout(0, 0, 1000, 2000)
        // the chosen row is highlighted
        assertEquals(white, rowColors(list)[1])

        // Choosing row 1 sets exam type 7 on the server and locally, and that type's lessons 701
        // to 704 replace the previous set.
        assertEquals("7", server.state.accounts[0].examTypeId)
        assertEquals("7", UserManager.getExamTypeId())
        assertEquals(listOf("701", "702", "703", "704"), UserManager.lessons.map { it.lessonId })
        assertEquals(MainActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }
}
