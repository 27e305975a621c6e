/*
 * Runs a phone-number screen that either registers a new account or binds a number, chosen by an
 * integer intent extra that switches titles, button text and which footer link shows. Text
 * watchers copy the number and code fields into two string fields; button clicks post Handler
 * messages whose callback reads those fields and calls ExerciseRepository. Requesting a code
 * starts a 60-second CountDownTimer that locks the send button, and a failed send stops it early.
 * A successful code check opens RegisterInfoActivity, and a RESULT_OK from it closes this screen
 * with RESULT_OK too.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R

import java.util.concurrent.TimeUnit

class RegisterActivity : BaseActivity() {

    /**
     * SOURCE_TYPE is the extra key callers put the mode under; the two message codes pick the
     * branch in the Handler callback.
     */
    companion object {
        const val SOURCE_TYPE = "sourceType"
        private const val MSG_SEND_CODE = 0
        private const val MSG_VERIFY_CODE = 1
    }

    /**
     * 0 selects register mode and any other value selects bind mode; set once in onCreate.
     */
    private var sourceType = 0

    private lateinit var sendCodeTimer: CountDownTimer

    private lateinit var handler: Handler

    /**
     * Kept equal to the number field by its watcher, so the Handler reads whatever was typed when
     * the message is handled.
     */
    private lateinit var inputPhoneNumber: String

    private lateinit var inputVerifyCode: String

    /**
     * Starts empty and is replaced whenever the getPublicInfo callback started in onStart delivers
     * a response.
     */
    private lateinit var protocolUrl: String



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register)
        Log.e("RegisterActivity","---------->huaweiQQKDoctor")
        inputPhoneNumber = ""
        inputVerifyCode = ""
        protocolUrl = ""
        // The callback returns true for the two known messages and false otherwise, letting other
        // messages fall through to the Handler's default handling.
        handler = Handler(Handler.Callback {
            var result = true
            when (it.what) {
                MSG_SEND_CODE -> {
                    ExerciseRepository.Client.sendVerifyCode(inputPhoneNumber, {
                        // success
                        Toaster.showToast("验证码已发送", this)
                    }, { code, message ->
                        // error
                        Toaster.showToast(message, this)
                        // CountDownTimer.cancel does not call onFinish, so it is invoked by hand
                        // to re-enable the send button and restore its label right away.
                        sendCodeTimer.cancel()
                        sendCodeTimer.onFinish()
                    })
                }
                MSG_VERIFY_CODE -> {
                    ExerciseRepository.Client.checkVerifyCode(inputPhoneNumber, inputVerifyCode, {
                        // success
                        AppDialogs.showLoading(this, false)
                        val intent = Intent(this, RegisterInfoActivity::class.java)
                        intent.putExtra("KEY_PHONE_NUMBER", inputPhoneNumber)
                        // Request code 0 is the value onActivityResult checks.
                        startActivityForResult(intent, 0)
                    }, { code, message ->
                        // error
                        Toaster.showToast(message, this)
                        AppDialogs.showLoading(this, false)
                    })
                }
                else -> {
                    result = false
                }
            }
            result
        })
        // With no extra, getIntExtra returns 0, which selects register mode.
        sourceType = intent.getIntExtra(SOURCE_TYPE, 0)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        if (sourceType == 0) {
            findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_register)
            with (findViewById<Button>(R.id.register_done)) {
                text = "注册"
            }
            with (findViewById<TextView>(R.id.register_protocol_label)) {
                visibility = View.VISIBLE
            }
            with (findViewById<TextView>(R.id.register_protocol)) {
                visibility = View.GONE
            }
        } else {
            with (findViewById<TextView>(R.id.toolbar_title)) {
                text = "绑定手机号"
            }
            with (findViewById<Button>(R.id.register_done)) {
                text = "立即绑定"
            }
            with (findViewById<TextView>(R.id.register_protocol_label)) {
                visibility = View.GONE
            }
            with (findViewById<TextView>(R.id.register_protocol)) {
                visibility = View.VISIBLE
            }
        }
        // The loading dialog shown here is dismissed by either checkVerifyCode callback.
        findViewById<Button>(R.id.register_done).setOnClickListener {
            AppDialogs.showLoading(this, true, "正在提交...")
            handler.sendEmptyMessage(MSG_VERIFY_CODE)
        }
        with (findViewById<Button>(R.id.register_done)) {
            // Stays disabled until a text watcher enables it.
            isEnabled = false
        }
        findViewById<EditText>(R.id.register_phone_number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPhoneNumber = s.toString()
                findViewById<EditText>(R.id.register_phone_number).setError(null)
                // Clears the code field each time the number changes.
                findViewById<EditText>(R.id.register_verify_code).setText(null)
                with (findViewById<Button>(R.id.register_done)) {
                    // Enabled only by a non-blank phone number and a non-blank code.
                    isEnabled = inputPhoneNumber.isNotBlank() && inputVerifyCode.isNotBlank()
                }
            }
        })
        findViewById<EditText>(R.id.register_verify_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // This watcher recomputes the done button from the code alone.
                inputVerifyCode = s.toString()
                with (findViewById<Button>(R.id.register_done)) {
                    isEnabled = inputVerifyCode.isNotBlank()
                }
            }
        })
        with (findViewById<EditText>(R.id.register_verify_code)) {
            // Remains disabled until a valid number is accepted by the send-code click.
            isEnabled = false
        }
        // throttleFirst passes the first click and drops further clicks for the next 2 seconds. A
        // number accepted by isPhoneNumber unlocks the code field, posts the send message and
        // starts the timer. Otherwise the code field and done button are locked and a toast
        // explains.
        RxView.clicks(findViewById<Button>(R.id.register_send_code)).throttleFirst(2, TimeUnit.SECONDS).subscribe {
            if (Toaster.isPhoneNumber(inputPhoneNumber)) {
                with (findViewById<EditText>(R.id.register_verify_code)) {
                    isEnabled = true
                }
                handler.sendEmptyMessage(MSG_SEND_CODE)
                sendCodeTimer.start()
            } else {
                with (findViewById<EditText>(R.id.register_verify_code)) {
                    isEnabled = false
                }
                with (findViewById<Button>(R.id.register_done)) {
                    isEnabled = false
                }
                Toaster.showToast(getString(R.string.label_error_phone_number_tip), this)
            }
        }
        // Built only after the send-code subscription above, which is safe because that click
        // handler reads sendCodeTimer at click time, not at subscription time. Counts 60 seconds
        // in 1-second ticks, so the button shows roughly 59, 58 … as seconds
        // (millisUntilFinished / 1000 truncates).
        sendCodeTimer = object : CountDownTimer(60000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                with (findViewById<Button>(R.id.register_send_code)) {
                    isEnabled = false
                    text = getString(R.string.format_resend_on_second, millisUntilFinished / 1000)
                }
            }

            override fun onFinish() {
                with (findViewById<Button>(R.id.register_send_code)) {
                    isEnabled = true
                    text = getString(R.string.label_send_code)
                }
            }
        }
        var protocolText = getString(R.string.label_protocol_tip)
        protocolText += getString(R.string.label_protocol)
        val protocolSpan = SpannableString(protocolText)
        // Both brackets must appear in the combined text, because indexOf returns -1 when a
        // character is missing and setSpan rejects negative positions. The end index is exclusive:
        // with 《 at 5 and 》 at 12, characters 5 through 11 are colored and 》 is not.
        protocolSpan.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), protocolText.indexOf("《"), protocolText.indexOf("》"), 0)
        with (findViewById<TextView>(R.id.register_protocol_label)) {
            text = protocolSpan
        }
        findViewById<TextView>(R.id.register_protocol_label).setOnClickListener {
            WebActivity.start(this, protocolUrl)
        }
        val loginSpan = SpannableString("已有轻轻考账户,去登录")
        // Colors from the first 去 through the end of the string.
        loginSpan.setSpan(ForegroundColorSpan(Color.parseColor("#00B956")), loginSpan.indexOf("去"), loginSpan.length, 0)
        with (findViewById<TextView>(R.id.register_protocol)) {
            text = loginSpan
        }
        findViewById<TextView>(R.id.register_protocol).setOnClickListener {
            // Finishing without setResult returns RESULT_CANCELED to the caller.
            AppDialogs.showLoading(this, false)
            finish()
        }

    }

    override fun onStart() {
        super.onStart()
        // onStart runs on every return to the foreground, so the URL is fetched again each time.
        ExerciseRepository.Client.getPublicInfo { response ->
            protocolUrl = response.protocolUrl
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops further ticks from updating the send button after the activity is destroyed.
        sendCodeTimer.cancel()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other result leaves this screen open.
        if (0 == requestCode && Activity.RESULT_OK == resultCode) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
