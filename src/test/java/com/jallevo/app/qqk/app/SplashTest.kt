/*
 * Drives WelcomeActivity through its timers and server calls. It covers where the splash goes for
 * a logged-out user, a user without a goal and a user with one, how pausing, leaving and tapping
 * change that, and what happens to answers that arrive after it has closed. nextStarted pops the
 * started-screens queue, so a null read after an earlier launch means no second screen was opened.
 */
package com.jallevo.app.qqk.app

import android.view.View
import android.widget.ImageView
import cn.jpush.android.api.JPushInterface
import com.bumptech.glide.request.Request
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.user.ExamGoalActivity
import com.qqk.doctor.huawei.R
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class SplashTest : ServerTest() {

    /** Lets the splash's clock run, a second at a time, as its timers post one step after another. */
    private fun idle(seconds: Int) = repeat(seconds) { com.jallevo.app.qqk.idle(1000) }

    /** Waits until the server calls in flight have answered, so that their answers reach a splash already closed. */
    private fun awaitAnswers() {
        // Reads the private OkHttp client of ExerciseRepository by reflection; a running-calls
        // count of 0 means every call in flight has answered.
        val client = ExerciseRepository::class.java.getDeclaredField("client").apply { isAccessible = true }.get(ExerciseRepository) as OkHttpClient
        awaitMain { client.dispatcher().runningCallsCount() == 0 }
    }

    /** The splash once the server's splash activity has arrived. */
    private fun splashWithItsAd(): WelcomeActivity {
        val splash = launch(WelcomeActivity::class.java)
        // imageAd is private, so it is read by reflection; it stays null until the server's splash
        // activity answer has arrived.
        val ad = WelcomeActivity::class.java.getDeclaredField("imageAd").apply { isAccessible = true }
        awaitMain { ad.get(splash) != null }
        return splash
    }

    @Test
    fun aLoggedOutUserGoesToTheEntryScreenAndOneWithoutAGoalToTheGoalScreen() {
        val loggedOut = launch(WelcomeActivity::class.java)
        // Three seconds are enough for a logged-out splash to move on to the entry screen and
        // finish.
        idle(3)
        assertEquals(EntryActivity::class.java.name, loggedOut.nextStarted()!!.component!!.className)
        assertTrue(loggedOut.isFinishing)

        // Clearing the seeded account's goal id makes the splash send the user to the goal screen.
        server.state.accounts[0].examTypeId = ""
        signIn()
        val noGoal = launch(WelcomeActivity::class.java)
        idle(3)
        val goal = noGoal.nextStarted()!!
        assertEquals(ExamGoalActivity::class.java.name, goal.component!!.className)
        // The KEY_TARGET extra tells the goal screen where to continue afterwards.
        assertEquals("TARGET_MAIN", goal.getStringExtra("KEY_TARGET"))
    }

    @Test
    fun aPausedSplashWaitsItsThreeSecondsAgainAndOneLeftWithBackOpensNothing() {
        val paused = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        idle(2)
        // Pausing at 2 s restarts the wait on resume: 2 s later (4 s in all) nothing has opened,
        // and one more second, 3 s after resume, opens the entry screen.
        paused.pause().resume()
        idle(2)
        assertNull(paused.get().nextStarted())
        idle(1)
        assertEquals(EntryActivity::class.java.name, paused.get().nextStarted()!!.component!!.className)
        // Three more seconds open no second screen, so the first timer did not fire again after
        // the restart.
        idle(3)
        assertNull(paused.get().nextStarted())

        val left = Robolectric.buildActivity(WelcomeActivity::class.java).setup()
        idle(1)
        // Destroyed after one second, the splash opens nothing when its three seconds would have
        // run out.
        left.pause().stop().destroy()
        idle(3)
        assertNull(left.get().nextStarted())

        // Closed before the server answered: the late splash picture is not loaded into the closed screen.
        Robolectric.buildActivity(WelcomeActivity::class.java).create().destroy()
        awaitAnswers()
        idle(1)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aUserWithAGoalSeesTheSplashActivityCountDownThenTheMainScreen() {
        ShadowBuild.setBrand("HUAWEI")
        signIn()
        val splash = splashWithItsAd()
        // Three seconds after the ad arrived, the skip button is showing with a count of 3, and
        // one second later with 2.
        idle(3)
        assertEquals(View.VISIBLE, splash.findViewById<View>(R.id.welcome_jump).visibility)
        assertEquals("跳过 3", splash.textOf(R.id.welcome_jump))
        idle(1)
        assertEquals("跳过 2", splash.textOf(R.id.welcome_jump))
        // Two more seconds end the count and open the main screen.
        idle(2)
        assertEquals(MainActivity::class.java.name, splash.nextStarted()!!.component!!.className)
        assertTrue(splash.isFinishing)
        // The push tag is expected to be set from the user's goal.
        assertTrue(JPushInterface.getTags().contains("执业中药师"))
        // The ad's address answers no picture: the splash's own one stays.
        val picture = splash.findViewById<ImageView>(R.id.tv_splash)
        // The picture's tag holds the image loader's request; once it is no longer running, the
        // loaded picture has been kept.
        awaitMain { !(picture.tag as Request).isRunning }
        assertNotNull(picture.drawable)
    }

    @Test
    fun tappingTheAdOpensTheMainScreenAndWhatItLinksToAndSkipOpensTheMainScreen() {
        signIn()
        val tapped = splashWithItsAd()
        idle(3)
        // Tapping the ad starts its target first and the main screen second, so the queue is read
        // in that order.
        tapped.click(R.id.tv_splash)
        val target = tapped.nextStarted()!!
        assertEquals(CourseDetailActivity::class.java.name, target.component!!.className)
        // "c1" is the course the seeded splash ad links to.
        assertEquals("c1", target.getStringExtra("courseId"))
        assertEquals(MainActivity::class.java.name, tapped.nextStarted()!!.component!!.className)

        val skipped = splashWithItsAd()
        idle(3)
        skipped.click(R.id.welcome_jump)
        assertEquals(MainActivity::class.java.name, skipped.nextStarted()!!.component!!.className)
        assertTrue(skipped.isFinishing)
        // Three seconds after skipping, the countdown opens no second main screen.
        idle(3)
        assertNull(skipped.nextStarted())
    }
}
