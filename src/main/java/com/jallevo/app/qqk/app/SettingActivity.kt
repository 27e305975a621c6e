/*
 * Builds the settings screen, where each row gets a title, an optional value text and a click
 * action, and a confirmed logout ends the signed-in session. Logout clears the stored user data,
 * signs out the Huawei ID if an open id is stored, and records the sign-off with Umeng analytics.
 * It then opens the welcome screen, returns RESULT_OK and finishes.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.huawei.android.hms.agent.HMSAgent
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.AdsRecordHolder as ApiRepository
import com.jallevo.app.qqk.user.ModifyPasswordActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import com.umeng.analytics.MobclickAgent
import kotlinx.android.synthetic.main.activity_setting.*

/**
 * 文件名：SettingActivity
 * 包名：com.jallevo.app.qqk.app
 */
class SettingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The synthetic view properties used below look up views in this inflated layout, so the
        // layout must be set before any of them is touched.
        setContentView(R.layout.activity_setting)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_setting)

        setting_modify_password.setTitle(R.string.label_modify_password)
        setting_modify_password.setItemValue(UserManager.getAccount())
        setting_modify_password.setOnClickListener { startActivity(Intent(this, ModifyPasswordActivity::class.java)) }

        setting_clear_cache.setTitle(R.string.label_clear_cache)
        setting_clear_cache.setItemValue(ImageLoader.getCacheSize(this))
        setting_clear_cache.setOnClickListener {
            ImageLoader.clearCache(this)
            // The label is set to a fixed text after clearing rather than measuring the cache size
            // again.
            setting_clear_cache.setItemValue("0MB")
            AppToastUtil.showToast("已清除缓存", this)
        }

        setting_check_version.setTitle(R.string.label_check_version)
        setting_check_version.setItemValue("当前版本V${AppToastUtil.getVersionName(this)}")
        setting_check_version.setOnClickListener {
            ApiRepository
                .checkLatestVersion(AppToastUtil.getVersionCode(this).toString(), UserManager.getPayAppType()) {
                    // The server's versionCode string is turned into an Int and compared with the
                    // installed code: server "12" against installed 11 counts as newer and shows
                    // the toast and store prompt, while 11 or lower falls to the "already latest"
                    // toast.
                    if (it.versionCode.toInt() > AppToastUtil.getVersionCode(this)) {
                        if (it.updateFlag == "1") {

                        }

                        AppToastUtil.showLongToast("最新版本是${it.versionName},前往应用商店去下载", this)

                        // This is the same call the store-review row uses, so an available update
                        // sends the user there too.
                        AppToastUtil.rateApp(this)
                    } else {
                        AppToastUtil.showToast("当前已是最新版本", this)
                    }
                }
        }

        setting_comment_store.setTitle(R.string.label_comment_store)
        setting_comment_store.setOnClickListener { AppToastUtil.rateApp(this) }

        setting_comment_app.setTitle(R.string.label_comment_app)
        setting_comment_app.setOnClickListener { startActivity(Intent(this, FeedbackActivity::class.java)) }

        setting_about.setTitle(R.string.label_about)
        setting_about.setOnClickListener { startActivity(Intent(this, AboutActivity::class.java)) }

        setting_logout.setOnClickListener {
            // The logout runs only from the dialog's confirm callback.
            AppDialogs.showConfirmDialog(
                this,
                "确定要退出",
                { logout() }
            )
        }
    }

    private fun logout() {
        UserManager.clearUserData()

        //清除华为id
        if (UserManager.getHwOpenId().isNotEmpty()) {
            // Sign-out finishes asynchronously and its result is only logged, so the stored open
            // id is cleared right after the call without waiting for it.
            HMSAgent.Hwid.signOut { errorCode, signOutResult ->
                Log.e(
                    "SettingActivity",
                    "---------------" + errorCode + "------------------>" + signOutResult
                )
            }
            UserManager.saveHuaweiOpenId("")
        }

        startActivity(Intent(this, WelcomeActivity::class.java))
        // RESULT_OK tells a caller that started this screen for a result that the user logged out.
        setResult(Activity.RESULT_OK)
        MobclickAgent.onProfileSignOff()
        finish()
    }

}
