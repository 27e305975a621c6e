/*
 * Covers the diamond screens: claiming task rewards, buying a diamond package, and choosing how
 * many diamonds to spend on an order. The task and shop tests read rows by finding a visible label
 * and looking inside its parent row. Balances are checked against the simulated server, where a
 * package order adds diamonds only once it is marked paid. The last two tests launch the spending
 * screen directly and read the result it hands back.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.alipay.sdk.app.PayTask
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.findText
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.type
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DiamondsTest : ServerTest() {
    private val account get() = server.state.accounts[0]

    @Before
    fun logIn() {
        signIn()
    }

    /**
     * Finds the row through its task label and returns that row's `item_count` view, which acts as
     * its claim button.
     */
    private fun MakeDiamondActivity.claimButton(task: String): TextView =
        (window.decorView.findText(task)!!.parent as View).findViewById(R.id.item_count)

    @Test
    fun aFinishedTaskIsClaimedOnceAndTheBalanceRises() {
        val screen = launch(MakeDiamondActivity::class.java)
        val list = screen.findViewById<RecyclerView>(R.id.diamond_list)
        // The account starts with 150 diamonds, and the list has six entries including its header
        // row.
        awaitMain { screen.textOf(R.id.diamond_count) == "150" && list.adapter!!.itemCount == 6 }
        screen.layout()
        assertEquals("新手任务", screen.window.decorView.findText("新手任务")!!.text.toString())
        // An unfinished task shows its reward and cannot be tapped, a claimed one shows "已领取", and
        // a finished but unclaimed one offers its 20 diamonds.
        assertEquals("+10", screen.claimButton("分享到微信(0/1)").text.toString())
        assertFalse(screen.claimButton("分享到微信(0/1)").isEnabled)
        assertEquals("已领取", screen.claimButton("每日练习(10/10)").text.toString())
        val claim = screen.claimButton("完善个人资料(1/1)")
        assertEquals("领取20钻石", claim.text.toString())
        assertTrue(claim.isEnabled)

        claim.performClick()
        // The balance and the task list come back in two answers; both are awaited.
        awaitMain {
            // The layout runs inside the wait so each check reads rows bound from the latest
            // answer.
            screen.layout()
            // 150 + 20 = 170, and the claimed task switches to its claimed label.
            screen.textOf(R.id.diamond_count) == "170" && screen.claimButton("完善个人资料(1/1)").text.toString() == "已领取"
        }
        assertFalse(screen.claimButton("完善个人资料(1/1)").isEnabled)

        screen.click(R.id.diamond_buy)
        // The buy button starts the shop for a result.
        assertEquals(BuyDiamondActivity::class.java.name, shadowOf(screen).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun aBoughtPackageCreatesAnOrderThatOnlyAPaidMarkTurnsIntoDiamonds() {
        val shop = launch(BuyDiamondActivity::class.java)
        val list = shop.findViewById<RecyclerView>(R.id.buy_list)
        awaitMain { list.adapter!!.itemCount == 3 }
        shop.layout()
        // The 300-diamond package costs ¥30.00, found through its row like the task buttons.
        assertEquals("¥30.00", (shop.window.decorView.findText("300钻石")!!.parent as View).findViewById<TextView>(R.id.item_price).text.toString())
        shop.clickText("300钻石")
        shop.payInSheet(alipay = true)
        awaitMain { latestToast() == "支付失败,请重试" }
        val placed = server.state.orders.last()
        // The purchase makes order "d2" of type "5" with status "0", and the balance stays at 150
        // while it is unpaid.
        assertEquals(listOf("d2", "5", "0"), listOf(placed.productId, placed.type, placed.status))
        assertTrue(PayTask.getLastOrderInfo().contains(placed.orderCode))
        assertEquals(150, account.diamonds)

        server.orders.markPaid(placed.orderCode)
        val screen = launch(MakeDiamondActivity::class.java)
        // Once the server marks the order paid, a fresh screen shows 150 + 300 = 450.
        awaitMain { screen.textOf(R.id.diamond_count) == "450" }
    }

    @Test
    fun theAmountMustBeCoveredByTheBalanceAndBeAMultipleOfTen() {
        // An empty `diamondCount` means no earlier choice, so the input starts blank.
        val cost = launch(DiamondCostActivity::class.java, Intent().putExtra("diamondCount", ""))
        assertEquals("您的钻石：150", cost.textOf(R.id.diamond_count))
        // 160 is more than the 150 held.
        cost.type(R.id.diamond_count_input, "160")
        cost.click(R.id.diamond_confirm)
        assertEquals("钻石数量不足", latestToast())
        // 25 is refused as it is not a multiple of ten, and the screen stays open after both
        // refusals.
        cost.type(R.id.diamond_count_input, "25")
        cost.click(R.id.diamond_confirm)
        assertEquals("请输入10的倍数", latestToast())
        assertFalse(cost.isFinishing)

        cost.type(R.id.diamond_count_input, "120")
        // The discount updates as the count is typed: 120 diamonds at 100 per yuan gives ¥1.20.
        assertEquals("当前抵扣：¥1.20", cost.textOf(R.id.diamond_cost))
        cost.click(R.id.diamond_confirm)
        assertTrue(cost.isFinishing)
        val result = shadowOf(cost).resultIntent
        assertEquals(120, result.getIntExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_COUNT, 0))
        // The result carries both the count and its price as a float, 1.2f for 120 diamonds.
        assertEquals(1.2f, result.getFloatExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_PRICE, 0f))
    }

    @Test
    fun aCountChosenBeforeIsKept() {
        val cost = launch(DiamondCostActivity::class.java, Intent().putExtra("diamondCount", "50"))
        // A count passed in ("50") is shown at once as ¥0.50, and confirming without typing
        // returns it.
        assertEquals("当前抵扣：¥0.50", cost.textOf(R.id.diamond_cost))
        cost.click(R.id.diamond_confirm)
        assertEquals(50, shadowOf(cost).resultIntent.getIntExtra(DiamondCostActivity.ARG_INPUT_DIAMOND_COUNT, 0))
    }
}
