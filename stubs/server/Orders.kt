// Stand-in API server's order and diamond endpoints (see ApiServer.kt): orders for courses and diamond
// packages (diamonds spent at 100 to the yuan), the pay parameters of Huawei, WeChat and Alipay
// (unsigned: no merchant keys), query, cancel, list and address of orders, diamond packages, diamond
// tasks and their rewards. No payment service is reached: an order stays waiting until a test's own
// call, markPaid, marks it paid.
package stubs.server

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class Orders(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "order/create" to state.signedIn(::create),
        "order/query" to state.signedIn { account, request -> order(account, request) { Answer.ok(json(it)) } },
        "order/cancel" to state.signedIn { account, request -> waiting(account, request, ::cancel) },
        "order/list" to state.signedIn(::list),
        "order/save_address" to state.signedIn { account, request ->
            waiting(account, request) {
                it.receiver = request.text("receiver")
                it.phone = request.text("phone")
                it.address = request.text("address")
                Answer.ok()
            }
        },
        "pay/huawei" to state.signedIn { account, request -> waiting(account, request) { Answer.ok(huaweiPay(it)) } },
        "pay/wechat" to state.signedIn { account, request -> waiting(account, request) { Answer.ok(weChatPay(it)) } },
        "pay/alipay" to state.signedIn { account, request -> waiting(account, request) { Answer.ok(mapOf("order_info" to aliPay(it))) } },
        "diamond/packages" to { _ -> Answer.ok(state.diamondPackages) },
        "diamond/tasks" to state.signedIn { account, _ -> Answer.ok(tasks(account)) },
        "diamond/claim" to state.signedIn(::claim)
    )

    /** The payment service's word that an order was paid: the user gets the course or the diamonds. */
    fun markPaid(orderCode: String) {
        val order = state.orders.first { it.orderCode == orderCode }
        val account = state.accounts.first { it.userId == order.userId }
        order.status = PAID
        if (order.type == TYPE_DIAMOND) {
            account.diamonds += state.diamondPackages.first { it["id"] == order.productId }["diamond"]!!.toInt()
        } else {
            account.bought[order.productId] = (System.currentTimeMillis() / 1000).toString()
        }
    }

    private fun order(account: Account, request: JsonObject, route: (Order) -> Answer): Answer =
        state.orders.find { it.orderCode == request.text("order_id") && it.userId == account.userId }?.let(route)
            ?: Answer(404, "订单不存在")

    private fun waiting(account: Account, request: JsonObject, route: (Order) -> Answer): Answer =
        order(account, request) { if (it.status == WAITING) route(it) else Answer(109, "订单已支付或已取消") }

    private fun create(account: Account, request: JsonObject): Answer {
        val productId = request.text("product_id")
        val diamonds = request.text("diamond_count").ifEmpty { "0" }.toIntOrNull() ?: -1
        if (diamonds < 0 || diamonds % 10 != 0) return Answer(400, "钻石数量须为10的倍数")
        if (diamonds > account.diamonds) return Answer(107, "钻石数量不足")
        val diamondPackage = state.diamondPackages.find { it["id"] == productId }
        val course = state.courses.find { it.id == productId && it.price.isNotEmpty() }
        val code = "Q" + (System.currentTimeMillis() / 1000) + (state.orders.size + 1)
        val time = (System.currentTimeMillis() / 1000).toString()
        val order = when {
            diamondPackage != null ->
                Order(code, account.userId, productId, TYPE_DIAMOND, diamondPackage["diamond"] + "钻石", "", diamondPackage["price"]!!, diamonds, WAITING, time)
            course != null -> Order(
                code, account.userId, productId, TYPE_COURSE, course.title, course.imageUrl, course.price, diamonds, WAITING, time,
                course.bookFlag == "1", request.text("receiver"), request.text("phone"), request.text("address")
            )
            else -> return Answer(404, "商品不存在")
        }
        if (order.delivery && (order.receiver.isEmpty() || order.phone.isEmpty() || order.address.isEmpty())) return Answer(400, "请填写收货信息")
        account.diamonds -= diamonds
        state.orders.add(order)
        if (payPrice(order) <= 0) markPaid(code)
        return Answer.ok(mapOf("order_id" to code, "status" to order.status))
    }

    private fun cancel(order: Order): Answer {
        order.status = CANCELLED
        state.accounts.first { it.userId == order.userId }.diamonds += order.diamondCount
        return Answer.ok()
    }

    private fun list(account: Account, request: JsonObject): Answer {
        val page = request.text("page").toIntOrNull() ?: return Answer(400, "页码无效")
        val orders = state.orders.filter { it.userId == account.userId && it.status != CANCELLED }.reversed()
        return Answer.ok(orders.page(page).map(::json))
    }

    private fun payPrice(order: Order): Double = order.price.toDouble() - order.diamondCount / 100.0

    private fun yuan(amount: Double) = String.format(Locale.US, "%.2f", maxOf(amount, 0.0))

    private fun json(order: Order): Map<String, Any> {
        val left = order.time.toLong() + PAY_SECONDS - System.currentTimeMillis() / 1000
        return mapOf(
            "order_code" to order.orderCode, "is_pending_pay" to (order.status == WAITING), "is_failed" to (order.status != PAID),
            "needs_delivery" to order.delivery, "receiver_name" to order.receiver, "phone" to order.phone, "address" to order.address,
            "image_url" to order.imageUrl, "title" to order.title, "goods_type" to (if (order.type == TYPE_DIAMOND) "钻石" else "课程"),
            "order_time" to SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(order.time.toLong() * 1000)),
            "has_additional_info" to false, "additional_info" to "",
            "original_price" to order.price, "diamond_cost" to yuan(order.diamondCount / 100.0), "pay_price" to yuan(payPrice(order)),
            "pay_countdown" to String.format(Locale.US, "%02d:%02d", maxOf(left, 0) / 60, maxOf(left, 0) % 60),
            "type" to order.type, "course_id" to (if (order.type == TYPE_COURSE) order.productId else "")
        )
    }

    private fun huaweiPay(order: Order): Map<String, String> = mapOf(
        "product_name" to order.title, "product_desc" to order.title, "merchant_id" to MERCHANT_ID,
        "application_id" to MERCHANT_ID, "amount" to yuan(payPrice(order)), "request_id" to order.orderCode,
        "country" to "CN", "currency" to "CNY", "merchant_name" to MERCHANT_NAME, "sign" to ""
    )

    /**
     * The prepay_id and nonce_str are built from the order code here, whereas in a real WeChat Pay
     * app payment the prepay_id comes back from WeChat's unified-order call and the nonce is a
     * random string.
     */
    private fun weChatPay(order: Order): Map<String, String> = mapOf(
        "app_id" to MERCHANT_ID, "partner_id" to MERCHANT_ID, "prepay_id" to "prepay-" + order.orderCode,
        "package_value" to "Sign=WXPay", "nonce_str" to order.orderCode, "time_stamp" to order.time, "sign" to ""
    )

    /**
     * Only three key=value pairs go into this string, whereas the Alipay app SDK takes an order
     * string carrying app_id, method, biz_content and a sign, with out_trade_no, subject and
     * total_amount nested inside biz_content.
     */
    private fun aliPay(order: Order): String =
        "out_trade_no=${order.orderCode}&subject=${order.title}&total_amount=${yuan(payPrice(order))}"

    private fun tasks(account: Account): Map<String, Any> {
        fun group(index: Int): Map<String, Any> {
            val group = state.diamondTasks.getOrNull(index) ?: TaskGroup()
            return mapOf("title" to group.title, "tasks" to group.tasks.map { task ->
                val id = task["id"]!!
                val total = task["total"]!!.toInt()
                val current = minOf(account.taskProgress[id] ?: 0, total)
                mapOf(
                    "id" to id, "name" to task["name"]!!, "current" to current, "total" to total, "finished" to (current == total),
                    "received" to (id in account.receivedTasks), "diamond" to task["diamond"]!!
                )
            })
        }
        return mapOf("first_group" to group(0), "second_group" to group(1))
    }

    private fun claim(account: Account, request: JsonObject): Answer {
        val id = request.text("task_id")
        val task = state.diamondTasks.flatMap { it.tasks }.find { it["id"] == id } ?: return Answer(404, "任务不存在")
        if ((account.taskProgress[id] ?: 0) < task["total"]!!.toInt()) return Answer(110, "任务未完成")
        if (!account.receivedTasks.add(id)) return Answer(111, "奖励已领取")
        account.diamonds += task["diamond"]!!.toInt()
        return Answer.ok()
    }

    companion object {
        const val WAITING = "0"
        const val PAID = "1"
        const val CANCELLED = "2"
        const val TYPE_COURSE = "1"
        const val TYPE_DIAMOND = "5"
        /** an order waits 30 minutes for payment */
        const val PAY_SECONDS = 30 * 60
        private const val MERCHANT_ID = "stand-in"
        private const val MERCHANT_NAME = "stand-in merchant"
    }
}
