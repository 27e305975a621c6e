package com.jallevo.app.qqk.network

import com.google.gson.annotations.SerializedName

/**
 * 订单：待支付（isPendingPay）或已支付；isFailed 为未支付成功（待支付或已取消）。
 * type：1、9、10 课程，5 钻石
 */
data class OrderInfoResponse(
    @SerializedName("order_code") val orderCode: String,
    @SerializedName("is_pending_pay") val isPendingPay: Boolean,
    @SerializedName("is_failed") val isFailed: Boolean,
    @SerializedName("needs_delivery") val needsDelivery: Boolean,
    @SerializedName("receiver_name") val receiverName: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("address") val address: String,
    @SerializedName("image_url") val imageUrl: String,
    @SerializedName("title") val title: String,
    @SerializedName("goods_type") val goodsType: String,
    @SerializedName("order_time") val orderTime: String,
    @SerializedName("has_additional_info") val hasAdditionalInfo: Boolean,
    @SerializedName("additional_info") val additionalInfo: String,
    @SerializedName("original_price") val originalPrice: String,
    @SerializedName("diamond_cost") val diamondCost: String,
    @SerializedName("pay_price") val payPrice: String,
    @SerializedName("pay_countdown") val payCountdown: String,
    @SerializedName("type") val type: String,
    @SerializedName("course_id") val courseId: String
)
