/*
 * Round-trips ApiDataPackage against the server-side ApiCodec. A packed request must open to the
 * same fields and timestamp it was built with, and packing must not log the phone number. A
 * response packed by the server must come back from outPackage as the identical JSON string.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.Gson
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import stubs.server.ApiCodec

@RunWith(RobolectricTestRunner::class)
class ApiDataPackageTest {

    @Test
    fun requestIsOpenedByTheServerToItsJson() {
        val request = SendCodeRequest("13800000000", 2)
        val body = ApiDataPackage.inPackage(request)

        val json = ApiCodec.openRequest(body)
        assertEquals("13800000000", json["phone"].asString)
        assertEquals(2, json["type_id"].asInt)
        assertEquals(request.getTimestamp(), json["timestamp"].asString)
        // The timestamp is also readable in the outer JSON of the packed body and equals the one
        // inside the request.
        assertEquals(request.getTimestamp(), JsonParser().parse(body).asJsonObject["timestamp"].asString)
    }

    @Test
    fun theRequestIsNotWrittenToTheLogInTheClear() {
        ApiDataPackage.inPackage(SendCodeRequest("13800000000", 2))
        // ShadowLog collects every log call made during the test, so no message may contain the
        // phone number.
        assertTrue(ShadowLog.getLogs().none { "13800000000" in it.msg })
    }

    @Test
    fun serverResponseIsReadBackByOutPackage() {
        val answer = Gson().toJson(mapOf("code" to 200, "msg" to "成功", "data" to listOf("一", "二")))
        val (data, sign) = ApiCodec.packResponse(answer)

        assertEquals(answer, ApiDataPackage.outPackage(data, sign))
    }
}
