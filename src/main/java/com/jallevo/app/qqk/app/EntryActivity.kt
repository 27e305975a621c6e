/*
 * Entry screen that shows a horizontally snapping intro list and sends the user either to
 * registration or to login, with a Huawei account choice offered only on Huawei or Honor brand
 * devices. Huawei sign-in gives an open ID that is exchanged with the server; on success the user
 * is saved, analytics and push tags and alias are registered, and then the main or exam-goal
 * screen opens and this one finishes. Login and register screens are started for a result, and a
 * RESULT_OK from either of them closes this screen too. The loading dialog opened for Huawei login
 * is closed in both the success and error callbacks of the server login.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.widget.Button
import cn.jpush.android.api.JPushInterface
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.hwid.handler.SignInHandler
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.RegisterResponse
import com.jallevo.app.qqk.user.ExamGoalActivity
import com.jallevo.app.qqk.user.LoginActivity
import com.jallevo.app.qqk.user.RegisterActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.LoginDialog
import com.qqk.doctor.huawei.R
import com.umeng.analytics.MobclickAgent

/**
 * 引导页
 */
class EntryActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_entry)
        //登陆
        findViewById<Button>(R.id.entry_login).setOnClickListener { login() }
        //马上注册
        findViewById<Button>(R.id.entry_register).setOnClickListener {
            startActivityForResult(Intent(this, RegisterActivity::class.java), 1)
        }

        //初始化引导视图滚动条
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.HORIZONTAL
        findViewById<RecyclerView>(R.id.entry_intro_list).layoutManager = manager
        // The snap helper settles the horizontal list so that one intro item rests centred after
        // each fling.
        LinearSnapHelper().attachToRecyclerView(findViewById<RecyclerView>(R.id.entry_intro_list))
        findViewById<RecyclerView>(R.id.entry_intro_list).adapter = EntryIntroAdapter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 0 is the login screen and 1 is registration. Any other result, such as
            // backing out, leaves this screen open.
            0, 1 -> {
                if (resultCode == Activity.RESULT_OK) {
                    finish()
                }
            }
            else -> {
                //DO NOTHING
            }
        }
    }

    /**
     * 登陆方式对话框
     */
    private fun login() {
        // The brand strings are compared exactly, so only these five spellings get the dialog. Any
        // other brand goes straight to the app's own login screen.
        if (Build.BRAND == "Huawei" || Build.BRAND == "HONOR" || Build.BRAND == "HUAWEI"
                || Build.BRAND == "honor" || Build.BRAND == "huawei")
            LoginDialog(this, R.style.CustomDialog)
                    .setOnClickListener {
                        if (it == 0) {  //华为账号登陆
                            loginForHw()
                        } else {    //应用账号登陆
                            startActivityForResult(Intent(this, LoginActivity::class.java), 0)
                        }
                    }
                    .show()
        else {
            startActivityForResult(Intent(this, LoginActivity::class.java), 0)
        }
    }

    /**
     * 华为登陆
     */
    fun loginForHw() {
        HMSAgent.Hwid.signIn(true, SignInHandler { retCode, huaweiId ->
            var huaweiOpenId = ""
            Log.e("EntryActivity", "-------------->$retCode----------->${huaweiId}")
            when (retCode) {
                0 -> {//登录成功
                    // This returns from the handler lambda only, so a success code with no account
                    // shows neither a loading dialog nor a toast.
                    if (huaweiId == null) return@SignInHandler
                    AppDialogs.showLoading(this@EntryActivity, true, "正在登录中..")
                    huaweiOpenId = huaweiId.openId
                    loginWithOpenId(huaweiOpenId)
                    // The open ID is stored as soon as the Huawei sign-in succeeds, whatever the
                    // server login then returns.
                    UserManager.saveHuaweiOpenId(huaweiId.openId)
                }
                -1005 -> {//取消登录
                    AppToastUtil.showToast("用户取消登录", this)
                }
                2005 -> {//网络异常
                    AppToastUtil.showToast("网络异常，请稍后重试", this)
                }
                else -> {//登录失败
                    AppToastUtil.showError("登录失败", this)
                }
            }
        })
    }

    /**
     * 登录
     */
    fun loginWithOpenId(openId: String) {
        ExerciseRepository.ProfileRemote.loginWithOpenId(openId, { user ->
            saveUserInfo(user)
        }, { error, msg ->
            AppDialogs.showLoading(this, false)
            // Error codes other than 101 only hide the loading dialog and show nothing further.
            when { //未注册
                // Error 101 means the open ID has no account; registration opens with sourceType 1
                // for a result, like entry_register, so a finished bind also closes this screen.
                error == 101 -> {
                    startActivityForResult(Intent(this, RegisterActivity::class.java)
                            .putExtra("sourceType", 1), 1)
                }
            }
        })
    }

    /**
     * 完成登录
     */
    private fun saveUserInfo(user: RegisterResponse) {
        UserManager.saveUser(user)
        val intent: Intent
        // With no exam goal saved, the exam-goal screen opens with KEY_TARGET set to TARGET_MAIN
        // instead of the main screen.
        if (UserManager.hasExamGoal()) { //获取过考试信息
            intent = Intent(this, MainActivity::class.java)
        } else {
            intent = Intent(this, ExamGoalActivity::class.java)
                    .putExtra("KEY_TARGET", "TARGET_MAIN")
        }
        // 友盟统计
        MobclickAgent.onProfileSignIn(UserManager.getUserId())
        val tags = HashSet<String>()
        // The tag set always holds exactly one entry, either release or debug.
        if (!AppToastUtil.isDebug(this)) {
            tags.add("release")
        } else {
            tags.add("debug")
        }
        // The user ID must parse as an Int, because it serves as the push sequence number for both
        // calls. For example, user 42 gets the alias "qqk_42" with sequence 42.
        JPushInterface.setTags(this@EntryActivity, UserManager.getUserId().toInt(), tags)
        JPushInterface.setAlias(this@EntryActivity, UserManager.getUserId().toInt()
                , "qqk_" + UserManager.getUserId())
        UserManager.markLoggedIn()
        AppDialogs.showLoading(this, false)
        startActivity(intent)
        // The OK result lets any caller that started this screen for a result see that login
        // completed.
        setResult(Activity.RESULT_OK)
        finish()
    }
}
