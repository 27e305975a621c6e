/*
 * Confirms an order for one product. onCreate reads the price, title and address flag from the
 * launching intent, fills the screen and shows the starting payable amount. A result from
 * DiamondCostActivity sets diamondCount and redraws the discount row and the payable amount.
 * ModifyAddressFragment pushes receiver, phone and address into fields through the listener
 * callbacks. When the pay button is tapped, createOrder reads those fields and, depending on the
 * response, opens the package detail, starts Huawei payment or shows the payment list.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.PackageDetailActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

class OrderActivity : BaseActivity(), ModifyAddressFragment.OnAddressChangeListener {
    companion object {
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_PRICE = "ARG_PRICE"
        const val ARG_SHOW_ADDRESS = "ARG_SHOW_ADDRESS"
        const val PRODUCT_ID = "PRODUCT_ID"
        const val DIAMOND_COUNT = "diamondCount"
        /**
         * Request code for DiamondCostActivity; onActivityResult acts only on results that carry
         * this code.
         */
        private const val OPEN_DIAMOND_COST = 0
    }

    /**
     * Original goods price from ARG_PRICE. Each diamond result subtracts from this value, not from
     * the last payable amount, so repeated picks do not stack.
     */
    private var price = 0f
    /**
     * Diamonds chosen in DiamondCostActivity, 0 until a result arrives. The count is sent with the
     * order and passed back when the picker is reopened.
     */
    private var diamondCount = 0
    private var productId = ""

    /** 收件人 */
    private var receiver = ""
    /** 手机号码 */
    private var tel = ""
    /** 地址 */
    private var address = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order)
        this.findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }
        this.findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_confirm_info)

        productId = intent.getStringExtra(PRODUCT_ID)!!

        // A missing or blank price shows a toast and closes the screen before any other view is
        // set up.
        val priceArg = intent.getStringExtra(ARG_PRICE) ?: ""
        if (priceArg.isBlank()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        } else {
            price = priceArg.toFloat()
        }

        val titleArg = intent.getStringExtra(ARG_TITLE) ?: ""
        if (titleArg.isBlank()) {
            this.findViewById<TextView>(R.id.order_title).visibility = View.GONE
        } else {
            this.findViewById<TextView>(R.id.order_title).text = titleArg
        }
        // When this flag is false, receiver, tel and address stay empty strings and are sent to
        // the server that way.
        if (intent.getBooleanExtra(ARG_SHOW_ADDRESS, false)) {
            this.findViewById<FrameLayout>(R.id.order_address_frame).visibility = View.VISIBLE
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.order_address_frame, ModifyAddressFragment.newInstance())
                .commit()
        } else {
            this.findViewById<FrameLayout>(R.id.order_address_frame).visibility = View.GONE
        }

        this.findViewById<TextView>(R.id.order_diamond_cost_label).setOnClickListener {
            // A count of 0 is passed as an empty string so the picker starts blank; 3 diamonds are
            // passed as "3".
            val diamondCountToString = if (diamondCount == 0) "" else diamondCount.toString()
            startActivityForResult(Intent(this, DiamondCostActivity::class.java)
                    .putExtra(DIAMOND_COUNT, diamondCountToString),
                    OPEN_DIAMOND_COST)
        }

        this.findViewById<TextView>(R.id.order_goods_price).text = getString(R.string.format_rmb_symbol, priceArg)
        // The discount rows start hidden and appear only after a non-zero diamond result.
        this.findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.GONE
        this.findViewById<TextView>(R.id.order_diamond_cost_price).visibility = View.GONE
        updatePayPrice(priceArg)
        this.findViewById<TextView>(R.id.order_pay).setOnClickListener {
            createOrder()
        }
    }

    private fun updatePayPrice(newPrice : String) {
        // Amounts at or below zero show as "0"; all other amounts go through
        // AppToastUtil.formatPrice.
        val newPriceString:String = if (newPrice.toFloat()<=0){
            "0"
        } else {
            AppToastUtil.formatPrice(newPrice)
        }
        val payable = getString(R.string.label_payable)
        val rmbSymbol = getString(R.string.label_rmb_symbol)
        val result = SpannableStringBuilder("$payable$rmbSymbol$newPriceString")
        with(result) {
            setSpan(ForegroundColorSpan(Color.parseColor("#333333")),0,payable.length,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            // The size span ends at payable.length+1, so it shrinks the label and the first
            // character after it, which is the start of the currency symbol. The amount keeps full
            // size.
            setSpan(RelativeSizeSpan(0.63f),0,payable.length+1,Spanned.SPAN_INCLUSIVE_INCLUSIVE)
        }
        findViewById<TextView>(R.id.order_pay_price).text = result
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, other request codes or null data leave the diamonds and the amounts
        // unchanged.
        if (requestCode == OPEN_DIAMOND_COST && resultCode == Activity.RESULT_OK) {
            data?.let { resultIntent ->
                diamondCount = resultIntent.getIntExtra("ARG_INPUT_DIAMOND_COUNT", 0)
                val diamondPrice = resultIntent.getFloatExtra("ARG_INPUT_DIAMOND_PRICE", 0f)
                // diamondCount was replaced even when it is 0, so choosing no diamonds clears an
                // earlier choice and hides the rows.
                if (diamondCount != 0) {
                    this.findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.order_diamond_cost_price).visibility = View.VISIBLE
                    this.findViewById<TextView>(R.id.order_diamond_cost_price).text = getString(R.string.format_minus_rmb_symbol, String.format("%.2f", diamondPrice))
                } else {
                    this.findViewById<TextView>(R.id.order_diamond_cost_price_label).visibility = View.GONE
                    this.findViewById<TextView>(R.id.order_diamond_cost_price).visibility = View.GONE
                }
                // The payable amount is the original price minus the diamond price. A price of 99
                // with a diamond price of 10 gives "89.0". A diamond price above the price gives a
                // negative value, which updatePayPrice shows as "0".
                updatePayPrice((price-diamondPrice).toString())
            }
        }
    }

    private fun createOrder() {
        // The checks run in this order: receiver, phone, phone format, address. The first one that
        // fails shows its toast, and no request is sent.
        if (intent.getBooleanExtra(ARG_SHOW_ADDRESS, false)) {
            if (receiver.isEmpty()) {
                AppToastUtil.showToast("请填写收货人", this)
                return
            }
            if (tel.isEmpty()) {
                AppToastUtil.showToast("请填写手机号", this)
                return
            }
            if (!AppToastUtil.isPhoneNumber(tel)) {
                AppToastUtil.showToast("请填写正确的手机号", this)
                return
            }
            if (address.isEmpty()) {
                AppToastUtil.showToast("请填写收货地址", this)
                return
            }
        }
        // The loading dialog is dismissed in every branch, errors included.
        AppDialogs.showLoading(this, true, "正在调起支付")
        // diamondCount is sent as a string. The first lambda handles the response, and the second
        // shows the error message as a toast.
        ExerciseRepository.Client.createOrder(productId, UserManager.getUserId(), diamondCount.toString(), receiver, tel, address, "", { response ->
            val keyClass = response.status
            if (keyClass == "1") {//无需再支付，直接进入详情
                AppDialogs.showLoading(this, false, "")
                val packageDetailIntent = Intent(this@OrderActivity, PackageDetailActivity::class.java)
                packageDetailIntent.putExtra("product_id", productId)
                startActivity(packageDetailIntent)
                // Closing this screen after opening the detail means Back does not return to the
                // finished order.
                finish()
            } else if (Build.BRAND == "Huawei"||Build.BRAND == "HONOR"||Build.BRAND == "HUAWEI"||Build.BRAND == "honor"||Build.BRAND == "huawei") {
                ExerciseRepository.Client.requestHuaweiPay(response.orderId, {pay->
                    AppDialogs.showLoading(this, false, "")
                    HWPayUtils.payHw(this,pay,response.orderId)

                },{_,msg->AppDialogs.showLoading(this, false, "");AppToastUtil.showToast(msg,this)})
            } else {
                UserManager.setPayType(0)
                AppDialogs.showLoading(this, false, "")
                // The pay type is set to 0 before the payment list opens for the order id.
                PaymentListDialogFragment.newInstance(response.orderId, this).show(supportFragmentManager, "PaymentListDialogFragment")
            }
        }, { _, msg ->
            AppDialogs.showLoading(this, false, "")
            AppToastUtil.showToast(msg, this)
        })
    }

    /**
     * Each callback replaces its field with the latest text. createOrder checks these fields only
     * when the order is placed.
     */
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
