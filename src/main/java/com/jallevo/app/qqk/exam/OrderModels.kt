package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.network.DiamondTaskModel

/** 下单结果：status 为 "1" 时无需再支付（钻石抵扣了全部价格） */
data class CreateOrderResponse(
    @SerializedName("order_id") val orderId: String,
    @SerializedName("status") val status: String
)

/** 华为支付参数，原样交给 HMS 的 PayReq；sign 是服务端对这些字段的签名 */
data class HWResponse(
    @SerializedName("product_name") val productName: String,
    @SerializedName("product_desc") val productDesc: String,
    @SerializedName("merchant_id") val merchantId: String,
    @SerializedName("application_id") val applicationID: String,
    @SerializedName("amount") val amount: String,
    @SerializedName("request_id") val requestId: String,
    @SerializedName("country") val country: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("merchant_name") val merchantName: String,
    @SerializedName("sign") val sign: String
)

/** 微信支付参数 */
data class WXPayResponse(
    @SerializedName("app_id") val appId: String,
    @SerializedName("partner_id") val partnerId: String,
    @SerializedName("prepay_id") val prepayId: String,
    @SerializedName("package_value") val packageValue: String,
    @SerializedName("nonce_str") val nonceStr: String,
    @SerializedName("time_stamp") val timeStamp: String,
    @SerializedName("sign") val sign: String
)

/** 支付宝支付参数：签好的订单串 */
data class AliPayResponse(
    @SerializedName("order_info") val orderInfo: String
)

/** 钻石任务，分两组 */
data class DiamondTaskResponse(
    @SerializedName("first_group") val firstGroup: DiamondTaskModel,
    @SerializedName("second_group") val secondGroup: DiamondTaskModel
)

/** 用户信息：钻石余额 */
data class UserInfoResponse(
    @SerializedName("diamond_count") val diamondCount: String
)
