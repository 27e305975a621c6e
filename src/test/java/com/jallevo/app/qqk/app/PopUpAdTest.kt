/*
 * Follows the pop-up ad from the main screen: the intent MainActivity starts is handed to a real
 * DialogActivity. Its look button opens the linked public live course, closes the pop-up and
 * reports the click to the server, which records it under the ad's id.
 */
package com.jallevo.app.qqk.app

import android.content.Intent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.base.DialogActivity
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.textOf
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
        val main = launch(MainActivity::class.java)
        var ad: Intent? = null
        awaitMain { ad = main.nextStarted(); ad != null }
        val popUp = launch(DialogActivity::class.java, ad)
        assertEquals("弹窗：公开课", popUp.textOf(R.id.tv_title))

        popUp.click(R.id.btn_look)
        assertEquals(PublicLiveCourseActivity::class.java.name, popUp.nextStarted()!!.component!!.className)
        assertTrue(popUp.isFinishing)
        // The click is reported over the network, so the test polls the server's record of hits
        // instead of checking it once.
        awaitMain { server.state.accounts[0].hits.contains("a9") }
    }
}
