/*
 * Runs the live room screen against the room host that LiveSDK.host returns for a room id. Each
 * test has a teacher join, then plays messages, streams, announcements or failures while checking
 * the room's views. Rooms are entered with the intent that LiveSDKManager.enterRoom starts from a
 * bare activity, so the extras are those the entry path writes. The enter helper then waits until
 * the loading cover is gone. Host events and clicks are delivered on the main looper, so checks
 * either wait through awaitMain or idle the looper first. Dialogs are found by fragment tag or as
 * the latest shadow dialog.
 */
package com.jallevo.app.qqk.live

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.SensorManager
import android.os.Looper
import android.provider.Settings
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants.LPUserType
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.livecore.ppt.PPTView
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PackageDetailActivity
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.payment.OrderActivity
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.view.LiveCourseDialog
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LiveRoomTest : ServerTest() {
    /**
     * Joined to each room before the student enters; its messages drive the chat and course push
     * checks.
     */
    private val teacher = LPUserModel("t1", "王老师", "", LPUserType.Teacher)

    /** The intent LiveSDKManager starts the room with, as "continue studying" of a live package does. */
    private fun roomIntent(roomId: String): Intent {
        // Any bare activity can be the caller; only the intent it starts is kept.
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveSDKManager.enterRoom(from, roomId, "sign-$roomId")
        // Fails with a NullPointerException if enterRoom refused the id or the sign and started
        // nothing.
        return from.nextStarted()!!
    }

    private fun enter(roomId: Long): LiveRoomActivity {
        val room = launch(LiveRoomActivity::class.java, roomIntent(roomId.toString()))
        // rl_loading is hidden once the room has been entered, so callers get a joined room.
        awaitMain { room.findViewById<View>(R.id.rl_loading).visibility == View.GONE }
        return room
    }

    /**
     * Counts rows through the adapter, which includes rows that are not laid out yet.
     */
    private fun LiveRoomActivity.chatRows(): Int = findViewById<RecyclerView>(R.id.chat_rcy).adapter!!.itemCount

    /**
     * Returns null when no dialog fragment with that tag is attached.
     */
    private fun LiveRoomActivity.dialog(tag: String): DialogFragment? =
        supportFragmentManager.findFragmentByTag(tag) as DialogFragment?

    @Test
    fun enteringTheRoomHidesTheLoadingAndShowsHowManyAreIn() {
        signIn()
        val from = Robolectric.buildActivity(Activity::class.java).setup().get()
        LiveSDKManager.enterRoom(from, "", "sign")
        // An empty room id or an empty sign is refused with a toast naming the empty field.
        assertEquals("房间ID不能为空", latestToast())
        LiveSDKManager.enterRoom(from, "7001", "")
        assertEquals("sign不能为空", latestToast())
        val errors = ArrayList<String>()
        // The overload with a callback reads its two strings as a code and a name and reports each
        // empty one to the callback instead; the messages arrive in call order.
        LiveSDKManager.enterRoom(from, "", "小林") { errors.add(it) }
        LiveSDKManager.enterRoom(from, "code", "") { errors.add(it) }
        assertEquals(listOf("code is empty", "name is empty"), errors)
        // None of the four refused calls started an activity.
        assertNull(from.nextStarted())

        // the seeded live lesson of package p2, entered from its schedule
        val host = LiveSDK.host(21)
        host.join(teacher)
        val detail = launch(PackageDetailActivity::class.java, Intent().putExtra("product_id", "p2"))
        listOf("直播课", "一月直播", "直播：抗菌药物").forEach {
            awaitMain { detail.layout(); detail.window.decorView.findText(it) != null }
            detail.clickText(it)
        }
        awaitMain { shadowOf(detail).peekNextStartedActivity() != null }
        val room = launch(LiveRoomActivity::class.java, detail.nextStarted())
        awaitMain { room.findViewById<View>(R.id.rl_loading).visibility == View.GONE }
        // Two people: the teacher who joined first and the signed-in user.
        assertEquals("2人", room.textOf(R.id.tv_people_num))
        // Exactly one slide view is attached to the main container after entering.
        assertEquals(1, room.findViewById<android.view.ViewGroup>(R.id.fr_ppt_container).childCount)
        host.join(LPUserModel("2002", "小王", "", LPUserType.Student))
        awaitMain { room.textOf(R.id.tv_people_num) == "3人" }
    }

    @Test
    fun aSentMessageShowsOnceAsTheUsersOwnAndOthersShowMasked() {
        signIn()
        val host = LiveSDK.host(7002)
        host.join(teacher)
        host.say(teacher, "同学们好")
        host.say(teacher, "QQKKC_c2")
        val room = enter(7002)
        // The teacher sent two messages but only one row appears, because the QQKKC_ message does
        // not become a chat row.
        awaitMain { room.chatRows() == 1 }

        room.click(R.id.tv_input)
        val input = room.dialog("BottomChatDialog")!!.view!!
        input.findViewById<EditText>(R.id.et_chat).setText("老师好")
        input.findViewById<View>(R.id.tv_send).performClick()
        // Idling runs the send, and the count of 2 shows the user's own message was added once.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, room.chatRows())
        // The host's message is counted at once, with no wait before the assertion.
        host.say(LPUserModel("2003", "13812345678", "", LPUserType.Student), "我也来了")
        assertEquals(3, room.chatRows())

        room.layout()
        val chat = room.findViewById<View>(R.id.chat_rcy)
        // The user's own row starts with the signed-in name. Another student whose name is a phone
        // number is shown with the middle four digits masked, and the two kinds of row carry
        // different first-character colors.
        val own = chat.findText("小林:老师好")!!.text as Spanned
        assertEquals(0xFF00B956.toInt(), own.getSpans(0, 1, ForegroundColorSpan::class.java).single().foregroundColor)
        val other = chat.findText("138****5678:我也来了")!!.text as Spanned
        assertEquals(0xFFF5A623.toInt(), other.getSpans(0, 1, ForegroundColorSpan::class.java).single().foregroundColor)

        // the room server drops the connection: the room is entered again with the chat so far and one slide view
        host.fail(-11, "")
        // After re-entering, the chat still holds three rows rather than duplicates, and there is
        // still a single slide view.
        awaitMain { room.chatRows() == 3 }
        assertEquals(1, room.findViewById<android.view.ViewGroup>(R.id.fr_ppt_container).childCount)
    }

    @Test
    fun aNewTeacherStreamAfterASwapKeepsTheSlidesOnScreen() {
        signIn()
        val host = LiveSDK.host(7005)
        host.join(teacher)
        val room = enter(7005)
        val main = room.findViewById<android.view.ViewGroup>(R.id.fr_ppt_container)
        val small = room.findViewById<android.view.ViewGroup>(R.id.ll_video_container)
        // Publishing audio and video puts the teacher's video view into the small container.
        host.publish(teacher, true, true)
        awaitMain { small.getChildAt(0) is LPVideoView }
        // The switch moves the slides into the small container.
        room.click(R.id.iv_switch)
        assertTrue(small.getChildAt(0) is PPTView)
        // A second publish after the swap must not add another slide or video view; across both
        // containers there is exactly one of each.
        host.publish(teacher, true, true)
        shadowOf(Looper.getMainLooper()).idle()
        val shown = (0 until main.childCount).map { main.getChildAt(it) } + (0 until small.childCount).map { small.getChildAt(it) }
        assertEquals(1, shown.count { it is PPTView })
        assertEquals(1, shown.count { it is LPVideoView })
    }

    @Test
    fun aDetectorMadeWithARateFollowsTheTurnedPhone() {
        // The detector works on a bare activity; auto-rotate is switched on in the settings so
        // that the turned phone is followed.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        Settings.System.putInt(activity.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 1)
        // Turning to 90 degrees lifts the fixed portrait request, so requestedOrientation becomes
        // UNSPECIFIED.
        ScreenOrientationDetector(activity, SensorManager.SENSOR_DELAY_NORMAL).onOrientationChanged(90)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
    }

    @Test
    fun aTeachersCoursePushOpensTheCourseAndBuyingOpensTheOrderScreen() {
        signIn()
        val host = LiveSDK.host(7003)
        host.join(teacher)
        val room = enter(7003)
        // A QQKKC_ message followed by a course id opens LiveCourseDialog for that course and adds
        // no chat row.
        host.say(teacher, "QQKKC_c2")
        awaitMain { ShadowDialog.getLatestDialog() is LiveCourseDialog }
        assertEquals(0, room.chatRows())
        val course: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("中药套餐2", course.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("¥399.00", course.findViewById<TextView>(R.id.tv_price).text.toString())

        course.findViewById<View>(R.id.btn_buy).performClick()
        // The order screen is started only after the main looper runs the buy click.
        shadowOf(Looper.getMainLooper()).idle()
        val order = room.nextStarted()!!
        assertEquals(OrderActivity::class.java.name, order.component!!.className)
        assertEquals(listOf("c2", "中药套餐2", "399.00"),
            listOf(OrderActivity.PRODUCT_ID, OrderActivity.ARG_TITLE, OrderActivity.ARG_PRICE).map { order.getStringExtra(it) })
        // Orders made from the course push leave the address step off, while the recommended list
        // below turns it on.
        assertFalse(order.getBooleanExtra(OrderActivity.ARG_SHOW_ADDRESS, true))
        // No OrderInfoDialog fragment remains attached after buying.
        assertNull(room.dialog("OrderInfoDialog"))
    }

    @Test
    fun recommendedCoursesShareConsultAnnouncementFullScreenAndLeaving() {
        signIn()
        val host = LiveSDK.host(7004)
        host.join(teacher)
        // The announcement is set before entry and shows once the room joins; its link is a page
        // URL, so tapping it opens WebActivity.
        host.announce("今晚八点答疑", "http://127.0.0.1:18090/page/notice")
        val controller = Robolectric.buildActivity(LiveRoomActivity::class.java, roomIntent("7004")).setup()
        val room = controller.get()
        awaitMain { room.findViewById<View>(R.id.tv_note).visibility == View.VISIBLE }
        assertEquals("今晚八点答疑", room.textOf(R.id.tv_note))
        room.click(R.id.tv_note)
        assertEquals("http://127.0.0.1:18090/page/notice", room.nextStarted()!!.getStringExtra(WebActivity.KEY_URL))
        // A second announcement whose link is the course id c2 opens CourseDetailActivity instead.
        host.announce("新课上线", "c2")
        awaitMain { room.textOf(R.id.tv_note) == "新课上线" }
        room.click(R.id.tv_note)
        val detail = room.nextStarted()!!
        assertEquals(CourseDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("c2", detail.getStringExtra("courseId"))

        room.click(R.id.iv_course)
        val courses = room.dialog("GoodCourseDialog")!!.view!!.findViewById<RecyclerView>(R.id.rcy_course_dialog)
        // The recommended list loads from the server, so the test waits for rows and lays out
        // before clicking by title.
        awaitMain { courses.adapter!!.itemCount > 0 }
        room.layout()
        courses.clickText("执业药师全科通关套餐")
        shadowOf(Looper.getMainLooper()).idle()
        val order = room.nextStarted()!!
        assertEquals("执业药师全科通关套餐", order.getStringExtra(OrderActivity.ARG_TITLE))
        assertTrue(order.getBooleanExtra(OrderActivity.ARG_SHOW_ADDRESS, false))

        room.click(R.id.iv_share)
        assertTrue(room.dialog("ShareListDialogFragment") != null)
        room.dialog("ShareListDialogFragment")!!.dismiss()

        // The consult URL may not be ready at the first tap, so the click is repeated inside the
        // wait until an intent with the consult page appears.
        awaitMain {
            room.click(R.id.iv_consult)
            room.nextStarted()?.getStringExtra(WebActivity.KEY_URL) == "http://127.0.0.1:18090/page/consult"
        }

        // Fullscreen only requests landscape. The test then switches the qualifiers and delivers
        // the configuration change itself, so that the landscape layout with its own share button
        // is applied.
        room.click(R.id.iv_fullscreen)
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, room.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange(RuntimeEnvironment.getApplication().resources.configuration)
        assertEquals(View.GONE, room.findViewById<View>(R.id.iv_share).visibility)
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.iv_share_landSpace).visibility)
        // Back in landscape returns to portrait instead of leaving the room.
        room.onBackPressed()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, room.requestedOrientation)
        RuntimeEnvironment.setQualifiers("+port")
        controller.configurationChange(RuntimeEnvironment.getApplication().resources.configuration)
        assertEquals(View.VISIBLE, room.findViewById<View>(R.id.iv_share).visibility)

        // Back in portrait does not finish at once but shows a confirmation dialog; only its
        // positive button finishes the room.
        room.onBackPressed()
        assertFalse(room.isFinishing)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定要离开直播间", confirm.findViewById<TextView>(android.R.id.message)!!.text.toString())
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(room.isFinishing)
    }
}
