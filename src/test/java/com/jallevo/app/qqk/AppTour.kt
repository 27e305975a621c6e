/*
 * Walks the screens in a fixed order. Each step taps a view, waits for the intent it starts,
 * builds that activity with Robolectric and records it through show. The shared count numbers the
 * PNG files in visiting order. out is emptied and recreated when the class is instantiated, so
 * each run starts with a clean folder. wait advances time in small steps so server answers and
 * timers can settle before each screenshot.
 */
package com.jallevo.app.qqk

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.app.WelcomeActivity
import com.qqk.doctor.huawei.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The start (README): runs the app from its launcher through its own navigation against the server
 * stand-in, and writes a PNG of each screen it reaches to target/screens with its visible text.
 * Not a test: surefire's default run leaves it out; `-Dtest=AppTour` runs it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class AppTour : ServerTest() {
    private val out = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var count = 0

    @Test
    fun tour() {
        val splash = show(Robolectric.buildActivity(WelcomeActivity::class.java).setup().get(), "splash")
        wait(3)
        val entry = show(open(splash.nextStarted()!!), "entry")
        entry.click(R.id.entry_login)
        val login = show(open(entry.nextStarted()!!), "login")
        login.type(R.id.login_phone_number, "13800000001")
        login.type(R.id.login_password, "123456")
        login.click(R.id.login_action)
        var next: Intent? = null
        // The next screen is started only after the server's login answer, so the started intent
        // is polled through awaitMain instead of being read once.
        awaitMain { next = login.nextStarted(); next != null }
        val main = show(open(next!!), "main-courses")
        visit(main, R.id.tv_all_course, "all-courses")
        main.click(R.id.main_tab_question)
        show(main, "main-question-bank")
        visit(main, R.id.tv_Chapter, "chapter-practice")
        main.click(R.id.main_tab_welfare)
        show(main, "main-welfare")
        // Scrolls the first list on the welfare tab to its last item so that the views tapped next
        // are laid out and can be clicked.
        main.findViewById<ViewGroup>(R.id.main_welfare).lists().first().apply { scrollToPosition(adapter!!.itemCount - 1) }
        wait(1)
        visit(main, R.id.rl_exam_more, "mock-exams")
        visit(main, R.id.llMore, "free-live-courses")
        main.click(R.id.main_tab_mine)
        show(main, "main-mine")
        visit(main, R.id.main_mine_message, "messages")
        visit(main, R.id.main_mine_order, "orders")
        visit(main, R.id.main_mine_setting, "settings")
    }

    /** Taps a view of [from] and shows the screen it opens. */
    private fun visit(from: Activity, id: Int, name: String) {
        from.click(id)
        var next: Intent? = null
        awaitMain { next = from.nextStarted(); next != null }
        show(open(next!!), name)
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()

    /** Lets the screen's server answers and timers run, then writes its PNG and prints its visible text. */
    private fun show(activity: Activity, name: String): Activity {
        wait(1)
        val view = activity.window.decorView
        // coerceAtLeast(1) keeps createBitmap from receiving a zero size, which it rejects, when
        // the window has not been measured.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // Files are numbered in visiting order; for example, the third screen becomes
        // 03-login.png.
        val file = File(out, "%02d-%s.png".format(++count, name))
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("== ${file.path} (${activity.javaClass.simpleName}): " + texts(view).joinToString(" | "))
        return activity
    }

    private fun View.lists(): List<RecyclerView> =
        if (this is RecyclerView) listOf(this) else (this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).lists() } }.orEmpty()

    private fun texts(view: View): List<String> = when {
        // Hidden views and everything under them are skipped, so only text that is on screen is
        // printed.
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Each second is ten rounds of a 20 ms sleep followed by idle(100), so wait(3) runs 30 rounds.
     */
    private fun wait(seconds: Int) = repeat(seconds * 10) {
        Thread.sleep(20)
        idle(100)
    }
}
