/*
 * Base for the app's screens that watches connectivity, reports resumes and pauses to Umeng
 * analytics, and hides the soft keyboard on touches. Below Android O, a connectivity broadcast
 * receiver lives from onCreate to onDestroy. From O on, the network is checked once at creation,
 * and a toast warns when it is unavailable.
 */
package com.jallevo.app.qqk.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import com.jallevo.app.qqk.app.AppToastUtil
import com.umeng.analytics.MobclickAgent

abstract class BaseActivity : AppCompatActivity() {

    /**
     * Set only below Android O. It is registered in onCreate and unregistered in onDestroy under
     * the same version test, so the two calls always pair.
     */
    private var netBroadcastReceiver: BroadcastReceiver? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            val filter = IntentFilter()
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE")
            netBroadcastReceiver = NetworkConnectChangedReceiver()
            registerReceiver(netBroadcastReceiver, filter)
        } else {
            if (!AppToastUtil.isNetworkAvailable(this@BaseActivity)) {
                AppToastUtil.showToast("您当前网络不稳定，请查看网络链接", this@BaseActivity)
            }
        }

    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * While a view holds focus, the touch is consumed by hiding the keyboard and returning that
     * call's result, so super only sees touches made with no focused view.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        currentFocus?.apply {
            val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            return imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
        return super.onTouchEvent(event)
    }

    override fun onDestroy() {
        super.onDestroy()

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            unregisterReceiver(netBroadcastReceiver)
        }
    }

}
