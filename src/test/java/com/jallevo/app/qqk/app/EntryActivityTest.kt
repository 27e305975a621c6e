/*
 * Drives the entry screen against the in-process API server: its intro list, its register and
 * login buttons, and logging in with a Huawei id. Each button starts its screen for a result, and
 * the entry screen finishes only when a started screen returns RESULT_OK. loginWithHuaweiId sets
 * the device brand before launch and taps the Huawei option in the dialog the login button opens.
 * The open id set on HMSAgent.Hwid decides whether the server finds a matching account (log in) or
 * none (bind a phone).
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.View
import com.huawei.android.hms.agent.HMSAgent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.user.LoginActivity
import com.jallevo.app.qqk.user.RegisterActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class EntryActivityTest : ServerTest() {

    @Test
    fun introPagesRegisterAndLoginOpenTheirScreensAndAFinishedOneClosesEntry() {
        val entry = launch(EntryActivity::class.java)
        assertEquals(3, entry.findViewById<RecyclerView>(R.id.entry_intro_list).adapter!!.itemCount)

        entry.click(R.id.entry_register)
        // nextStartedActivityForResult takes the entry off the queue, so each read sees only the
        // screen the click before it started.
        val register = shadowOf(entry).nextStartedActivityForResult
        assertEquals(RegisterActivity::class.java.name, register.intent.component!!.className)
        entry.click(R.id.entry_login)
        val login = shadowOf(entry).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, login.intent.component!!.className)

        // A cancelled login leaves the entry screen open; only RESULT_OK from the same intent
        // finishes it.
        shadowOf(entry).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertFalse(entry.isFinishing)
        shadowOf(entry).receiveResult(login.intent, Activity.RESULT_OK, null)
        assertTrue(entry.isFinishing)
    }

    private fun loginWithHuaweiId(): EntryActivity {
        // The brand is set before launch; the test then expects the login dialog to offer the
        // login_hw button.
        ShadowBuild.setBrand("HUAWEI")
        val entry = launch(EntryActivity::class.java)
        entry.click(R.id.entry_login)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.login_hw).performClick()
        return entry
    }

    @Test
    fun aHuaweiIdWithAnAccountLogsIn() {
        // Gives the first seeded account this open id, so the server matches the Huawei login to
        // user 1001.
        server.state.accounts[0].hwOpenId = "hw-open-id-1"
        HMSAgent.Hwid.setOpenId("hw-open-id-1")
        val entry = loginWithHuaweiId()
        awaitMain { entry.isFinishing }

        assertEquals("1001", UserManager.getUserId())
        assertEquals("hw-open-id-1", UserManager.getHwOpenId())
        assertTrue(UserManager.isLoggedIn())
        assertEquals(MainActivity::class.java.name, entry.nextStarted()!!.component!!.className)
    }

    @Test
    fun anUnregisteredHuaweiIdGoesOnToBindAPhone() {
        HMSAgent.Hwid.setOpenId("hw-open-id-new")
        val entry = loginWithHuaweiId()
        var bind: org.robolectric.shadows.ShadowActivity.IntentForResult? = null
        // The assignment inside the condition pops the queue on each pass; once a screen has been
        // started, bind keeps its intent.
        awaitMain { bind = shadowOf(entry).nextStartedActivityForResult; bind != null }

        assertEquals(RegisterActivity::class.java.name, bind!!.intent.component!!.className)
        // getIntExtra falls back to 0 when the extra is missing, so a bind screen started without
        // SOURCE_TYPE fails here, not silently.
        assertEquals(1, bind!!.intent.getIntExtra(RegisterActivity.SOURCE_TYPE, 0))
        assertFalse(UserManager.isLoggedIn())
        shadowOf(entry).receiveResult(bind!!.intent, Activity.RESULT_OK, null)
        assertTrue(entry.isFinishing)
    }
}
