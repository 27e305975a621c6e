/*
 * Covers registration end to end: sending and checking the SMS code, entering a nickname and
 * password, and landing on the exam-goal screen signed in. verifyPhone and fillInfo each launch
 * one screen and return it. Tests chain them through the Intent the first one started, or hand
 * fillInfo a bare Intent to test its local rules. Source type 1 turns the flow into binding a
 * phone, in which case the open id saved in UserManager must reach the new account. The test phone
 * is absent from the seed, while 13800000001 is present and triggers the already-registered
 * refusal.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.type
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterTest : ServerTest() {
    private val phone = "13900000009"

    /** Sends the code and types the one the server sent; returns the screen. */
    private fun verifyPhone(sourceType: Int = 0, code: String? = null): RegisterActivity {
        val activity = launch(RegisterActivity::class.java, Intent().putExtra(RegisterActivity.SOURCE_TYPE, sourceType))
        activity.type(R.id.register_phone_number, phone)
        activity.click(R.id.register_send_code)
        // Registration asks for code type 1, unlike the reset flow's 2.
        awaitMain { server.accounts.smsCode(phone, 1) != null && latestToast() == "验证码已发送" }
        // The send button switches to a 60-second countdown label as soon as the send succeeds.
        assertEquals("60秒后重发", activity.textOf(R.id.register_send_code))
        activity.type(R.id.register_verify_code, code ?: server.accounts.smsCode(phone, 1)!!)
        activity.click(R.id.register_done)
        return activity
    }

    /**
     * Takes the Intent to launch with, so tests can either pass the one verification started or
     * supply the phone extra directly.
     */
    private fun fillInfo(phoneIntent: Intent, nickName: String, password: String): RegisterInfoActivity {
        val info = launch(RegisterInfoActivity::class.java, phoneIntent)
        info.type(R.id.register_nick_name, nickName)
        info.type(R.id.register_password, password)
        info.click(R.id.register_done)
        return info
    }

    @Test
    fun registeringCreatesTheAccountAndLogsIn() {
        val register = verifyPhone()
        var next: Intent? = null
        awaitMain { next = register.nextStarted(); next != null }
        // The component's class name shows which screen was started.
        assertEquals(RegisterInfoActivity::class.java.name, next!!.component!!.className)
        assertEquals(phone, next!!.getStringExtra("KEY_PHONE_NUMBER"))

        val info = fillInfo(next!!, "小王", "secret1")
        var goal: Intent? = null
        awaitMain { goal = info.nextStarted(); goal != null }
        assertEquals(ExamGoalActivity::class.java.name, goal!!.component!!.className)
        // success is handed back only once the goal screen reports it
        assertFalse(info.isFinishing)
        // Feeding the goal screen's RESULT_OK back is the step that finishes the info screen with
        // RESULT_OK itself.
        shadowOf(info).receiveResult(goal!!, Activity.RESULT_OK, null)
        assertTrue(info.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(info).resultCode)
        val account = server.state.accounts.single { it.phone == phone }
        assertTrue(account.checkPassword("secret1"))
        assertEquals("小王", account.nickName)
        // The new account becomes the signed-in user on the device.
        assertEquals(account.userId, UserManager.getUserId())
        assertTrue(UserManager.isLoggedIn())
    }

    @Test
    fun aWrongSmsCodeIsRefused() {
        // This value can never equal a code the server generates.
        val register = verifyPhone(code = "000000x")
        awaitMain { latestToast() == "验证码错误" }
        assertNull(register.nextStarted())
    }

    @Test
    fun nicknameAndPasswordRulesAreChecked() {
        val intent = Intent().putExtra("KEY_PHONE_NUMBER", phone)
        fillInfo(intent, "  ", "secret1")
        assertEquals("昵称不能为空", latestToast())
        // Thirteen characters is one over the 12-character nickname limit.
        fillInfo(intent, "一二三四五六七八九十一二三", "secret1")
        assertEquals("昵称不能超过12字符", latestToast())
        fillInfo(intent, "小王", "12345")
        assertEquals("密码至少6个字符", latestToast())
        // Twenty-one characters is one over the 20-character password limit.
        fillInfo(intent, "小王", "123456789012345678901")
        assertEquals("密码不能超过20个字符", latestToast())
    }

    @Test
    fun aRegisteredPhoneGetsNoRegisterCode() {
        val activity = launch(RegisterActivity::class.java)
        activity.type(R.id.register_phone_number, "13800000001")
        activity.click(R.id.register_send_code)
        awaitMain { latestToast() == "该手机号已注册" }
        // The button keeps its idle label, so a refused send starts no countdown.
        assertEquals(activity.getString(R.string.label_send_code), activity.textOf(R.id.register_send_code))
    }

    @Test
    fun bindingAPhoneRegistersItWithTheHuaweiOpenId() {
        // The id saved here is the value the server must store on the new account.
        UserManager.saveHuaweiOpenId("hw-open-id-7")
        val register = verifyPhone(sourceType = 1)
        // With source type 1 the screen retitles itself for binding.
        assertEquals("绑定手机号", register.textOf(R.id.toolbar_title))
        var next: Intent? = null
        awaitMain { next = register.nextStarted(); next != null }
        val info = fillInfo(next!!, "小华", "secret1")
        // The goal screen starts only after the register call returns, so this wait guarantees the
        // account exists.
        awaitMain { info.nextStarted() != null }
        assertEquals("hw-open-id-7", server.state.accounts.single { it.phone == phone }.hwOpenId)
    }

    @Test
    fun theProtocolLinkOpensTheServersProtocolPage() {
        val activity = launch(RegisterActivity::class.java)
        // The protocol URL arrives from the server after launch. The test waits until it is stored
        // and no screen has been started before clicking.
        awaitMain { activity.nextStarted() == null && protocolLoaded(activity) }
        activity.click(R.id.register_protocol_label)
        val page = activity.nextStarted()!!
        assertEquals(WebActivity::class.java.name, page.component!!.className)
        assertEquals(server.state.publicInfo["protocol_url"], page.getStringExtra(WebActivity.KEY_URL))
    }

    /**
     * Reads RegisterActivity's private protocolUrl by reflection, so renaming that field breaks
     * this helper. A null value would also fail the String cast.
     */
    private fun protocolLoaded(activity: Activity): Boolean {
        val field = RegisterActivity::class.java.getDeclaredField("protocolUrl")
        field.isAccessible = true
        return (field.get(activity) as String).isNotEmpty()
    }
}
