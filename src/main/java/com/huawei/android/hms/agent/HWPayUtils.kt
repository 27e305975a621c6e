/*
 * Starts a Huawei HMS payment from server-supplied order data, then sends the user to the order
 * list or shows an error toast. payHw builds a PayReq with createPayReq and passes it to
 * HMSAgent.Pay.pay. In the callback, a success result is first checked against PUBKEY. If that
 * check fails, or a few other codes arrive, the app queries the order by orderCode with the
 * current user token instead. Every confirmed path ends in startToSuccess, which chooses the next
 * screen from UserManager.getPayState() and may finish the calling activity.
 */
package com.huawei.android.hms.agent

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.huawei.android.hms.agent.pay.PaySignUtil
import com.huawei.android.hms.agent.pay.handler.PayHandler
import com.huawei.hms.support.api.entity.pay.PayReq
import com.huawei.hms.support.api.pay.PayResultInfo
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.exam.HWResponse
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.user.UserManager

object HWPayUtils {
    /**
     * Copies the order fields from the server response into the SDK request as they are. Only
     * sdkChannel and serviceCatalog are fixed here, so sign comes entirely from the response.
     */
    private fun createPayReq(response: HWResponse): PayReq = PayReq().apply {
        productName = response.productName
        productDesc = response.productDesc
        merchantId = response.merchantId
        applicationID = response.applicationID
        amount = response.amount
        requestId = response.requestId
        sdkChannel = 1
        country = response.country
        currency = response.currency
        merchantName = response.merchantName
        serviceCatalog = "X5"
        sign = response.sign
    }

    /**
     * orderCode is used only for the server-side order query. mContext is both the toast context
     * and the activity that is closed on success.
     */
    fun payHw(mContext: Activity, response: HWResponse, orderCode: String) {
        HMSAgent.Pay.pay(createPayReq(response), object : PayHandler {
            override fun onResult(retCode: Int, payInfo: PayResultInfo?) {
                // Only retCode 0 and the three codes checked below lead to any action. Every other
                // code ends the callback after this log line, and so does 0 with a null payInfo.
                Log.e("HWPayUtils", "-------code------->$retCode------>$payInfo")
                // 支付结果返回处理
                if (retCode == 0) {
                    // 支付成功
                    if (payInfo != null) {
                        // A true result goes straight to the success path and skips the server
                        // order query.
                        val checkFlag = PaySignUtil.checkSign(payInfo, PUBKEY)
                        if (checkFlag) {
                            // 验签成功，直接跳转
                            startToSuccess(mContext)
                        } else {
                            // 验签失败，查询订单接口
                            ExerciseRepository.Client.queryOrder(orderCode, UserManager.token()) { orderInfo ->
                                if (orderInfo.isFailed) {
                                    // Reached when the SDK returned 0 but the signature check
                                    // failed and the server reports the order as failed.
                                    AppToastUtil.showError("支付失败,请重试", mContext)
                                } else {
                                    startToSuccess(mContext)
                                }
                            }
                        }
                    }
                } else if (retCode == -1005 ||
                        retCode == 30002 ||
                        retCode == 30005
                ) {
                    //查询订单
                    ExerciseRepository.Client.queryOrder(orderCode, UserManager.token()) { orderInfo ->
                        if (orderInfo.isFailed) {
                            // Same server query as in the success branch, used for these three
                            // return codes.
                            AppToastUtil.showError("支付失败,请重试", mContext)
                        } else {
                            startToSuccess(mContext)
                        }
                    }
                }
            }
        })
    }

    /**
     * Key string passed to PaySignUtil.checkSign to verify the SDK result.
     */
    private const val PUBKEY =
        "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAoKe0wcFZ2KF8rXZ/HpjQtiBsHheZTjRLcs9Bi0DcnZo2FGy4DV7JxAqOUOq8o+dInb0bFPAuVfeJxoJ9WfXJVZMswejxAAMsFceWX0gUbpKZjw5YtiIlR5d0Q+SW1zTx9PhaWYLF60KX9uMYRIpyHapJ+6nDte5PGycAUZ7xG6Hf0DUfMnERqX2DmhaotWVSIhU0qHcESXnAtUeS4yR+bt7H/v8wLY49WvZIRQZ6udsbNcMLCNI+uUF4CL3DPaSGc8Xp7xeRS0VNMasSOblk4NLRvFFilAkEcUWSsfyU95UM6ruPO22deaVGQlR02qudy9y4zISiMYZZ0KqgEDbSowIDAQAB"

    private fun startToSuccess(activity: Activity) {
        // A pay state of 0 opens OrderListActivity. Any other value only shows a success toast on
        // the current screen.
        if (UserManager.getPayState() == 0) {
            // 跳转到订单列表页
            Log.e("HWPayUtils", "-------------->订单列表")
            activity.startActivity(Intent(activity, OrderListActivity::class.java))
        }else{
            AppToastUtil.success("支付成功",activity)
        }
        // A calling OrderListActivity stays open. Any other calling activity is finished after
        // navigating or showing the toast.
        if (activity !is OrderListActivity) {
            activity.finish()
        }
    }
}
