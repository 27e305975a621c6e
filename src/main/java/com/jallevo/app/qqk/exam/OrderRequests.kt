/*
 * Gson request bodies for placing and paying orders, paging lists, saving delivery addresses and
 * diamond tasks. Each token defaults to UserManager.token() at construction. Every getRequestKey
 * is a hand-written concatenation of serialized key names plus timestamp in alphabetical order, so
 * a renamed or added field must also be edited into its string.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

/** diamond_count：抵扣的钻石数；无教材时收货信息为空 */
data class CreateOrderRequest(
    @SerializedName("product_id") val productId: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("diamond_count") val diamondCount: String,
    @SerializedName("receiver") val receiver: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("address") val address: String,
    @SerializedName("remark") val remark: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * All eight fields plus timestamp appear once, sorted: address, diamond_count, phone,
     * product_id, receiver, remark, timestamp, token, user_id. The names stay in the key even when
     * the receiver fields are empty.
     */
    override fun getRequestKey(): String {
        return "addressdiamond_countphoneproduct_idreceiverremarktimestamptokenuser_id"
    }
}

data class OrderRequest(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "order_idtimestamptoken"
    }
}

/** pay_type：wxpay 或 alipay */
data class OrderPayRequest(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("pay_type") val payType: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * pay_type sorts after order_id and before timestamp.
     */
    override fun getRequestKey(): String {
        return "order_idpay_typetimestamptoken"
    }
}

/** 按页取的列表（订单、模考），page 从 1 起 */
data class PageRequest(
    @SerializedName("page") val page: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * page is sent as text, so a caller passes, for example, "2" rather than an Int.
     */
    override fun getRequestKey(): String {
        return "pagetimestamptoken"
    }
}

data class SaveAddressRequest(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("receiver") val receiver: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("address") val address: String,
    @SerializedName("remark") val remark: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * This key has the same layout as CreateOrderRequest's key, with order_id in place of
     * diamond_count and product_id.
     */
    override fun getRequestKey(): String {
        return "addressorder_idphonereceiverremarktimestamptokenuser_id"
    }
}

/** 只带用户的请求（钻石任务、我的课程） */
data class UserRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "timestamptokenuser_id"
    }
}

data class ClaimTaskRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("task_id") val taskId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * task_id comes before timestamp, and user_id closes the string.
     */
    override fun getRequestKey(): String {
        return "task_idtimestamptokenuser_id"
    }
}
