/*
 * Drives the login screen against the stub server with a good login, a user without an exam goal,
 * a wrong password, blank fields and no network. login launches a fresh screen, types both fields
 * and taps the button without waiting, so each test waits for or checks the toast itself. After a
 * good login, the user is stored, the push alias and tags are set and the next screen is started.
 */
package com.jallevo.app.qqk.user

import android.content.Context
import android.net.ConnectivityManager
import cn.jpush.android.api.JPushInterface
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.type
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.Account

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : ServerTest() {

    private fun login(phone: String, password: String): LoginActivity {
        val activity = launch(LoginActivity::class.java)
        activity.type(R.id.login_phone_number, phone)
        activity.type(R.id.login_password, password)
        activity.click(R.id.login_action)
        return activity
    }

    @Test
    fun loginStoresTheUserSetsPushTagsAndOpensTheMainScreen() {
        val activity = login("13800000001", "123456")
        // The screen finishes only once the server's reply has been handled.
        awaitMain { activity.isFinishing }

        assertEquals("1001", UserManager.getUserId())
        assertTrue(UserManager.isLoggedIn())
        // The push alias is the user id with a qqk_ prefix, and release is the only tag.
        assertEquals("qqk_1001", JPushInterface.getAlias())
        assertEquals(setOf("release"), JPushInterface.getTags())
        assertEquals(MainActivity::class.java.name, activity.nextStarted()!!.component!!.className)
    }

    @Test
    fun aUserWithoutAGoalGoesToTheExamGoalScreen() {
        // Adds a second account whose stored hash comes from Account.hash of its phone and
        // password, so the server accepts abcdef for it.
        server.state.accounts.add(Account("1002", "13800000002", Account.hash("13800000002", "abcdef"), "新同学", "6", "", "", ""))
        val activity = login("13800000002", "abcdef")
        awaitMain { activity.isFinishing }

        val next = activity.nextStarted()!!
        assertEquals(ExamGoalActivity::class.java.name, next.component!!.className)
        assertEquals("TARGET_MAIN", next.getStringExtra("KEY_TARGET"))
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        val activity = login("13800000001", "bad-password")
        // The toast text comes from the server's reply, so it is polled for; the screen stays open
        // and no user is stored.
        awaitMain { latestToast() == "账号或密码错误" }
        assertFalse(activity.isFinishing)
        assertFalse(UserManager.isLoggedIn())
    }

    @Test
    fun blankFieldsAreRefused() {
        login("", "123456")
        // Blank fields are refused with a toast right after the click, with no waiting needed.
        assertEquals("请输入手机号", latestToast())
        login("13800000001", "")
        assertEquals("请输入密码", latestToast())
    }

    @Test
    fun noNetworkIsRefused() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network makes login show the network toast right after the click.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        login("13800000001", "123456")
        assertEquals("请检查网络状况", latestToast())
    }
}
