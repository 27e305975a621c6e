/*
 * Signs a user in by phone number and password, then records the session and opens the next
 * screen. Text watchers copy both fields into properties, and the throttled login button checks
 * the network and blank fields before showing a loading dialog and posting a message to the
 * handler. The handler sends the remote login request, and its two failure callbacks hide the
 * dialog and show a toast. On success saveUserInfo stores the user, sets a default profession,
 * registers analytics and push identities, and opens either the main screen or the exam-goal
 * screen before finishing.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import cn.jpush.android.api.JPushInterface
import com.jakewharton.rxbinding.view.RxView
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.RegisterResponse
import com.qqk.doctor.huawei.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_login.*
import java.util.HashSet
import java.util.concurrent.TimeUnit

class LoginActivity : BaseActivity() {

    /**
     * Kept in step with the input fields by the text watchers, so the click handler and the login
     * request read the latest text without touching the views.
     */
    private var inputPhoneNumber = ""
    private var inputPassword = ""

    /**
     * Bound to the looper of the thread that builds the activity, so the login request starts from
     * there; returning true marks MSG_LOGIN as handled, and any other what is passed on as
     * unhandled.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_LOGIN -> {
                ExerciseRepository.ProfileRemote.login(inputPhoneNumber, inputPassword, UserManager.getHwOpenId(), {
                    Log.d(TAG, "登录成功")
                    // The dialog is hidden only at the end of saveUserInfo, so it stays up through
                    // the whole post-login setup.
                    saveUserInfo(it)
                }, { _, msg ->
                    AppDialogs.showLoading(this, false)
                    Toaster.showToast(msg, this)
                }, {
                    AppDialogs.showLoading(this, false)
                    Toaster.showToast("网络异常", this)
                })
                true
            }
            else -> false
        }
    })


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        toolbar_back.setOnClickListener({ finish() })
        toolbar_title.setText(R.string.label_login)
        login_forget.setOnClickListener {
            startActivity(Intent(this, ForgetPasswordActivity::class.java))
        }
        // throttleFirst drops any further taps for 2 seconds after one is let through, so a double
        // tap cannot queue two login messages.
        RxView.clicks(login_action)
                .throttleFirst(2, TimeUnit.SECONDS)
                .subscribe {
                    if (!Toaster.isNetworkAvailable(this)) {
                        Toaster.showToast("请检查网络状况", this)
                        return@subscribe
                    }
                    if (inputPhoneNumber.isBlank()) {
                        Toaster.showToast(getString(R.string.label_input_phone_number), this)
                        return@subscribe
                    }
                    if (inputPassword.isBlank()) {
                        Toaster.showToast(getString(R.string.label_input_password), this)
                        return@subscribe
                    }
                    // The dialog is shown before the message is posted; every exit path of the
                    // request is then expected to hide it.
                    AppDialogs.showLoading(this, true, "正在登录中...")
                    handler.sendEmptyMessage(MSG_LOGIN)
                }

        login_phone_number.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPhoneNumber = s.toString()
                // The button state follows whichever field changed last, so the click handler
                // checks both fields again before sending anything.
                login_action.isEnabled = !TextUtils.isEmpty(inputPhoneNumber)
            }
        })

        login_password.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputPassword = s.toString()
                login_action.isEnabled = !TextUtils.isEmpty(inputPassword)
            }
        })
    }

    /**
     * Must run after a successful login, because it reads the stored user id that saveUser has
     * just written.
     */
    private fun saveUserInfo(user: RegisterResponse) {
        UserManager.saveUser(user)
        // The default profession depends on which app variant this build is
        when ("QQKDoctor") {
            "QQKDoctor" -> {
                // Because the when subject is a fixed literal, only this branch can match; users
                // whose roleCode is "6" or "7" keep their profession, and everyone else gets code
                // "6".
                if (user.roleCode != "6" && user.roleCode != "7") {
                    UserManager.setProfessionCode("6")
                    UserManager.setProfessionName("执业中药师")
                }
            }
            "QQKChWeDoctor" -> {
                UserManager.setProfessionCode("9")
                UserManager.setProfessionName("中西医执业/助理医师")
            }
            "QQKVillage" -> {
                UserManager.setProfessionCode("3")
                UserManager.setProfessionName("乡村全科助理医师")
            }
            "QQKClinical" -> {
                UserManager.setProfessionCode("4")
                UserManager.setProfessionName("临床执业/助理医师")
            }
            "QQKChDoctor" -> {
                UserManager.setProfessionCode("8")
                UserManager.setProfessionName("中医执业/助理医师")
            }
            "QQKNurse" -> {
                UserManager.setProfessionCode("12")
                UserManager.setProfessionName("护士执业资格")
            }
        }

        // The putExtra call binds only to the else expression, so only the ExamGoalActivity intent
        // carries KEY_TARGET; the MainActivity intent has no extras.
        val intent = if (UserManager.hasExamGoal()) Intent(this, MainActivity::class.java) else Intent(this, ExamGoalActivity::class.java)
                .putExtra("KEY_TARGET", "TARGET_MAIN")
        MobclickAgent.onProfileSignIn(UserManager.getUserId())
        JPushInterface.setTags(this, UserManager.getUserId().toInt(),
                HashSet<String>().apply { if (!Toaster.isDebug(this@LoginActivity)) add("release") else add("debug") })
        JPushInterface.setAlias(this, UserManager.getUserId().toInt(), "qqk_${UserManager.getUserId()}")
        // Marked logged in only after the user, profession and push identities are stored.
        UserManager.markLoggedIn()
        AppDialogs.showLoading(this, false)
        startActivity(intent)
        // RESULT_OK tells whichever screen started this one that sign-in succeeded.
        setResult(Activity.RESULT_OK)
        finish()
    }

    companion object {

        const val TAG = "LoginActivity"

        /**
         * The only message value the handler acts on.
         */
        private const val MSG_LOGIN = 0
    }
}
