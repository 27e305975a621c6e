/*
 * Collects a phone number and sends it to SmsVerifyActivity for code verification. A text watcher
 * keeps inputPhoneNumber in step with the field and enables the next button only while the field
 * holds text. On tap, the number must pass AppToastUtil.isPhoneNumber before the next screen
 * starts. When that screen reports RESULT_OK, this one reports RESULT_OK to its own caller and
 * closes.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.R.id as ViewIds
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.doctor.huawei.R

class ForgetPasswordActivity : BaseActivity() {
    /**
     * Starts empty and is rewritten on each edit; the click handler reads it, not the EditText.
     */
    private var inputPhoneNumber = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forget_password)
        findViewById<ImageView>(ViewIds.toolbar_back).setOnClickListener {
            finish()
        }
        findViewById<TextView>(ViewIds.toolbar_title).setText(R.string.label_retrieve_password)
        findViewById<Button>(ViewIds.forget_next).setOnClickListener {
            // A failing number shows a toast and keeps the user here.
            if (AppToastUtil.isPhoneNumber(inputPhoneNumber)) {
                val intent = Intent(this@ForgetPasswordActivity, SmsVerifyActivity::class.java)
                intent.putExtra("KEY_PHONE_NUMBER", inputPhoneNumber)
                startActivityForResult(intent, 0)
            } else {
                AppToastUtil.showToast(getString(R.string.label_error_phone_number_tip), this@ForgetPasswordActivity)
            }
        }
        findViewById<EditText>(ViewIds.forget_phone_number).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPhoneNumber = s.toString()
                // TextUtils.isEmpty only checks for zero length, so input such as "   " still
                // enables the button and is left to the check on tap.
                findViewById<Button>(ViewIds.forget_next).isEnabled = !TextUtils.isEmpty(inputPhoneNumber)
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 0 matches the one used when starting SmsVerifyActivity; any other result,
        // such as a cancel, leaves this screen open.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
