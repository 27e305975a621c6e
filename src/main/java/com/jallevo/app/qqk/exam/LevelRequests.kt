/*
 * Gson request bodies for a level group, a single level and a level result. Each token is read
 * from UserManager.token() when the object is built. getRequestKey lists the serialized key names
 * with timestamp in alphabetical order.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

/** 一组关卡 */
data class LevelGroupRequest(
    @SerializedName("group_id") val groupId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "group_idtimestamptoken"
    }
}

/** 一关：跳关、试题、速记 */
data class LevelRequest(
    @SerializedName("level_id") val levelId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "level_idtimestamptoken"
    }
}

/** 一关的成绩：sunbeam 为得到的阳光 */
data class LevelResultRequest(
    @SerializedName("level_id") val levelId: String,
    @SerializedName("sunbeam") val sunbeam: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * sunbeam sorts between level_id and timestamp, giving level_id, sunbeam, timestamp, token.
     */
    override fun getRequestKey(): String {
        return "level_idsunbeamtimestamptoken"
    }
}
