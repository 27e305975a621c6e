/*
 * Sets a new password for the phone number given in the launching Intent. As the user types, text
 * watchers copy each field into inputPassword and inputPasswordConfirm. The throttled done button
 * validates those copies before calling ExerciseRepository.ProfileRemote.resetPassword. A
 * successful reset returns RESULT_OK to the caller and closes the screen, while a server failure
 * shows its message and keeps the form open.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.R.id as ViewIds
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R
import java.util.concurrent.TimeUnit

class ResetPasswordActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reset_password)
        findViewById<ImageView>(ViewIds.toolbar_back).setOnClickListener{
            finish()
        }
        findViewById<TextView>(ViewIds.toolbar_title).setText(R.string.label_reset_password)

        val doneButton = findViewById<Button>(ViewIds.reset_done)
        // Kept in a field because the click handler reads it later. A missing extra becomes an
        // empty string.
        phoneNumber = getIntent().getStringExtra(KEY_PHONE_NUMBER)?:""

        // After a click is accepted, any clicks within the next two seconds are dropped.
        RxView.clicks(doneButton)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // Length is checked before equality and without trimming. Two matching
                    // 5-character entries therefore still get the length message, while "abcdef"
                    // and "abcdeg" pass the length check and then fail the match.
                    if (inputPassword.length < 6 || inputPassword.length > 20) {
                        AppToastUtil.showToast(getString(R.string.label_input_password_limit), this@ResetPasswordActivity)
                    } else if (inputPassword != inputPasswordConfirm) {
                        AppToastUtil.showToast(getString(R.string.label_input_different_password), this@ResetPasswordActivity)
                    } else {
                        ExerciseRepository.ProfileRemote.resetPassword(
                                phoneNumber,
                                inputPassword,
                                onSuccess = {
                                    setResult(Activity.RESULT_OK)
                                    finish()
                                },
                                onFailed = { code, msg ->
                                    AppToastUtil.showToast(msg, this@ResetPasswordActivity)
                                }
                        )
                    }
                }
        findViewById<EditText>(ViewIds.reset_new_password_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Each edit replaces the cached value. The button is enabled or disabled from this
            // field alone, just as the confirm watcher does from its own field.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPassword = s.toString()
                val button = findViewById<Button>(ViewIds.reset_done)
                button.isEnabled = !TextUtils.isEmpty(inputPassword)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        findViewById<EditText>(ViewIds.reset_confirm_password_input).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Keeps inputPasswordConfirm equal to the confirm field, for the comparison in the
            // click handler.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordConfirm = s.toString()
                val button = findViewById<Button>(ViewIds.reset_done)
                button.isEnabled = !TextUtils.isEmpty(inputPasswordConfirm)
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
    }

    companion object {
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }

    /**
     * Initialised when the activity is constructed and then overwritten in onCreate. An empty
     * string is what the reset call receives when the caller passes no number.
     */
    private var phoneNumber = ""
    /**
     * Written only by the text watchers and read only by the click handler. Both values start
     * empty, so a click before any typing fails the length check.
     */
    private var inputPassword = ""
    private var inputPasswordConfirm = ""
}
