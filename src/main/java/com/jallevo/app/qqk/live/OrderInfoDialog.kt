/*
 * A dialog fragment that never shows itself. newInstance packs the product arguments, and onCreate
 * forwards them to OrderActivity and dismisses at once.
 */
package com.jallevo.app.qqk.live

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.DialogFragment
import com.jallevo.app.qqk.payment.OrderActivity

/**
 * 描述：直播间里买课：打开确认订单页 OrderActivity（showAddress：课程含教材，需填收货地址）
 */
class OrderInfoDialog : DialogFragment() {

    companion object factory {
        fun newInstance(productId: String, title: String, price: String, showAddress: Boolean): OrderInfoDialog {
            val dialog = OrderInfoDialog()
            dialog.arguments = Bundle().apply {
                putString(OrderActivity.PRODUCT_ID, productId)
                putString(OrderActivity.ARG_TITLE, title)
                putString(OrderActivity.ARG_PRICE, price)
                putBoolean(OrderActivity.ARG_SHOW_ADDRESS, showAddress)
            }
            return dialog
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With showsDialog set to false, the fragment creates no dialog window of its own.
        showsDialog = false
        // arguments!! throws if the fragment was created without newInstance.
        startActivity(Intent(activity, OrderActivity::class.java).putExtras(arguments!!))
        dismiss()
    }
}
