/*
 * Collects a nickname and password for the phone number passed in the launching Intent, checks
 * them locally, and registers the account through ExerciseRepository.ProfileRemote.register. On
 * success it stores the returned user, opens ExamGoalActivity for a result, and sets up analytics
 * sign-in and push tags and alias. The screen does not close itself after registering. It finishes
 * only when the goal screen returns RESULT_OK, which onActivityResult passes back to this screen's
 * caller. Text watchers on both input fields drive whether the done button is enabled.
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
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.R.id as ViewIds
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R
import com.umeng.analytics.AnalyticsConfig
import com.umeng.analytics.MobclickAgent
import rx.functions.Action1
import java.util.HashSet
import java.util.concurrent.TimeUnit

class RegisterInfoActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_info)
        findViewById<ImageView>(ViewIds.toolbar_back).setOnClickListener{
            finish()
        }
        findViewById<TextView>(ViewIds.toolbar_title).setText(R.string.label_register_info)
        // A missing extra becomes an empty string, so neither the phone number label nor the
        // register call receives null.
        val phoneNumber: String = getIntent().getStringExtra(KEY_PHONE_NUMBER)?:""
        val phoneNumberView: TextView = findViewById(ViewIds.register_phone_number)
        phoneNumberView.setText(phoneNumber)
        val nickNameView = findViewById<EditText>(ViewIds.register_nick_name)
        nickNameView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Enables the done button when the nickname is non-empty and disables it when the
            // field is cleared. The password watcher below does the same for its own field, so the
            // button's state follows whichever field changed last.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val button = findViewById<Button>(ViewIds.register_done)
                button.isEnabled = !TextUtils.isEmpty(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        val passwordView = findViewById<EditText>(ViewIds.register_password)
        passwordView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val button = findViewById<Button>(ViewIds.register_done)
                button.isEnabled = !TextUtils.isEmpty(s.toString())
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })
        val doneButton = findViewById<Button>(ViewIds.register_done)
        // throttleFirst lets the first click through and drops any further clicks within the next
        // second, so a quick double tap submits only once.
        RxView.clicks(doneButton)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(object : Action1<Void> {
                    override fun call(ignored: Void?) {
                        // Both inputs are trimmed before they are checked and before they are
                        // sent, so "  Tom  " is validated and registered as the 3-character "Tom".
                        val nickNameText = nickNameView.getText().toString().trim()
                        val passwordText = passwordView.getText().toString().trim()
                        // The checks run in this order and stop at the first failure, showing a
                        // toast: nickname empty, nickname over 12 characters, password empty,
                        // password under 6 characters, password over 20. Lengths count UTF-16
                        // chars, so a 13-char nickname is rejected and a 6-char password passes.
                        if (nickNameText.isEmpty()) {
                            AppToastUtil.showToast("昵称不能为空", this@RegisterInfoActivity)
                            return
                        }
                        if (nickNameText.length > 12) {
                            AppToastUtil.showToast("昵称不能超过12字符", this@RegisterInfoActivity)
                            return
                        }
                        if (passwordText.isEmpty()) {
                            AppToastUtil.showToast("密码不能为空", this@RegisterInfoActivity)
                            return
                        }

                        if (passwordText.length < 6) {
                            AppToastUtil.showToast("密码至少6个字符", this@RegisterInfoActivity)
                            return
                        }
                        if (passwordText.length > 20) {
                            AppToastUtil.showToast("密码不能超过20个字符", this@RegisterInfoActivity)
                            return
                        }
                        val hwOpenId = UserManager.getHwOpenId()
                        // Falls back to a fixed channel name when the analytics config reports no
                        // channel.
                        val channel = AnalyticsConfig.getChannel(this@RegisterInfoActivity)?:"QqkSite"
                        val payType = UserManager.getPayAppType()
                        // Only the success callback moves on to the goal screen. A server failure
                        // shows the returned message, and an exception shows a fixed network-error
                        // toast; in both cases the form stays open for another try.
                        ExerciseRepository.ProfileRemote.register(
                                phoneNumber, nickNameText, passwordText,
                                hwOpenId, channel, payType,
                                onSuccess = {
                                    UserManager.saveUser(it)
                                    //进入目标设置界面
                                    val intent = Intent(this@RegisterInfoActivity, ExamGoalActivity::class.java)
                                    intent.putExtra("KEY_TARGET", "TARGET_MAIN")
                                    startActivityForResult(intent, 0)
                                    //建立profile和登陆
                                    MobclickAgent.onProfileSignIn(UserManager.getUserId())
                                    //JPush的tag、alias设置
                                    val tags = HashSet<String>()
                                    if (!AppToastUtil.isDebug(this@RegisterInfoActivity)) {
                                        tags.add("release")
                                    } else {
                                        tags.add("debug")
                                    }
                                    cn.jpush.android.api.JPushInterface.setTags(this@RegisterInfoActivity, UserManager.getUserId().toInt(), tags)
                                    cn.jpush.android.api.JPushInterface.setAlias(this@RegisterInfoActivity, UserManager.getUserId().toInt(), "qqk_" + UserManager.getUserId())
                                    UserManager.markLoggedIn()
                                },
                                onFailed = { code, msg ->
                                    AppToastUtil.showToast(msg, this@RegisterInfoActivity)
                                },
                                onException = {
                                    AppToastUtil.showToast("网络异常", this@RegisterInfoActivity)
                                }
                        )
                    }
                })


    }

    /**
     * Request code 0 is the code used when starting ExamGoalActivity. Only a RESULT_OK reply
     * forwards RESULT_OK to this screen's caller and closes it; any other result leaves the user
     * on this screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    companion object {
        /**
         * The Intent extra key under which the caller supplies the phone number being registered.
         */
        const val KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER"
    }
}
