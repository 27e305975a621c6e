/*
 * Feedback screen that keeps the text box's contents in inputComment, which is shared by the text
 * watcher and the throttled submit handler. Submit stays disabled until the text is not blank. On
 * submit, text over 200 characters is rejected with a toast, and anything else is sent; success
 * shows a dialog that cannot be cancelled, whose confirm button closes the screen.
 */
package com.jallevo.app.qqk.app

import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R
import java.util.concurrent.TimeUnit

/**
 * 描述：意见反馈
 */
class FeedbackActivity : AppCompatActivity() {
    /**
     * 输入框文字
     */
    private var inputComment = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_comment_app)

        findViewById<EditText>(R.id.feedback_comment).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputComment = s.toString()
                // Typing clears any error shown on the field.
                findViewById<EditText>(R.id.feedback_comment).error = null
                // Text made only of whitespace keeps the button disabled, even though it is not
                // empty.
                findViewById<Button>(R.id.feedback_done).isEnabled = inputComment.isNotBlank()
            }
        })

        // The field starts empty, so submit stays off until the watcher sees input.
        findViewById<Button>(R.id.feedback_done).isEnabled = false

        // 点击提交，2秒内只响应一次
        RxView.clicks(findViewById<Button>(R.id.feedback_done))
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe({
                    // Length counts every character, spaces included: 200 characters are sent, 201
                    // only show the toast.
                    if (inputComment.length > 200) {
                        AppToastUtil.showToast(getString(R.string.label_input_feedback_comment), this)
                    } else {
                        // Only a success callback is passed here, so this handler shows nothing
                        // when the submission fails.
                        ExerciseRepository.AdsRecordHolder.submitFeedback(inputComment, {
                            AlertDialog.Builder(this)
                                    .setMessage(R.string.label_submit_success)
                                    .setPositiveButton(R.string.label_confirm) { dialog, _ ->
                                        dialog.dismiss()
                                        this.finish()
                                    }
                                    .setCancelable(false)
                                    .show()
                        })
                    }
                })
    }
}
