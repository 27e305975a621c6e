/*
 * Request that sends a code to a phone; its fixed request key, not its field values, starts the
 * sign input in inPackage.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName

data class SendCodeRequest(
    @SerializedName("phone") val phoneNumber: String,
    @SerializedName("type_id") val typeId: Int
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "phonetimestamptype_id"
    }
}
