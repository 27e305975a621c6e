/*
 * Gson request bodies for login, registration, passwords, exam goal, profile edits, code checks
 * and token-only calls. Login, OpenID login, register, reset and code-check requests have no token
 * field, and their keys leave token out. Every other token defaults to UserManager.token() when
 * the object is built.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

data class LoginRequest(
    @SerializedName("phone") val phoneNumber: String,
    @SerializedName("password") val password: String,
    @SerializedName("hw_open_id") val hwOpenId: String
) : BaseRequest() {
    /**
     * The key is ordered hw_open_id, password, phone, timestamp. It uses the JSON name phone, not
     * the property name phoneNumber.
     */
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

data class RegisterRequest(
    @SerializedName("phone") val phoneNumber: String,
    @SerializedName("nick_name") val nickName: String,
    @SerializedName("password") val password: String,
    @SerializedName("hw_open_id") val hwOpenId: String,
    @SerializedName("channel") val channel: String,
    @SerializedName("pay_app_type") val payAppType: String
) : BaseRequest() {
    /**
     * pay_app_type sorts after password because s precedes y, and phone follows it.
     */
    override fun getRequestKey(): String {
        return "channelhw_open_idnick_namepasswordpay_app_typephonetimestamp"
    }
}

data class ResetPasswordRequest(
    @SerializedName("phone") val phoneNumber: String,
    @SerializedName("password") val password: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "passwordphonetimestamp"
    }
}

data class ChangePasswordRequest(
    @SerializedName("old_password") val oldPassword: String,
    @SerializedName("new_password") val newPassword: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * new_password precedes old_password alphabetically.
     */
    override fun getRequestKey(): String {
        return "new_passwordold_passwordtimestamptoken"
    }
}

data class UpdateExamGoalRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("exam_type_id") val examTypeId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "exam_type_idtimestamptokenuser_id"
    }
}

/** 修改一项资料：field 为 nick_name、gender、job、education、birthday、major、graduate_year */
data class UpdateProfileRequest(
    @SerializedName("field") val field: String,
    @SerializedName("value") val value: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * Each request changes one profile item: field names the item and value carries its new text.
     * The two key names therefore stay the same whichever item is edited.
     */
    override fun getRequestKey(): String {
        return "fieldtimestamptokenvalue"
    }
}

data class CheckCodeRequest(
    @SerializedName("phone") val phoneNumber: String,
    @SerializedName("code") val code: String,
    @SerializedName("type_id") val typeId: Int
) : BaseRequest() {
    /**
     * typeId is an Int, so Gson writes it as a JSON number, unlike the string fields elsewhere.
     */
    override fun getRequestKey(): String {
        return "codephonetimestamptype_id"
    }
}

data class TokenRequest(
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "timestamptoken"
    }
}

/** 只带时间戳的请求 */
class EmptyRequest : BaseRequest() {
    /**
     * With no fields, only the timestamp name remains in the key.
     */
    override fun getRequestKey(): String {
        return "timestamp"
    }
}
