/*
 * Exercises the order screen from opening to payment against the simulated server and stub payment
 * SDKs. `orderScreen` launches the screen with product extras and idles the main looper.
 * `spendDiamonds` runs the diamond screen as a started-for-result child and passes its result back
 * by hand. The tests cover price updates after spending diamonds, address validation, Alipay or
 * WeChat chosen from the sheet, a sheet that survives recreation, an order fully covered by
 * diamonds, and HMS payment when the build brand is set to HUAWEI. Most assertions check both the
 * screen and the order the server recorded.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.os.Looper
import android.view.View
import com.alipay.sdk.app.PayTask
import com.huawei.android.hms.agent.HMSAgent
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.course.PackageDetailActivity
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.type
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

@RunWith(RobolectricTestRunner::class)
class ConfirmAndPayTest : ServerTest() {
    /**
     * The first account in the server state, and the one `signIn` is expected to use.
     */
    private val account get() = server.state.accounts[0]

    @Before
    fun logIn() {
        signIn()
    }

    private fun orderScreen(productId: String, price: String, title: String, book: Boolean = false): OrderActivity {
        val intent = Intent().putExtra(OrderActivity.PRODUCT_ID, productId).putExtra(OrderActivity.ARG_PRICE, price)
            .putExtra(OrderActivity.ARG_TITLE, title).putExtra(OrderActivity.ARG_SHOW_ADDRESS, book)
        // Idling the main looper runs the work the screen posted while starting, so the prices are
        // shown before any assertion.
        return launch(OrderActivity::class.java, intent).also { shadowOf(Looper.getMainLooper()).idle() }
    }

    /** Spends diamonds on DiamondCostActivity, opened from the order screen, and hands its result back. */
    private fun spendDiamonds(order: OrderActivity, count: String) {
        // Tapping the label starts the diamond screen for a result, and Robolectric records that
        // request on the order activity.
        order.click(R.id.order_diamond_cost_label)
        val request = shadowOf(order).nextStartedActivityForResult
        // The diamond screen is launched with the recorded intent, so it gets the same extras the
        // order screen sent.
        val cost = launch(DiamondCostActivity::class.java, request.intent)
        cost.type(R.id.diamond_count_input, count)
        cost.click(R.id.diamond_confirm)
        assertTrue(cost.isFinishing)
        // The result is passed back with the recorded intent so that it matches the pending
        // request. The idle that follows lets `onActivityResult` update the prices.
        shadowOf(order).receiveResult(request.intent, shadowOf(cost).resultCode, shadowOf(cost).resultIntent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aCourseWithABookIsOrderedWithItsAddressAndDiamondsAndWeChatIsMissing() {
        val order = orderScreen("c6", "1299.00", "中药套餐6", book = true)
        assertEquals("中药套餐6", order.textOf(R.id.order_title))
        assertEquals("¥1299.00", order.textOf(R.id.order_goods_price))
        assertEquals("应付：¥1299.00", order.textOf(R.id.order_pay_price))

        spendDiamonds(order, "100")
        // 100 diamonds take off ¥1.00, so the amount due falls from 1299.00 to 1298.00.
        assertEquals("-¥1.00", order.textOf(R.id.order_diamond_cost_price))
        assertEquals("应付：¥1298.00", order.textOf(R.id.order_pay_price))

        // The address is checked in order: first the receiver (empty gives a toast), then the
        // phone format ("12345" is refused, an 11-digit number passes), and only then does payment
        // start.
        order.click(R.id.order_pay)
        assertEquals("请填写收货人", latestToast())
        order.type(R.id.tv_receiver, "林同学")
        order.type(R.id.tv_cell, "12345")
        order.click(R.id.order_pay)
        assertEquals("请填写正确的手机号", latestToast())
        order.type(R.id.tv_cell, "13800000002")
        order.type(R.id.tv_address, "北京市海淀区学院路2号")
        order.click(R.id.order_pay)

        // Choosing WeChat fails because no WeChat client is installed, but by then the server has
        // already created the order with status "0".
        order.payInSheet(alipay = false)
        assertEquals("请先安装微信客户端", latestToast())
        val placed = server.state.orders.last()
        assertEquals(listOf("c6", "100", "林同学", "13800000002", "北京市海淀区学院路2号", "0"),
            listOf(placed.productId, placed.diamondCount.toString(), placed.receiver, placed.phone, placed.address, placed.status))
        // The balance is already down by the 100 diamonds spent on this order, even though the
        // order is unpaid.
        assertEquals(50, account.diamonds)
    }

    @Test
    fun alipayAnswersUnpaidSoTheOrderKeepsWaiting() {
        val order = orderScreen("c2", "399.00", "中药套餐2")
        order.click(R.id.order_pay)
        order.payInSheet(alipay = true)
        // The Alipay stub answers unpaid, so the screen shows its retry toast.
        awaitMain { latestToast() == "支付失败,请重试" }
        val placed = server.state.orders.last()
        // The order info handed to Alipay carries the server's order code.
        assertTrue(PayTask.getLastOrderInfo().contains(placed.orderCode))
        assertEquals("0", placed.status)
        // An unpaid order does not add the product to the account's purchases.
        assertTrue("c2" !in account.bought)
    }

    @Test
    fun theSheetOfATurnedScreenStillClosesToTheOrderList() {
        val intent = Intent().putExtra(OrderActivity.PRODUCT_ID, "c2").putExtra(OrderActivity.ARG_PRICE, "399.00")
        val screen = Robolectric.buildActivity(OrderActivity::class.java, intent).setup()
        screen.get().click(R.id.order_pay)
        awaitMain { screen.get().supportFragmentManager.findFragmentByTag("PaymentListDialogFragment")?.view != null }
        // `recreate` destroys the activity and builds a new one, as a screen rotation does, and
        // the sheet must be restored on the new instance.
        val order = screen.recreate().get()
        awaitMain { order.supportFragmentManager.findFragmentByTag("PaymentListDialogFragment")?.view != null }
        order.supportFragmentManager.findFragmentByTag("PaymentListDialogFragment")!!.view!!.findViewById<View>(R.id.iv_close).performClick()
        // Closing the restored sheet still sends the user to the order list and ends the order
        // screen.
        assertEquals(OrderListActivity::class.java.name, order.nextStarted()!!.component!!.className)
        assertTrue(order.isFinishing)
    }

    @Test
    fun nothingLeftToPayOpensThePackage() {
        // The balance is raised and the user signed in again before the order screen opens, so
        // 9900 diamonds can be spent.
        account.diamonds = 10000
        signIn()
        val order = orderScreen("c8", "99.00", "中药套餐8")
        spendDiamonds(order, "9900")
        // 9900 diamonds cover ¥99.00, leaving nothing to pay, and the amount is shown as "¥0".
        assertEquals("应付：¥0", order.textOf(R.id.order_pay_price))
        order.click(R.id.order_pay)
        // With nothing to pay, no payment sheet appears; the order is settled at once and the
        // screen finishes.
        awaitMain { order.isFinishing }
        val next = order.nextStarted()!!
        assertEquals(PackageDetailActivity::class.java.name, next.component!!.className)
        assertEquals("c8", next.getStringExtra("product_id"))
        assertEquals("1", server.state.orders.last().status)
        assertTrue("c8" in account.bought)
        // 10000 − 9900 leaves 100 diamonds.
        assertEquals(100, account.diamonds)
    }

    @Test
    fun onAHuaweiPhoneHmsPaysAndItsUnpaidAnswerLeadsToTheOrderQuery() {
        // With the brand set to HUAWEI, pressing pay goes to HMS directly, with no payment sheet.
        ShadowBuild.setBrand("HUAWEI")
        val order = orderScreen("c2", "399.00", "中药套餐2")
        // the pay service times out: the app asks the server, which has no payment for the order
        HMSAgent.Pay.setNextResult(30002, null)
        order.click(R.id.order_pay)
        awaitMain { latestToast() == "支付失败,请重试" }
        val placed = server.state.orders.last()
        // HMS receives the order code as its request id and the full price as the amount.
        assertEquals(placed.orderCode, HMSAgent.Pay.getLastRequest().requestId)
        assertEquals("399.00", HMSAgent.Pay.getLastRequest().amount)
        assertEquals("0", placed.status)
    }
}
