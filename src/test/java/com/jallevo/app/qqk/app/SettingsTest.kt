/*
 * Exercises the settings screen, the feedback screen and logging out against the in-process
 * server. Dialog confirmations go through confirm, which presses the positive button of the latest
 * AlertDialog and idles the looper so the button's handler runs. The server state is both seeded
 * and read back directly: a newer version is put in latestVersions, feedback is read from the
 * feedback list, and a second account is added to check the login that follows a logout.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.widget.Button
import com.huawei.android.hms.agent.HMSAgent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.type
import com.jallevo.app.qqk.user.LoginActivity
import com.jallevo.app.qqk.user.ModifyPasswordActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Account

@RunWith(RobolectricTestRunner::class)
class SettingsTest : ServerTest() {

    private fun confirm() {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun settingsOpenTheirScreensClearTheCacheAndCheckTheVersionAgainstTheServer() {
        signIn()
        // The pay app type "6" is the key the version check is looked up under; the newer version
        // below is stored under the same key.
        UserManager.setPayAppType("6")
        val settings = launch(SettingActivity::class.java)
        settings.click(R.id.setting_modify_password)
        assertEquals(ModifyPasswordActivity::class.java.name, settings.nextStarted()!!.component!!.className)
        settings.click(R.id.setting_comment_app)
        assertEquals(FeedbackActivity::class.java.name, settings.nextStarted()!!.component!!.className)
        settings.click(R.id.setting_about)
        // The about screen is built from the intent the settings screen started, so it shows the
        // name read from that screen's own setup.
        val about = Robolectric.buildActivity(AboutActivity::class.java, settings.nextStarted()).setup().get()
        assertEquals("QQKDoctorV1.0", about.textOf(R.id.about_name))

        settings.click(R.id.setting_clear_cache)
        assertEquals("已清除缓存", latestToast())

        settings.click(R.id.setting_check_version)
        // With no entry for this key yet, the check answers with the up-to-date toast.
        awaitMain { latestToast() == "当前已是最新版本" }
        // Once a newer entry exists for key "6", the check toasts that entry's version_name and
        // starts an ACTION_VIEW intent.
        server.state.latestVersions["6"] = mapOf("version_code" to "19", "version_name" to "1.1", "update_flag" to "0")
        settings.click(R.id.setting_check_version)
        awaitMain { latestToast() == "最新版本是1.1,前往应用商店去下载" }
        assertEquals(Intent.ACTION_VIEW, settings.nextStarted()!!.action)
    }

    @Test
    fun feedbackOverTwoHundredCharactersIsRefusedAndOtherFeedbackReachesTheServer() {
        signIn()
        val tooLong = launch(FeedbackActivity::class.java)
        // The send button starts disabled while the comment is empty.
        assertFalse(tooLong.findViewById<Button>(R.id.feedback_done).isEnabled)
        // 201 characters is one over the limit: the click gives the input prompt toast and nothing
        // reaches the server.
        tooLong.type(R.id.feedback_comment, "好".repeat(201))
        tooLong.click(R.id.feedback_done)
        assertEquals(tooLong.getString(R.string.label_input_feedback_comment), latestToast())
        assertTrue(server.state.feedback.isEmpty())

        val feedback = launch(FeedbackActivity::class.java)
        // Exactly 200 characters is still accepted.
        feedback.type(R.id.feedback_comment, "好".repeat(200))
        feedback.click(R.id.feedback_done)
        // The confirmation dialog appears only after the server has answered, so the test waits
        // for it before reading the server state.
        awaitMain { ShadowDialog.getLatestDialog() is AlertDialog }
        // The stored body holds exactly the comment and the signed-in user's id.
        assertEquals(mapOf("content" to "好".repeat(200), "user_id" to "1001"), server.state.feedback.single())
        confirm()
        assertTrue(feedback.isFinishing)
    }

    @Test
    fun loggingOutClearsTheUserSignsOutOfHuaweiAndGoesBackToTheSplash() {
        // A Huawei sign-in whose open id is saved first, so that logout has a Huawei session to
        // end.
        HMSAgent.Hwid.signIn(true) { _, signedIn -> UserManager.saveHuaweiOpenId(signedIn.openId) }
        signIn()
        val settings = launch(SettingActivity::class.java)
        settings.click(R.id.setting_logout)
        confirm()

        assertFalse(UserManager.isLoggedIn())
        // Logout leaves the token as an empty string.
        assertEquals("", UserManager.token())
        assertFalse(HMSAgent.Hwid.isSignedIn())
        assertEquals(WelcomeActivity::class.java.name, settings.nextStarted()!!.component!!.className)
        // RESULT_OK is what makes the main screen finish on logout, as MainScreenTest checks.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).resultCode)
        assertTrue(settings.isFinishing)

        // The next user's phone login binds no Huawei id to their account.
        server.state.accounts.add(Account("1002", "13800000002", Account.hash("13800000002", "abcdef")))
        val login = launch(LoginActivity::class.java)
        login.type(R.id.login_phone_number, "13800000002")
        login.type(R.id.login_password, "abcdef")
        login.click(R.id.login_action)
        awaitMain { login.isFinishing }
        // The new account keeps an empty Huawei open id, so the previous user's id was not carried
        // over to this login.
        assertEquals("", server.state.accounts.single { it.userId == "1002" }.hwOpenId)
    }
}
