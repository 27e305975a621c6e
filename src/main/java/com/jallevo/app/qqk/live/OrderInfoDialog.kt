package com.jallevo.app.qqk.live

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.course.PackageDetailActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.Client
import com.jallevo.app.qqk.payment.ModifyAddressFragment
import com.jallevo.app.qqk.payment.PaymentListDialogFragment
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.BaseFragmentDialog
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.dialog_order_info.view.*

/**
 * 描述：直播间里的确认订单：与 OrderActivity 相同的下单与支付，钻石抵扣用 DiamondCostDialog；
 * showAddress（课程含教材）时先填收货地址
 */
class OrderInfoDialog : BaseFragmentDialog(), ModifyAddressFragment.OnAddressChangeListener {

    companion object factory {
        const val TAG = "OrderInfoDialog"

        fun newInstance(productId: String, title: String, price: String, showAddress: Boolean): OrderInfoDialog {
            val dialog = OrderInfoDialog()
            dialog.productId = productId
            dialog.title = title
            dialog.price = price
            dialog.showAddress = showAddress
            return dialog
        }
    }

    private var productId = ""
    private var title = ""
    private var price = ""
    private var showAddress = false
    private var diamondCount = 0
    private var receiver = ""
    private var tel = ""
    private var address = ""

    override fun getDialogLayoutID(): Int = R.layout.dialog_order_info

    override fun initView(layout: View) {
        layout.iv_close.setOnClickListener { dismiss() }
        layout.order_title.text = title
        layout.order_goods_price.text = getString(R.string.format_rmb_symbol, price)
        if (showAddress) {
            childFragmentManager.beginTransaction().replace(R.id.order_address_frame, ModifyAddressFragment.newInstance()).commit()
        }
        layout.order_diamond_cost_label.setOnClickListener {
            val dialog = DiamondCostDialog.newInstance(if (diamondCount == 0) "" else diamondCount.toString())
            dialog.setListener { data ->
                diamondCount = data.getIntExtra(DiamondCostDialog.ARG_INPUT_DIAMOND_COUNT, 0)
                val diamondPrice = data.getFloatExtra(DiamondCostDialog.ARG_INPUT_DIAMOND_PRICE, 0f)
                layout.order_diamond_cost_price.text =
                    if (diamondCount == 0) "" else getString(R.string.format_minus_rmb_symbol, String.format("%.2f", diamondPrice))
                showPayPrice(layout, price.toFloat() - diamondPrice)
            }
            dialog.show(childFragmentManager, DiamondCostDialog.TAG)
        }
        showPayPrice(layout, price.toFloat())
        layout.order_pay.setOnClickListener { createOrder() }
    }

    private fun showPayPrice(layout: View, payPrice: Float) {
        val payable = getString(R.string.label_payable)
        val text = getString(R.string.label_rmb_symbol) + if (payPrice <= 0) "0" else AppToastUtil.formatPrice(payPrice.toString())
        layout.order_pay_price.text = SpannableStringBuilder(payable + text).apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, payable.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
    }

    private fun createOrder() {
        val activity = activity!!
        if (showAddress) {
            val missing = when {
                receiver.isEmpty() -> "请填写收货人"
                tel.isEmpty() -> "请填写手机号"
                !AppToastUtil.isPhoneNumber(tel) -> "请填写正确的手机号"
                address.isEmpty() -> "请填写收货地址"
                else -> ""
            }
            if (missing.isNotEmpty()) return AppToastUtil.showToast(missing, activity)
        }
        AppDialogs.showLoading(activity, true, "正在调起支付")
        Client.createOrder(productId, UserManager.getUserId(), diamondCount.toString(), receiver, tel, address, "", { response ->
            AppDialogs.showLoading(activity, false)
            dismiss()
            if (response.status == "1") {
                // 无需再支付，直接进入详情
                startActivity(Intent(activity, PackageDetailActivity::class.java).putExtra("product_id", productId))
            } else if (Build.BRAND.toLowerCase() == "huawei" || Build.BRAND.toLowerCase() == "honor") {
                Client.requestHuaweiPay(response.orderId, { pay -> HWPayUtils.payHw(activity, pay, response.orderId) },
                    { _, msg -> AppToastUtil.showToast(msg, activity) })
            } else {
                UserManager.setPayType(0)
                PaymentListDialogFragment.newInstance(response.orderId, activity).show(activity.supportFragmentManager, "PaymentListDialogFragment")
            }
        }, { _, msg ->
            AppDialogs.showLoading(activity, false)
            AppToastUtil.showToast(msg, activity)
        })
    }

    override fun onAddressReceiverChanged(content: String) {
        receiver = content
    }

    override fun onAddressPhoneChanged(content: String) {
        tel = content
    }

    override fun onAddressDetailChanged(content: String) {
        address = content
    }
}
