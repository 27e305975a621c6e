package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName

data class LoginRequest(
    @SerializedName("phone") val phoneNumber: String,
    @SerializedName("password") val password: String,
    @SerializedName("hw_open_id") val hwOpenId: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "hw_open_idpasswordphonetimestamp"
    }
}

data class OpenIdLoginRequest(
    @SerializedName("hw_open_id") val hwOpenId: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "hw_open_idtimestamp"
    }
}
