/*
 * Shows a bottom sheet that cannot be cancelled, where the user picks WeChat Pay or Alipay for an
 * order string passed in through the fragment arguments. The pay button asks Client for the
 * payment data of the chosen channel and hands it to the WeChat SDK or to AliPayUtils. The two
 * radio listeners keep only one option checked and move the selection marker between them.
 * orderInfo and activity are filled in onViewCreated, then read by the click handlers and by the
 * callbacks of both pay methods.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import com.jallevo.app.qqk.app.AppApplication
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.exam.ExerciseRepository.Client
import com.jallevo.app.qqk.payment.alipay.AliPayUtils
import com.qqk.doctor.huawei.R
import com.tencent.mm.opensdk.modelpay.PayReq

/**
 * Bottom sheet for choosing between WeChat Pay and Alipay.
 * Use the [PaymentListDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PaymentListDialogFragment : BottomSheetDialogFragment() {
    /**
     * Stays empty until onViewCreated reads the argument; an empty value stops both pay paths from
     * starting a request.
     */
    private var orderInfo = ""
    /**
     * Set by newInstance and again in onViewCreated; reading it before either assignment throws.
     */
    private lateinit var activity: Activity

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_payment_list_dialog, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Taken from the host so that a sheet the system recreates without newInstance still has
        // an activity before any handler or callback uses it.
        activity = requireActivity()
        orderInfo = arguments?.getString(ARG_ORDER_INFO) ?: ""
        // The two payment options behave like a radio group; the selected one shows a marker on the right
        view.findViewById<RadioButton>(R.id.payment_we_chat).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // Unchecking the other button fires its listener with false, which clears its
                // marker; the two listeners together keep a single option selected.
                view.findViewById<RadioButton>(R.id.payment_alipay).isChecked = false
                view.findViewById<RadioButton>(R.id.payment_we_chat).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_we_chat_pay, 0, R.drawable.diamond_pay_select, 0
                )
            } else {
                view.findViewById<RadioButton>(R.id.payment_we_chat).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_we_chat_pay, 0, 0, 0
                )
            }
        }

        view.findViewById<RadioButton>(R.id.payment_alipay).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                view.findViewById<RadioButton>(R.id.payment_we_chat).isChecked = false
                view.findViewById<RadioButton>(R.id.payment_alipay).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_alipay, 0, R.drawable.diamond_pay_select, 0
                )
            } else {
                view.findViewById<RadioButton>(R.id.payment_alipay).setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.ic_alipay, 0, 0, 0
                )
            }
        }

        // Each checked branch ends with dismiss, even when no request was made, for example with
        // an empty orderInfo; if neither option is checked, the click does nothing.
        view.findViewById<Button>(R.id.payment_pay).setOnClickListener {
            if (view.findViewById<RadioButton>(R.id.payment_we_chat).isChecked) {
                if (orderInfo.isEmpty()) {
                    AppToastUtil.showToast("下单失败", activity)
                } else if (AppToastUtil.isWeChatInstalled()) {
                    payToWX()
                } else {
                    AppToastUtil.showToast("请先安装微信客户端", activity)
                }
                dismiss()
            } else if (view.findViewById<RadioButton>(R.id.payment_alipay).isChecked) {
                // With an empty order this branch shows no toast and only dismisses.
                if (orderInfo.isNotEmpty()) {
                    payToAlipay()
                }
                dismiss()
            }
        }
        // Runs after the listeners are attached, so the WeChat listener fires and draws its marker
        // on first display.
        view.findViewById<RadioButton>(R.id.payment_we_chat).isChecked = true
        view.findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            // From OrderActivity the order list replaces the host; from BuyDiamondActivity the
            // list opens on top of it; any other host only sees the sheet dismissed.
            val intent = Intent(activity, OrderListActivity::class.java)
            when {
                activity is OrderActivity -> {
                    activity.startActivity(intent)
                    activity.finish()
                }
                activity is BuyDiamondActivity -> {
                    activity.startActivity(intent)
                }
            }
            dismiss()
        }
        // Back presses and taps outside the sheet do not close it, so it closes only through the
        // close icon or the pay button.
        isCancelable = false
    }

    private fun payToWX() {
            // On success, each field of the returned object is copied unchanged into a PayReq and
            // sent through the app-wide WeChat API; on failure, the error message is shown.
            Client.requestWXPay(orderInfo, "wxpay", {
                val msgApi = AppApplication.getWxApi()
                val req = PayReq().apply {
                    appId = it.appId
                    partnerId = it.partnerId
                    prepayId = it.prepayId
                    packageValue = it.packageValue
                    nonceStr = it.nonceStr
                    timeStamp = it.timeStamp
                    sign = it.sign
                }
                msgApi.sendReq(req)
                // Only an OrderActivity host is finished once the request is sent; any other host
                // stays open.
                if (activity is OrderActivity) {
                    activity.finish()
                }
            }, { _, errorMsg ->
                AppToastUtil.showError(errorMsg, activity)
            })
    }

    private fun payToAlipay() {

        // The order string returned by Client is passed to AliPayUtils together with the host
        // activity; on failure, the error message is shown.
        Client.requestAlipay(orderInfo, "alipay", {
            AliPayUtils.aliPay(it.orderInfo, activity)
        }, { _, errorMsg ->
            AppToastUtil.showError(errorMsg, activity)
        })
    }

    companion object {
        private const val ARG_ORDER_INFO = "ARG_ORDER_INFO"

        const val TAG = "PaymentListDialogFragment"

        fun newInstance(payInfo: String, activity: Activity): PaymentListDialogFragment {

                    return PaymentListDialogFragment().apply {
                        arguments = Bundle().apply {
                            putString(ARG_ORDER_INFO, payInfo)
                        }
                        // activity is set on the instance rather than in the arguments;
                        // onViewCreated sets it again from the host, also for a recreated sheet.
                        this.activity = activity
                    }
        }
    }
}
