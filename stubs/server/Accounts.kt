// Stand-in API server's account endpoints (see ApiServer.kt).
package stubs.server

import com.google.gson.JsonObject
import java.util.UUID

class Accounts(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "user/login" to ::login,
        "user/login_open_id" to ::loginWithOpenId
    )

    private fun JsonObject.text(name: String): String = get(name)?.asString ?: ""

    private fun login(request: JsonObject): Answer {
        val account = state.accounts.find { it.phone == request.text("phone") }
        if (account == null || !account.checkPassword(request.text("password"))) return Answer(102, "账号或密码错误")
        if (request.text("hw_open_id").isNotEmpty()) account.hwOpenId = request.text("hw_open_id")
        return signIn(account)
    }

    private fun loginWithOpenId(request: JsonObject): Answer {
        val openId = request.text("hw_open_id")
        val account = state.accounts.find { openId.isNotEmpty() && it.hwOpenId == openId }
            ?: return Answer(101, "该华为账号未绑定手机号")
        return signIn(account)
    }

    private fun signIn(account: Account): Answer {
        account.token = UUID.randomUUID().toString()
        return Answer.ok(
            mapOf(
                "user_id" to account.userId, "token" to account.token, "phone" to account.phone,
                "nick_name" to account.nickName, "role_code" to account.roleCode,
                "exam_type_id" to account.examTypeId, "exam_type_name" to account.examTypeName
            )
        )
    }
}
