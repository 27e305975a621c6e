/*
 * Runs the SMS check step of a password reset for the phone number passed under KEY_PHONE_NUMBER,
 * and closes at once if that number is missing. The send button asks the server for a code and,
 * only on success, starts a 60-second countdown that keeps the button disabled. Typed input is
 * mirrored into inputVerifyCode, which gates the Next button. Next verifies the code with the
 * server and opens ResetPasswordActivity for a result. An OK result is passed back to this
 * screen's caller.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.exam.ExerciseRepository.Client as UserApi
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.doctor.huawei.R
import java.util.concurrent.TimeUnit

class SmsVerifyActivity: BaseActivity() {

    companion object {
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    private var phoneNumber = ""
    private var inputVerifyCode = ""

    /**
     * Runs 60000 ms in 1000 ms ticks, and the label shows whole seconds by integer division, so
     * 42500 ms left shows 42. onFinish restores the button, so a new code can only be requested
     * after the full minute.
     */
    private val sendCodeTimer = object : CountDownTimer(60000L, 1000L) {
        override fun onFinish() {
            findViewById<Button>(R.id.sms_send_code).isEnabled = true
            findViewById<Button>(R.id.sms_send_code).text = getString(R.string.label_send_code)
        }

        override fun onTick(millisUntilFinished: Long) {
            findViewById<Button>(R.id.sms_send_code).isEnabled = false
            findViewById<Button>(R.id.sms_send_code).text = getString(R.string.format_resend_on_second, millisUntilFinished / 1000)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sms_verify)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_sms_verify)

        phoneNumber = intent.getStringExtra(KEY_PHONE_NUMBER) ?: ""

        // The return stops the click and text listeners from being attached to a screen that is
        // already finishing.
        if (phoneNumber.isEmpty()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Clicks are throttled to one per 2 seconds
        RxView.clicks(findViewById<Button>(R.id.sms_send_code)).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            // The countdown starts only in the success callback, so after a failure the button
            // stays enabled and only the server message is shown.
            UserApi.sendSmsVerifyCode(phoneNumber, {
                sendCodeTimer.start()
                Toaster.showToast(getString(R.string.label_verify_code_sent), this)
            }, { _, msg ->
                Toaster.showToast(msg, this)
            })
        }

        findViewById<EditText>(R.id.sms_verify_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // A field holding only spaces still enables Next, which is why the Next handler
                // checks isBlank again.
                inputVerifyCode = s.toString()
                findViewById<Button>(R.id.sms_next).isEnabled = !TextUtils.isEmpty(inputVerifyCode)
            }

        })

        RxView.clicks(findViewById<Button>(R.id.sms_next)).throttleFirst(2L, TimeUnit.SECONDS).subscribe {
            if (inputVerifyCode.isBlank()) Toaster.showToast(getString(R.string.label_input_verify_code), this)
            else UserApi.resetPasswordUserCheck(phoneNumber, inputVerifyCode, {
                // Request code 0 is the value onActivityResult matches.
                startActivityForResult(Intent(this, ResetPasswordActivity::class.java).apply {
                    putExtra(KEY_PHONE_NUMBER, phoneNumber)
                }, 0)
            }, { _, msg ->
                Toaster.showToast(msg, this)
            })
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling stops pending ticks from writing to this activity's views after it is
        // destroyed.
        sendCodeTimer.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only an OK result closes this screen; if the reset screen returns any other result, the
        // user comes back here to retry.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
