package com.jallevo.app.qqk.payment

import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.HWPayUtils
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.exam.HWResponse
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** What HMS's answer means for an order: the server's word decides, and only a paid mark makes it paid. */
@RunWith(RobolectricTestRunner::class)
class PayResultTest : ServerTest() {
    private val waiting = "Q10002"
    private val params = HWResponse("300钻石", "300钻石", "stand-in", "stand-in", "30.00", waiting, "CN", "CNY", "stand-in merchant", "")

    @Before
    fun logIn() {
        signIn()
    }

    @Test
    fun aCancelledPaymentChangesNothing() {
        val host = launch(BuyDiamondActivity::class.java)
        HWPayUtils.payHw(host, params, waiting)
        assertFalse(host.isFinishing)
        assertEquals("0", server.state.orders.first { it.orderCode == waiting }.status)
    }

    @Test
    fun anUnpaidAnswerLeavesTheOrderWaiting() {
        val host = launch(BuyDiamondActivity::class.java)
        HMSAgent.Pay.setNextResult(30005, null)
        HWPayUtils.payHw(host, params, waiting)
        awaitMain { latestToast() == "支付失败,请重试" }
        assertFalse(host.isFinishing)
        assertEquals("0", server.state.orders.first { it.orderCode == waiting }.status)
    }

    @Test
    fun aPaidMarkShowsThePaymentDone() {
        server.orders.markPaid(waiting)
        val host = launch(BuyDiamondActivity::class.java)
        HMSAgent.Pay.setNextResult(30005, null)
        HWPayUtils.payHw(host, params, waiting)
        awaitMain { latestToast() == "支付成功" }
        assertTrue(host.isFinishing)
        assertEquals(450, server.state.accounts[0].diamonds)
    }
}
