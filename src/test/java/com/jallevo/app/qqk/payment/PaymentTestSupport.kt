package com.jallevo.app.qqk.payment

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.RadioButton
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

/** Loads the user's diamond balance into UserManager, as the screens that show it do. */
fun refreshBalance() {
    var done = false
    ExerciseRepository.ProfileRemote.refreshUserInfo {
        UserManager.saveUserInfo(it)
        done = true
    }
    awaitMain { done }
}

/** Waits for the WeChat / Alipay sheet, picks [alipay] or WeChat, and presses pay. */
fun FragmentActivity.payInSheet(alipay: Boolean) {
    awaitMain { supportFragmentManager.findFragmentByTag("PaymentListDialogFragment")?.view != null }
    val sheet = supportFragmentManager.findFragmentByTag("PaymentListDialogFragment")!!.view!!
    if (alipay) sheet.findViewById<RadioButton>(R.id.payment_alipay).isChecked = true
    sheet.findViewById<View>(R.id.payment_pay).performClick()
}
