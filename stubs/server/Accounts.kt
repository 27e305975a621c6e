// Stand-in API server's account endpoints (see ApiServer.kt): SMS codes (kept and printed to the
// log; no SMS gateway), register, login, passwords, exam goal, profile and diamond balance.
package stubs.server

import com.google.gson.JsonObject
import java.util.Random
import java.util.UUID

class Accounts(private val state: ServerState) {
    val routes: Map<String, (JsonObject) -> Answer> = mapOf(
        "sms/send" to ::sendCode,
        "sms/check" to ::checkCode,
        "user/register" to ::register,
        "user/login" to ::login,
        "user/login_open_id" to ::loginWithOpenId,
        "user/reset_password" to ::resetPassword,
        "user/change_password" to ::changePassword,
        "user/update_exam_goal" to ::updateExamGoal,
        "user/update_profile" to ::updateProfile,
        "user/info" to state.signedIn { account, _ -> Answer.ok(mapOf("diamond_count" to account.diamonds.toString())) }
    )
    private val random = Random()

    /** The last SMS code sent to a phone for a type (1 register, 2 password reset), as an SMS gateway would deliver it. */
    fun smsCode(phone: String, type: Int): String? = state.smsCodes["$type:$phone"]

    private fun sendCode(request: JsonObject): Answer {
        val phone = request.text("phone")
        val type = request.text("type_id")
        val registered = state.accounts.any { it.phone == phone }
        if (type == TYPE_REGISTER && registered) return Answer(103, "该手机号已注册")
        if (type == TYPE_RESET && !registered) return Answer(104, "该手机号未注册")
        val code = String.format("%06d", random.nextInt(1000000))
        state.smsCodes["$type:$phone"] = code
        println("SMS to $phone: code $code")
        return Answer.ok()
    }

    private fun checkCode(request: JsonObject): Answer {
        val key = request.text("type_id") + ":" + request.text("phone")
        if (state.smsCodes[key] == null || state.smsCodes[key] != request.text("code")) return Answer(105, "验证码错误")
        state.smsCodes.remove(key)
        state.verified.add(key)
        return Answer.ok()
    }

    private fun register(request: JsonObject): Answer {
        val phone = request.text("phone")
        if (!state.verified.remove("$TYPE_REGISTER:$phone")) return Answer(106, "请先验证手机号")
        if (state.accounts.any { it.phone == phone }) return Answer(103, "该手机号已注册")
        val userId = ((state.accounts.maxOfOrNull { it.userId.toInt() } ?: 1000) + 1).toString()
        val account = Account(
            userId, phone, Account.hash(phone, request.text("password")), request.text("nick_name"),
            request.text("pay_app_type"), request.text("hw_open_id"), "", ""
        )
        state.accounts.add(account)
        return signIn(account)
    }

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

    private fun resetPassword(request: JsonObject): Answer {
        val phone = request.text("phone")
        val account = state.accounts.find { it.phone == phone } ?: return Answer(104, "该手机号未注册")
        if (!state.verified.remove("$TYPE_RESET:$phone")) return Answer(106, "请先验证手机号")
        account.passwordHash = Account.hash(phone, request.text("password"))
        account.token = ""
        return Answer.ok()
    }

    private fun changePassword(request: JsonObject): Answer {
        val account = state.account(request.text("token")) ?: return NOT_SIGNED_IN
        if (!account.checkPassword(request.text("old_password"))) return Answer(107, "原密码错误")
        account.passwordHash = Account.hash(account.phone, request.text("new_password"))
        return Answer.ok()
    }

    private fun updateExamGoal(request: JsonObject): Answer {
        val account = state.account(request.text("token")) ?: return NOT_SIGNED_IN
        val category = state.examCategories.find { it["id"] == request.text("exam_type_id") }
            ?: return Answer(108, "考试目标不存在")
        account.examTypeId = category.getValue("id")
        account.examTypeName = category.getValue("name")
        return Answer.ok()
    }

    private fun updateProfile(request: JsonObject): Answer {
        val account = state.account(request.text("token")) ?: return NOT_SIGNED_IN
        val field = request.text("field")
        if (field !in PROFILE_FIELDS) return Answer(109, "资料项不存在")
        if (field == "nick_name") account.nickName = request.text("value") else account.profile[field] = request.text("value")
        return Answer.ok()
    }

    private fun signIn(account: Account): Answer {
        account.token = UUID.randomUUID().toString()
        return Answer.ok(
            mapOf(
                "user_id" to account.userId, "token" to account.token, "phone" to account.phone,
                "nick_name" to account.nickName, "role_code" to account.roleCode,
                "exam_type_id" to account.examTypeId, "exam_type_name" to account.examTypeName,
                "diamond_count" to account.diamonds.toString()
            )
        )
    }

    companion object {
        const val TYPE_REGISTER = "1"
        const val TYPE_RESET = "2"
        val PROFILE_FIELDS = setOf("nick_name", "gender", "job", "education", "birthday", "major", "graduate_year")
    }
}
