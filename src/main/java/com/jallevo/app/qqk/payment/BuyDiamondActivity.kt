/*
 * Lets the user buy diamond packages. The screen loads packages into a list, and tapping one calls
 * `buyDiamonds`. That call creates an order, then picks a payment route by device brand. On the
 * listed Huawei/Honor brands, it requests Huawei payment data and hands it to `HWPayUtils`. On
 * other devices, it shows a payment-method dialog for the order.
 */
package com.jallevo.app.qqk.payment

import android.os.Build
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.network.DiamondListResponse
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_buy_diamond.*

class BuyDiamondActivity : BaseActivity() {

    // The adapter's click callback passes the tapped package straight to `buyDiamonds`, so each
    // tap starts a new order.
    private val buyDiamondAdapter = BuyDiamondAdapter(this) {
        buyDiamonds(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy_diamond)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_buy_diamond)

        buy_list.layoutManager = LinearLayoutManager(this)
        buy_list.adapter = buyDiamondAdapter

        // Packages arrive asynchronously and replace the adapter's data. Until this callback runs,
        // the list stays empty.
        ExerciseRepository.Client.getDiamondList {
            buyDiamondAdapter.setData(it)
        }
    }

    private fun buyDiamonds(diamondPackage: DiamondListResponse) {
        // Uses only the package id and current user id. The five other arguments are sent as empty
        // strings. On failure, the error message is shown as a toast and no payment starts.
        ExerciseRepository.Client.createOrder(diamondPackage.id,
                UserManager.getUserId(),
                "", "",
                "", "", "",
                {
                    // 华为/荣耀设备走华为支付，其余设备弹出支付方式列表
                    if (Build.BRAND == "Huawei" || Build.BRAND == "HONOR" || Build.BRAND == "HUAWEI" || Build.BRAND == "honor" || Build.BRAND == "huawei") {
                        // Payment is requested only after the order exists, because it needs the
                        // order's `orderId`. That same id is passed on to `payHw`.
                        ExerciseRepository.Client.requestHuaweiPay(it.orderId,
                                { response ->
                                    HWPayUtils.payHw(this@BuyDiamondActivity, response, it.orderId)
                                }, { _, message ->
                            AppToastUtil.showToast(message, this@BuyDiamondActivity)
                        })

                    } else {
                        // Pay type 0 is stored before the dialog opens for this order.
                        UserManager.setPayType(0)
                        PaymentListDialogFragment.newInstance(it.orderId,this@BuyDiamondActivity).show(supportFragmentManager, "PaymentListDialogFragment")
                    }
                }, { _, message ->
            AppToastUtil.showToast(message, this@BuyDiamondActivity)
        })

    }

}
