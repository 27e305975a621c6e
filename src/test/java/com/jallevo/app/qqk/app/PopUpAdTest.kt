package com.jallevo.app.qqk.app

import android.content.Intent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.base.DialogActivity
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PopUpAdTest : ServerTest() {

    @Test
    fun thePopUpAdOpensWhatItLinksToAndRecordsTheClick() {
        signIn()
        val ad = AdsActivityResponse("a2", "题库横幅：精品课程", "http://127.0.0.1:18090/page/ad.png", "1", "jp", null)
        val popUp = launch(DialogActivity::class.java, Intent().putExtra(DialogActivity.BANNER, ad))
        assertEquals("题库横幅：精品课程", popUp.textOf(R.id.tv_title))

        popUp.click(R.id.btn_look)
        val target = popUp.nextStarted()!!
        assertEquals(AllCourseActivity::class.java.name, target.component!!.className)
        assertEquals(1, target.getIntExtra("type", 0))
        assertTrue(popUp.isFinishing)
        awaitMain { server.state.accounts[0].hits.contains("a2") }
    }
}
