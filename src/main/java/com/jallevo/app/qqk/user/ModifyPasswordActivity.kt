/*
 * Lets a signed-in user change their password by entering the old one and the new one twice. Three
 * text watchers mirror the fields into properties and toggle the done button, and a 2-second
 * throttled click handler validates them in a fixed order. Only when every check passes does it
 * call the remote password change, whose success callback shows a toast and closes the screen.
 */
package com.jallevo.app.qqk.user

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Toast
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_modify_password.*
import java.util.concurrent.TimeUnit

class ModifyPasswordActivity : AppCompatActivity() {

    /**
     * Updated by the text watchers on every edit, and read only when the done button is clicked.
     */
    private var inputPasswordOld = ""
    private var inputPasswordNew = ""
    private var inputPasswordConfirm = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_password)
        toolbar_back.setOnClickListener({ finish() })
        toolbar_title.setText(R.string.label_modify_password)

        modify_old_password_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordOld = s.toString()
                // Like the other two watchers, this enables the button from its own field alone,
                // so the click handler runs the full validation again.
                modify_done.isEnabled = !TextUtils.isEmpty(inputPasswordOld)
            }
        })

        modify_new_password_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordNew = s.toString()
                modify_done.isEnabled = !TextUtils.isEmpty(inputPasswordNew)
            }
        })

        modify_confirm_password_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPasswordConfirm = s.toString()
                modify_done.isEnabled = !TextUtils.isEmpty(inputPasswordConfirm)
            }
        })

        // throttleFirst ignores taps for 2 seconds after one is accepted, which keeps a double tap
        // from sending two change requests.
        RxView.clicks(modify_done)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    // The checks run in order and show only the first failure; for example, a new
                    // password "abc12" is not blank but has length 5, so the length message
                    // appears and the confirmation is never checked.
                    when {
                        inputPasswordOld.isBlank() -> Toaster.showToast("请输入旧密码", this)
                        inputPasswordNew.isBlank() -> Toaster.showToast("请输入新密码", this)
                        // The accepted length is 6 to 20 characters inclusive, counted by
                        // String.length.
                        inputPasswordNew.length < 6 || inputPasswordNew.length > 20 -> {
                            Toaster.showToast(getString(R.string.label_input_password_limit), this)
                        }
                        inputPasswordConfirm.isBlank() -> Toaster.showToast("请再一次输入新密码", this)
                        // This check is reached only after the confirmation is non-blank, so an
                        // empty confirmation gets its own message instead of the mismatch one.
                        inputPasswordNew != inputPasswordConfirm -> {
                            Toaster.showToast(getString(R.string.label_input_different_password), this)
                        }
                    else -> {
                        // Only a success callback is passed, as the trailing lambda; no loading
                        // dialog is shown and nothing here reacts to a failed request.
                        ExerciseRepository.ProfileRemote.changePassword(inputPasswordOld, inputPasswordNew)
                        {
                            Toast.makeText(this@ModifyPasswordActivity, R.string.label_modify_success, Toast.LENGTH_SHORT).show()
                            finish()
                        }
                    }
                    }
                }
    }
}
