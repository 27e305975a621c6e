package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName

/**
 * 登录、注册的结果：用户、令牌、已选的考试目标（未选为空）与钻石余额
 */
data class RegisterResponse(
    @SerializedName("user_id") val userId: String,
    @SerializedName("token") val token: String,
    @SerializedName("phone") val phone: String,
    @SerializedName("nick_name") val nickName: String,
    @SerializedName("role_code") val roleCode: String,
    @SerializedName("exam_type_id") val examTypeId: String,
    @SerializedName("exam_type_name") val examTypeName: String,
    @SerializedName("diamond_count") val diamondCount: String
)
