/*
 * Drives the forgotten-password and change-password screens against the stub server from
 * ServerTest. Each test checks what the UI shows and what the server's account then holds. The
 * reset flow is chained the way the app chains it: each screen is launched from the Intent the
 * previous one started, so the phone travels in the KEY_PHONE_NUMBER extra from the forget screen
 * to SMS verification to the reset screen. Password checks read the seeded account for one phone,
 * whose starting password the tests expect to be 123456. The change-password tests need a session,
 * so they call signIn first.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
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
class PasswordTest : ServerTest() {
    private val phone = "13800000001"
    /**
     * This is a getter, so it looks the account up again on each access and assertions see the
     * server's current state. single fails the test if the seed holds no account, or more than
     * one, with this phone.
     */
    private val account get() = server.state.accounts.single { it.phone == phone }

    @Test
    fun aForgottenPasswordIsResetAfterTheSmsCheck() {
        val forget = launch(ForgetPasswordActivity::class.java)
        forget.type(R.id.forget_phone_number, phone)
        forget.click(R.id.forget_next)
        // nextStarted yields the started Intent or null, and the !! makes a missing navigation
        // fail right here.
        val toVerify = forget.nextStarted()!!
        assertEquals(phone, toVerify.getStringExtra("KEY_PHONE_NUMBER"))

        val verify = launch(SmsVerifyActivity::class.java, toVerify)
        verify.click(R.id.sms_send_code)
        // The reset flow asks for code type 2, while registration uses 1. Waiting for both the
        // stored code and the toast means the send request has fully round-tripped before the code
        // is typed.
        awaitMain { server.accounts.smsCode(phone, 2) != null && latestToast() == "验证码已发送" }
        verify.type(R.id.sms_verify_code, server.accounts.smsCode(phone, 2)!!)
        verify.click(R.id.sms_next)
        var toReset: Intent? = null
        // The next screen starts only after the server's reply reaches the main looper, so the
        // Intent is polled instead of read once.
        awaitMain { toReset = verify.nextStarted(); toReset != null }

        val reset = launch(ResetPasswordActivity::class.java, toReset)
        reset.type(R.id.reset_new_password_input, "newpass1")
        reset.type(R.id.reset_confirm_password_input, "newpass1")
        reset.click(R.id.reset_done)
        // Waiting for the screen to finish ensures the reset call completed before the result code
        // and passwords are checked.
        awaitMain { reset.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(reset).resultCode)
        assertTrue(account.checkPassword("newpass1"))
        // The old password must stop matching, which shows it was replaced rather than kept
        // alongside the new one.
        assertFalse(account.checkPassword("123456"))
    }

    @Test
    fun resetRefusalsAreShown() {
        val forget = launch(ForgetPasswordActivity::class.java)
        // Seven digits fail the local phone check, so no request is sent and the toast can be read
        // at once without waiting.
        forget.type(R.id.forget_phone_number, "1380000")
        forget.click(R.id.forget_next)
        assertEquals("请输入正确的手机号", latestToast())
        assertNull(forget.nextStarted())

        val verify = launch(SmsVerifyActivity::class.java, Intent().putExtra("KEY_PHONE_NUMBER", phone))
        verify.click(R.id.sms_send_code)
        // The server must hold a real code, so that the later refusal comes from comparing "wrong"
        // against it rather than from a missing code.
        awaitMain { server.accounts.smsCode(phone, 2) != null }
        verify.type(R.id.sms_verify_code, "wrong")
        verify.click(R.id.sms_next)
        awaitMain { latestToast() == "验证码错误" }

        val reset = launch(ResetPasswordActivity::class.java, Intent().putExtra("KEY_PHONE_NUMBER", phone))
        reset.type(R.id.reset_new_password_input, "newpass1")
        reset.type(R.id.reset_confirm_password_input, "newpass2")
        reset.click(R.id.reset_done)
        // Mismatched confirmation is caught locally, before any request.
        assertEquals("两次输入的密码不一致", latestToast())

        // without a checked SMS code the server refuses the reset
        val unchecked = launch(ResetPasswordActivity::class.java, Intent().putExtra("KEY_PHONE_NUMBER", phone))
        unchecked.type(R.id.reset_new_password_input, "newpass1")
        unchecked.type(R.id.reset_confirm_password_input, "newpass1")
        unchecked.click(R.id.reset_done)
        // The only SMS check in this test failed, so the server itself must refuse even though
        // both inputs agree.
        awaitMain { latestToast() == "请先验证手机号" }
        // Neither the mismatch nor the refused request changed the stored password.
        assertTrue(account.checkPassword("123456"))
    }

    /**
     * Fills the three fields of the modify screen and taps done. confirm defaults to new, so a
     * caller passes a different confirm only to hit the mismatch path. The activity is returned so
     * callers can wait for it to finish or check that it stays open.
     */
    private fun changePassword(old: String, new: String, confirm: String = new): ModifyPasswordActivity {
        val activity = launch(ModifyPasswordActivity::class.java)
        activity.type(R.id.modify_old_password_input, old)
        activity.type(R.id.modify_new_password_input, new)
        activity.type(R.id.modify_confirm_password_input, confirm)
        activity.click(R.id.modify_done)
        return activity
    }

    @Test
    fun aWrongOldPasswordShowsTheServersMessageAndStays() {
        signIn()
        val wrong = changePassword("not-it", "newpass1")
        // The wrong old password is only detected by the server, so its message arrives
        // asynchronously.
        awaitMain { latestToast() == "原密码错误" }
        // A refused change leaves the screen open for another try.
        assertFalse(wrong.isFinishing)
        assertTrue(account.checkPassword("123456"))
    }

    @Test
    fun changingThePasswordNeedsTheOldOne() {
        signIn()
        val right = changePassword("123456", "newpass2")
        awaitMain { right.isFinishing }
        assertEquals("密码修改成功", latestToast())
        assertTrue(account.checkPassword("newpass2"))

        // Five characters is one below the six-character minimum; the check is local, so the toast
        // is read immediately.
        changePassword("newpass2", "12345")
        assertEquals("密码长度为6-20个字符", latestToast())
        // The new and confirm values differ here, exercising the third parameter.
        changePassword("newpass2", "newpass3", "newpass4")
        assertEquals("两次输入的密码不一致", latestToast())
    }
}
