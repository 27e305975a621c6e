package com.jallevo.app.qqk.live

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import com.jallevo.app.qqk.app.AppToastUtil as Toaster

/**
 * Builds the LiveRoomActivity launch intent; the constants are its extra keys.
 */
object LiveSDKManager {
    const val JOIN_CODE = "joinCode"
    const val JOIN_NAME = "joinName"
    // 房间 ID
    const val ROOMID = "roomID"
    const val ROOMSIGN = "roomSign"

    /**
     * Join by code and name; validation failures go to errorListener and no activity starts.
     */
    fun enterRoom(context: Context, code: String, name: String, errorListener: (String) -> Unit) {
        if (TextUtils.isEmpty(code)) {
            errorListener("code is empty")
            return
        }
        if (TextUtils.isEmpty(name)) {
            errorListener("name is empty")
            return
        }
        val i = Intent(context, LiveRoomActivity::class.java)
        i.putExtra(JOIN_CODE, code)
        i.putExtra(JOIN_NAME, name)
        context.startActivity(i)
    }

    /**
     * Join by room ID and sign; validation failures show a toast instead of calling back.
     */
    fun enterRoom(context: Context, roomId: String, sign: String){
        if (TextUtils.isEmpty(roomId)) {
            Toaster.showToast("房间ID不能为空", context)
            return
        }
        if (TextUtils.isEmpty(sign)) {
            Toaster.showToast("sign不能为空", context)
            return
        }
        val i = Intent(context, LiveRoomActivity::class.java)
        i.putExtra(ROOMID, roomId)
        i.putExtra(ROOMSIGN, sign)
        context.startActivity(i)
    }
}
