package com.jallevo.app.qqk

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.question.exercise.ExerciseQuestionFragment
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.ApiServer
import java.time.Duration

/** Runs the main looper until done() holds: server answers arrive on the main thread. */
fun awaitMain(timeoutMillis: Long = 10000, done: () -> Boolean) {
    // The deadline counts real time: idle() runs only what is already posted, so the loop sleeps
    // to let server threads post their answers.
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        // done() is checked before the deadline, so a condition that comes true on the last pass
        // still passes.
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the main thread")
        Thread.sleep(5)
    }
}

/** Runs the main looper through [millis] of clock time, so timers and delayed posts fire. */
fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Starts a screen's countdown and leaves for four seconds (nothing opens); back, it runs again and opens [next]. */
fun countdownRunsAgainOnReturn(away: ActivityController<out Activity>, next: Class<out Activity>) {
    away.get().click(R.id.fast_start)
    // Paused and stopped for 4000 ms: a countdown still running in the background would start a
    // screen here.
    away.pause().stop()
    idle(4000)
    assertNull(away.get().nextStarted())
    // The same lifecycle calls as coming back to the screen. The countdown must start over and
    // open the next screen within another 4000 ms.
    away.restart().start().resume()
    idle(4000)
    assertEquals(next.name, away.get().nextStarted()!!.component!!.className)
}

/**
 * Comes back to a paged list: page 1 replaces the list, which starts with [firstId] and holds no row twice
 * (load-more may append page 2 before the first look).
 */
fun <T> reloadsFromTheFirstPageOnReturn(screen: ActivityController<out Activity>, adapter: BaseQuickAdapter<T, *>, firstId: String, id: (T) -> String) {
    // Keeps the list object itself. The wait compares identity, not contents, so a page appended
    // to the old list does not count as a reload.
    val shown = adapter.data
    screen.pause().stop().restart().start().resume()
    awaitMain { adapter.data !== shown }
    assertEquals(firstId, id(adapter.data[0]))
    // A list equals its distinct form only when no id repeats.
    assertEquals(adapter.data.map(id).distinct(), adapter.data.map(id))
}

fun <T : Activity> launch(type: Class<T>, intent: Intent? = null): T = Robolectric.buildActivity(type, intent).setup().get()

fun Activity.type(id: Int, text: String) {
    findViewById<TextView>(id).text = text
}

fun Activity.click(id: Int) {
    findViewById<View>(id).performClick()
    // Drains the main looper, so whatever the click posted has run before the test looks.
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

/** The next screen this activity started, or null. */
fun Activity.nextStarted(): Intent? = shadowOf(this).nextStartedActivity

/** The first TextView under this view whose text starts with [text]. */
fun View.findText(text: String): TextView? {
    if (this is TextView && this.text.toString().startsWith(text)) return this
    // Depth first in child order. The non-local return leaves at the first match.
    if (this is ViewGroup) (0 until childCount).forEach { getChildAt(it).findText(text)?.let { found -> return found } }
    return null
}

/** Taps the row or view that shows [text]: the nearest view with a click listener. */
fun View.clickText(text: String) {
    var view: View? = findText(text) ?: throw AssertionError("no view shows $text")
    // Walks up the parents. With no clickable ancestor, view ends null and the !! below fails.
    while (view != null && !view.hasOnClickListeners()) view = view.parent as? View
    view!!.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

fun Activity.clickText(text: String) = window.decorView.clickText(text)

/** Runs a layout pass now, so that lists shown by a late answer have their rows. */
fun Activity.layout() {
    // Fixed 480x800 with EXACTLY, so the pass does not depend on the window's own size.
    val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
    window.decorView.measure(spec(480), spec(800))
    window.decorView.layout(0, 0, 480, 800)
}

/** The question page on screen. */
fun FragmentActivity.page(): View {
    // Idles first, so a pending page change or fragment commit has been applied.
    shadowOf(Looper.getMainLooper()).idle()
    layout()
    val current = findViewById<ViewPager>(R.id.exercise_pager).currentItem
    // ViewPager also keeps fragments for neighbouring pages, hence the match on ARG_INDEX. single
    // fails if none or several match.
    return supportFragmentManager.fragments.filterIsInstance<ExerciseQuestionFragment>()
        .single { it.isAdded && it.arguments!!.getInt("ARG_INDEX") == current }.view!!
}

fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

/** The main screen, once it has started the seed's pop-up ad (taken off the queue of started screens). */
fun openMain(): MainActivity {
    val main = launch(MainActivity::class.java)
    // Taking the ad's intent off the queue here means later nextStarted() calls see only screens
    // the test opens.
    awaitMain { main.nextStarted() != null }
    return main
}

/** Tests against the API server stand-in, started in-process for each test. */
abstract class ServerTest {
    /**
     * JUnit makes a new instance per test, so each test gets a fresh server and its seeded state.
     */
    val server = ApiServer()

    @Before
    fun startServer() {
        server.start()
    }

    @After
    fun stopServer() {
        server.stop()
    }

    /** Logs the seeded user in, as the login screen does. */
    fun signIn(phone: String = "13800000001", password: String = "123456") {
        var done = false
        ExerciseRepository.ProfileRemote.login(phone, password, "", {
            UserManager.saveUser(it)
            UserManager.markLoggedIn()
            done = true
        }, { _, msg -> throw AssertionError(msg) }, { throw AssertionError("network") })
        awaitMain { done }
    }
}
