package com.jallevo.app.qqk.base

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.jallevo.app.qqk.app.AppToastUtil

/**
 * 描述：网络变化时，断网给出提示
 */
class NetworkConnectChangedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (!AppToastUtil.isNetworkAvailable(context)) {
            AppToastUtil.showToast("您当前网络不稳定，请查看网络链接", context)
        }
    }
}
