package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName

/**
 * 公共信息：用户协议、咨询与教材页面地址，客服电话
 */
data class PublicInfoResponse(
    @SerializedName("protocol_url") val protocolUrl: String,
    @SerializedName("consult_url") val consultUrl: String,
    @SerializedName("book_url") val bookUrl: String,
    @SerializedName("call_phone") val callPhone: String
)
