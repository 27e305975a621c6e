package com.jallevo.app.qqk.payment

import android.os.Looper
import android.support.v7.widget.RecyclerView
import com.huawei.android.hms.agent.HMSAgent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** What HMS's answer means for an order: the server's word decides, and only a paid mark makes it paid. */
@RunWith(RobolectricTestRunner::class)
class PayResultTest : ServerTest() {
    @Before
    fun logIn() {
        signIn()
    }

    @Test
    fun aPaidMarkShowsThePaymentDone() {
        ShadowBuild.setBrand("HUAWEI")
        val shop = launch(BuyDiamondActivity::class.java)
        awaitMain { shop.findViewById<RecyclerView>(R.id.buy_list).adapter!!.itemCount == 3 }
        shop.layout()
        shop.clickText("300钻石")
        // The main thread is stepped by hand: the order's answer asks for the Huawei pay parameters;
        // once they are back, and before HMS is reached, the order is marked paid at the server.
        val main = shadowOf(Looper.getMainLooper())
        // isIdle is true while nothing is queued. The loop sleeps until the network answer is
        // posted, and then that one task is run.
        while (main.isIdle) Thread.sleep(5)
        main.runOneTask()
        while (main.isIdle) Thread.sleep(5)
        // The order is marked paid while the answer with the pay parameters waits in the queue,
        // before it reaches HMS.
        server.orders.markPaid(server.state.orders.last().orderCode)
        // the pay service's network fails: the app asks the server, which has the payment
        HMSAgent.Pay.setNextResult(30005, null)
        awaitMain { latestToast() == "支付成功" }
        assertTrue(shop.isFinishing)
        // The paid mark adds the package: 150 + 300 = 450.
        assertEquals(450, server.state.accounts[0].diamonds)
    }
}
