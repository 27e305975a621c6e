package com.jallevo.app.qqk.payment

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.RadioButton
import com.jallevo.app.qqk.awaitMain
import com.qqk.doctor.huawei.R

/** Waits for the WeChat / Alipay sheet, picks [alipay] or WeChat, and presses pay. */
fun FragmentActivity.payInSheet(alipay: Boolean) {
    // The sheet's view is null until the dialog fragment is created.
    awaitMain { supportFragmentManager.findFragmentByTag("PaymentListDialogFragment")?.view != null }
    val sheet = supportFragmentManager.findFragmentByTag("PaymentListDialogFragment")!!.view!!
    // WeChat is the default choice, so only Alipay needs selecting.
    if (alipay) sheet.findViewById<RadioButton>(R.id.payment_alipay).isChecked = true
    sheet.findViewById<View>(R.id.payment_pay).performClick()
}
