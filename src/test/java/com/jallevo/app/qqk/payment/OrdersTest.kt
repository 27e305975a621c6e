/*
 * Tests the order list and the order detail screen against orders held by the simulated server.
 * The list test adds orders, pages through them by making the RecyclerView report a finished
 * scroll, and opens one by its title. The detail tests open an order by code, wait until its
 * number is filled in, then check status, prices and which actions are shown. They also cancel,
 * pay again, follow the product link, or edit the delivery address, checking the server's copy of
 * the order afterwards.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.clickText
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.latestToast
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.nextStarted
import com.jallevo.app.qqk.textOf
import com.jallevo.app.qqk.type
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.server.Order

@RunWith(RobolectricTestRunner::class)
class OrdersTest : ServerTest() {
    /**
     * `first` throws if no order has this code.
     */
    private fun order(code: String) = server.state.orders.first { it.orderCode == code }

    @Before
    fun logIn() {
        signIn()
    }

    private fun info(code: String): OrderInfoActivity {
        // The detail screen is opened by order code and counts as loaded once its order number is
        // filled in.
        val screen = launch(OrderInfoActivity::class.java, Intent().putExtra(OrderInfoActivity.ARG_ORDER_ID, code))
        awaitMain { screen.textOf(R.id.order_id).isNotEmpty() }
        return screen
    }

    /** The list stops on its last row, as after the user's scroll. */
    private fun RecyclerView.settle() {
        // `setScrollState` is private in RecyclerView, so reflection moves the state to dragging.
        // `stopScroll` then sets it back to idle, and scroll listeners see a finished scroll
        // without the list moving.
        val setScrollState = RecyclerView::class.java.getDeclaredMethod("setScrollState", Int::class.javaPrimitiveType)
        setScrollState.isAccessible = true
        setScrollState.invoke(this, RecyclerView.SCROLL_STATE_DRAGGING)
        stopScroll()
    }

    @Test
    fun ordersComePageByPageAndOneOpensItsDetail() {
        // Each order is inserted at index 0, so the ten new ones come before the existing orders.
        repeat(10) { server.state.orders.add(0, Order("Q2000$it", "1001", "d1", "5", "60钻石", "", "6.00", time = "1764000000")) }
        val list = launch(OrderListActivity::class.java)
        val rows = list.findViewById<RecyclerView>(R.id.order_list)
        awaitMain { rows.adapter!!.itemCount == 10 }
        list.layout()
        rows.settle()
        // The ten new orders fill the first page, and the settled scroll loads two more, making
        // 12.
        awaitMain { rows.adapter!!.itemCount == 12 }
        list.layout()
        // The "300钻石" order, Q10002, appears only on that second page.
        list.clickText("300钻石")
        val next = list.nextStarted()!!
        assertEquals(OrderInfoActivity::class.java.name, next.component!!.className)
        assertEquals("Q10002", next.getStringExtra(OrderInfoActivity.ARG_ORDER_ID))
    }

    @Test
    fun aWaitingOrderIsCancelledAndLeavesTheList() {
        val screen = info("Q10002")
        assertEquals("订单号：Q10002", screen.textOf(R.id.order_id))
        assertEquals("待支付", screen.textOf(R.id.order_status))
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.order_bottom).visibility)
        val payTime = screen.findViewById<TextView>(R.id.order_pay_time).text as Spanned
        // The pay-time text has exactly one colour span, and it starts where the trailing
        // "后订单自动取消" begins, so only that closing phrase is coloured.
        val grey = payTime.getSpans(0, payTime.length, ForegroundColorSpan::class.java).single()
        assertEquals(payTime.length - "后订单自动取消".length, payTime.getSpanStart(grey))

        // Cancelling asks for confirmation, and the dialog's positive button goes ahead.
        screen.click(R.id.tv_pay_cancle)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        awaitMain { screen.isFinishing }
        assertEquals("取消订单成功", latestToast())
        // A cancelled order gets status "2" at the server.
        assertEquals("2", order("Q10002").status)
        val rows = launch(OrderListActivity::class.java).findViewById<RecyclerView>(R.id.order_list)
        awaitMain { rows.adapter!!.itemCount > 0 }
        // The list is awaited until it has rows, then must hold exactly one, so the cancelled
        // order is gone from it.
        assertEquals(1, rows.adapter!!.itemCount)
    }

    @Test
    fun aWaitingOrderIsPaidAgainThroughTheSheet() {
        val screen = info("Q10002")
        screen.click(R.id.tv_pay)
        // Paying again uses the same sheet as a new order, and an unpaid Alipay answer leaves the
        // status at "0".
        screen.payInSheet(alipay = true)
        awaitMain { latestToast() == "支付失败,请重试" }
        assertEquals("0", order("Q10002").status)
    }

    @Test
    fun aPaidMarkShowsTheOrderPaidAndItsDiamondsOpenTheShop() {
        server.orders.markPaid("Q10002")
        val screen = info("Q10002")
        assertEquals("已支付", screen.textOf(R.id.order_status))
        // A paid order hides the bottom bar with its pay and cancel actions.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.order_bottom).visibility)
        screen.click(R.id.order_course_detail)
        // For a diamond order, the product link opens the diamond shop.
        assertEquals(BuyDiamondActivity::class.java.name, screen.nextStarted()!!.component!!.className)
    }

    @Test
    fun aPaidCourseOrderShowsItsDeliveryAndOpensTheCourse() {
        val screen = info("Q10001")
        assertEquals("已支付", screen.textOf(R.id.order_status))
        assertEquals("林同学", screen.textOf(R.id.order_name))
        // A paid order's address can't be edited, so the edit icon is invisible (still taking its
        // space).
        assertEquals(View.INVISIBLE, screen.findViewById<View>(R.id.iv_edit_address).visibility)
        assertEquals("实付：¥1979.00", screen.textOf(R.id.order_pay_price))
        screen.click(R.id.order_course_detail)
        val next = screen.nextStarted()!!
        assertEquals(CourseDetailActivity::class.java.name, next.component!!.className)
        // A course order's product link opens that course by its product id.
        assertEquals("c1", next.getStringExtra("courseId"))
    }

    @Test
    fun theAddressOfAWaitingOrderIsEdited() {
        // A waiting order with delivery, so its address can still be edited.
        server.state.orders.add(Order("Q30001", "1001", "c6", "1", "中药套餐6", "", "1299.00", time = "1765200000",
            delivery = true, receiver = "林同学", phone = "13800000001", address = "旧地址"))
        val screen = info("Q30001")
        screen.click(R.id.iv_edit_address)
        // The edit screen is launched with the intent the detail screen started for a result.
        val edit = launch(ModifyAddressActivity::class.java, shadowOf(screen).nextStartedActivityForResult.intent)
        edit.type(R.id.tv_receiver, "林同学")
        // "1380000" is too short and is refused, and the screen stays open.
        edit.type(R.id.tv_cell, "1380000")
        edit.click(R.id.tv_right)
        assertEquals("请填写正确手机号", latestToast())
        edit.type(R.id.tv_cell, "13900000009")
        edit.type(R.id.tv_address, "上海市徐汇区1号")
        edit.click(R.id.tv_right)
        awaitMain { edit.isFinishing }
        assertEquals(listOf("13900000009", "上海市徐汇区1号"), listOf(order("Q30001").phone, order("Q30001").address))
        // Opening the detail again reads the new address from the server.
        assertEquals("上海市徐汇区1号", info("Q30001").textOf(R.id.order_address))
    }
}
