/*
 * Pays through the Alipay SDK. payV2 blocks, so it runs on a new thread, and the result map is
 * checked back on the UI thread before a toast is shown.
 */
package com.jallevo.app.qqk.payment.alipay

import android.app.Activity
import com.alipay.sdk.app.PayTask
import com.jallevo.app.qqk.app.AppToastUtil

/** 描述：支付宝支付：把服务端签好的订单串交给支付宝（在后台线程），回到主线程提示结果 */
object AliPayUtils {
    /**
     * Success is reported only when resultStatus equals this string; any other value, or a missing
     * key, shows the failure toast.
     */
    private const val RESULT_SUCCESS = "9000"

    fun aliPay(orderInfo: String, activity: Activity) {
        Thread {
            val result = PayTask(activity).payV2(orderInfo, true)
            activity.runOnUiThread {
                if (result["resultStatus"] == RESULT_SUCCESS) {
                    AppToastUtil.success("支付成功", activity)
                } else {
                    AppToastUtil.showError("支付失败,请重试", activity)
                }
            }
        }.start()
    }
}
