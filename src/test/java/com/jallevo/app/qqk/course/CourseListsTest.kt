/*
 * Checks that rows in the public live course list and in my courses start the right activity with
 * the extras that screen reads. The second test launches the package list with the very intent it
 * has just captured, so the extras asserted first are exactly what that screen receives. It then
 * follows one package into its detail.
 */
package com.jallevo.app.qqk.course

import android.content.Intent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Public live courses and my courses: each row opens the next screen with the extras it reads. */
@RunWith(RobolectricTestRunner::class)
class CourseListsTest : ServerTest() {
    @Test
    fun aPublicLiveCourseOpensItsDetail() {
        // The public live list is opened without signing in.
        val list = launch(PublicLiveCourseActivity::class.java)
        awaitMain { list.layout(); list.window.decorView.findText("公开课：合理用药") != null }
        list.clickText("公开课：合理用药")
        val next = list.nextStarted()!!
        assertEquals(CourseDetailActivity::class.java.name, next.component!!.className)
        assertEquals("c15", next.getStringExtra("courseId"))
    }

    @Test
    fun aBoughtProductOpensItsPackages() {
        signIn()
        val mine = launch(MyCourseActivity::class.java)
        awaitMain { mine.layout(); mine.window.decorView.findText("执业药师全科通关套餐") != null }
        mine.clickText("执业药师全科通关套餐")
        val next = mine.nextStarted()!!
        assertEquals(PackageListActivity::class.java.name, next.component!!.className)
        assertEquals("执业药师全科通关套餐", next.getStringExtra(PackageListActivity.TITLE))
        assertEquals("c1", next.getStringExtra(PackageListActivity.PID))
        // PAYTIME arrives as the purchase time string from the server, passed through unchanged.
        assertEquals("1765000000", next.getStringExtra(PackageListActivity.PAYTIME))

        val packages = launch(PackageListActivity::class.java, next)
        awaitMain { packages.layout(); packages.window.decorView.findText("药理学直播班") != null }
        // findViewById returns the first matching title in the view tree, so this pins the order
        // of the packages: the recorded one is first and the live one follows.
        assertEquals("药理学录播班", packages.findViewById<android.widget.TextView>(R.id.tv_package_title).text.toString())
        packages.clickText("药理学录播班")
        assertEquals("p1", packages.nextStarted()!!.getStringExtra("product_id"))
    }
}
