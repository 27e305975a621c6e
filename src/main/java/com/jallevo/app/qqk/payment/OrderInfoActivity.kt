/*
 * Shows one order's details: the order id comes in through the intent, and the order is fetched
 * from the server every time the screen becomes visible. showOrderInfo then fills the screen in
 * one pass. It sets the status, delivery block, product line, prices and, for unpaid orders, a
 * bottom bar with a countdown. That bar has cancel, pay and consult actions. The consult URL is
 * loaded separately and stored in a field that the consult click reads later. Which payment path
 * runs depends on the device brand.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.R.id as Id
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.network.OrderInfoResponse
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

/**
 * Needs ARG_ORDER_ID in the starting intent. Without it the activity closes in onCreate with a
 * toast.
 */
class OrderInfoActivity : BaseActivity() {

    companion object {
        const val ARG_ORDER_ID = "ARG_ORDER_ID"
        /**
         * Request code passed when opening ModifyAddressActivity for the address edit.
         */
        private const val OPEN_MODIFY_ADDRESS = 0
    }

    private var orderId: String = ""
    /**
     * Filled asynchronously by getPublicInfo in onStart. A consult tap before that response
     * arrives opens the initial value.
     */
    private var consultUrl: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_info)
        findViewById<ImageView>(Id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(Id.toolbar_title).setText(R.string.label_order_info)

        // A missing extra becomes an empty string, so the blank check below covers both the absent
        // and the blank case. Calling finish() inside onCreate makes the framework skip onStart,
        // so queryOrder never runs with a blank id.
        orderId = intent.getStringExtra(ARG_ORDER_ID) ?: ""
        if (orderId.isBlank()) {

            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, not only once. After returning from ModifyAddressActivity or a
        // payment screen, the order is fetched again and the whole view is redrawn with the
        // current data.
        ExerciseRepository.Client.queryOrder(orderId, UserManager.token()) {
            showOrderInfo(it)
        }
        ExerciseRepository.Client.getPublicInfo { result ->
            consultUrl = result.consultUrl
        }


    }

    /**
     * Every call re-binds all texts and replaces every click listener, so the listeners always
     * capture the latest info.
     */
    private fun showOrderInfo(info: OrderInfoResponse) {
        findViewById<TextView>(Id.order_id).text = getString(R.string.format_order_id, info.orderCode)
        findViewById<TextView>(Id.order_status).setText(if (info.isPendingPay) R.string.label_pay_waiting else R.string.label_paid)
        findViewById<TextView>(Id.order_status).setTextColor(ContextCompat.getColor(this, if (info.isPendingPay) R.color.colorPrimaryRed else R.color.color_FF333333))
        // The edit icon is INVISIBLE rather than GONE for paid orders, so it keeps its space in
        // the layout. Its listener is still set but cannot be tapped while hidden.
        if (info.needsDelivery) {
            findViewById<ConstraintLayout>(Id.order_delivery_information_layout).visibility = View.VISIBLE
            if (info.isPendingPay) {
                findViewById<ImageView>(Id.iv_edit_address).visibility = View.VISIBLE

            } else {
                findViewById<ImageView>(Id.iv_edit_address).visibility = View.INVISIBLE
            }
            findViewById<ImageView>(Id.iv_edit_address).setOnClickListener {
                startActivityForResult(Intent(this, ModifyAddressActivity::class.java).putExtra("orderCode", info.orderCode), OPEN_MODIFY_ADDRESS)
            }
            findViewById<TextView>(Id.order_name).text = info.receiverName
            findViewById<TextView>(Id.order_phone).text = info.phone
            findViewById<TextView>(Id.order_address).text = info.address
        } else {
            findViewById<ConstraintLayout>(Id.order_delivery_information_layout).visibility = View.GONE
        }

        ImageLoader.load(findViewById(Id.order_image), info.imageUrl, R.drawable.welfare_activity_default)
        findViewById<TextView>(Id.order_title).text = info.title

        val label_goods_type = getString(R.string.label_goods_type)
        val goodsTypeText = SpannableStringBuilder(label_goods_type + info.goodsType)
        // Only the label prefix is grey. For a 4-character label, the span covers characters 0 to
        // 3, and info.goodsType keeps the TextView's own colour.
        goodsTypeText.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, label_goods_type.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(Id.order_type).text = goodsTypeText

        val label_order_time = getString(R.string.label_order_time)
        val orderTimeText = SpannableStringBuilder(label_order_time + info.orderTime)
        orderTimeText.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, label_order_time.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(Id.order_time).text = orderTimeText
        if (info.hasAdditionalInfo) {
            findViewById<TextView>(Id.order_additional_info).visibility = View.VISIBLE
            val label_configuration_information = getString(R.string.label_configuration_information)
            val additionalInfoText = SpannableStringBuilder(label_configuration_information + info.additionalInfo)
            additionalInfoText.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, label_configuration_information.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            findViewById<TextView>(Id.order_additional_info).text = additionalInfoText
        } else {
            findViewById<TextView>(Id.order_additional_info).visibility = View.GONE
        }

        // The diamond cost is formatted with a minus-sign format, so it reads as a deduction from
        // the original price.
        findViewById<TextView>(Id.order_original_price).text = getString(R.string.format_rmb_symbol, info.originalPrice)
        findViewById<TextView>(Id.order_diamond_cost).text = getString(R.string.format_minus_rmb_symbol, info.diamondCost)


        val label_pay_price = getString(R.string.label_pay_price)
        val payPrice = getString(R.string.format_rmb_symbol, info.payPrice)
        val payPriceText = SpannableStringBuilder(label_pay_price + payPrice)
        payPriceText.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, label_pay_price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        // Both spans cover only the label, making it dark grey at 0.75 of the text size. The
        // formatted price after it keeps the full size and default colour.
        payPriceText.setSpan(RelativeSizeSpan(0.75f), 0, label_pay_price.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(Id.order_pay_price).text = payPriceText



        // The cancel, pay and countdown controls are only visible for pending orders. For paid
        // orders the listeners below are still attached but cannot be reached.
        findViewById<LinearLayout>(Id.order_bottom).visibility = if (info.isPendingPay) View.VISIBLE else View.GONE

        // The countdown comes first, then a newline, then the label. With a 5-character countdown
        // and a 4-character label the length is 10, so the grey span runs from 6 to 10.
        val label_pay_waiting_time = getString(R.string.label_pay_waiting_time)
        val payTimeText = SpannableStringBuilder(info.payCountdown + "\n" + label_pay_waiting_time)
        // Only the label after the countdown and the newline is grey.
        payTimeText.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), payTimeText.length - label_pay_waiting_time.length, payTimeText.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(Id.order_pay_time).text = payTimeText


        findViewById<TextView>(Id.tv_consult).setOnClickListener {
            WebActivity.start(this, consultUrl)

        }
        // Cancelling needs two steps: the confirm dialog, then cancelOrder. Only a successful
        // cancel closes the screen.
        findViewById<TextView>(Id.tv_pay_cancle).setOnClickListener {
            AppDialogs.showConfirmDialog(this, "确认取消订单吗？") {
                // On failure the error is shown and the activity stays open.
                ExerciseRepository.Client.cancelOrder(info.orderCode, UserManager.token(), {
                    AppToastUtil.success("取消订单成功", context = this)
                    finish()
                }) { _, msg ->
                    AppToastUtil.showError(msg, context = this)
                }

            }

        }
        findViewById<TextView>(Id.tv_pay).setOnClickListener {
            // The brand is compared against fixed spellings, so a brand string with any other
            // capitalisation falls through to the generic payment list. On a match, the server
            // first returns pay parameters for the order code, and these are passed to
            // HWPayUtils.payHw.
            if ((Build.BRAND == "Huawei") ||
                    (Build.BRAND == "HONOR") ||
                    (Build.BRAND == "HUAWEI") ||
                    (Build.BRAND == "honor") ||
                    (Build.BRAND == "huawei")) {
                ExerciseRepository.Client.requestHuaweiPay(info.orderCode, { result ->
                    HWPayUtils.payHw(this, result, info.orderCode)
                }, { _, msg ->
                    AppToastUtil.showError(msg, context = this)
                })
            } else {
                // The pay type is reset to 0 before the payment-method dialog opens. The dialog
                // receives only the order code.
                UserManager.setPayType(0)
                PaymentListDialogFragment.newInstance(payInfo = info.orderCode, activity = this).show(supportFragmentManager, "PaymentListDialogFragment")

            }
        }
        findViewById<ConstraintLayout>(Id.order_course_detail).setOnClickListener {
            // The order type picks the target screen: "5" opens diamond purchase, "1", "9" and
            // "10" open the course detail for info.courseId, and any other type leaves the tap
            // without effect.
            if (info.type == "5") {//购买钻石
                startActivity(Intent(this, BuyDiamondActivity::class.java))
            } else if (info.type == "1" || info.type == "9" || info.type == "10") {
                startActivity(Intent(this, CourseDetailActivity::class.java).putExtra("courseId", info.courseId))
            }
        }


    }


    /**
     * Only forwards to the base class. Fresh data after the address edit comes from the query in
     * onStart.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

}
