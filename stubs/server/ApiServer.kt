// Stand-in for the app's API server: a small HTTP server on loopback that opens requests the way
// ApiDataPackage packs them (ApiCodec), does the work over in-memory state seeded from
// stubs/server/seed.json, and answers {"code", "msg", "data"} packed the way outPackage reads it.
// Tests start and stop it in-process; main() starts it alone (see README).
package stubs.server

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.jallevo.app.qqk.app.BuildConfig
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URI

/** One answer: code 200 is success. */
data class Answer(val code: Int, val msg: String, val data: Any? = null) {
    companion object {
        fun ok(data: Any? = null) = Answer(200, "成功", data)
    }
}

val NOT_SIGNED_IN = Answer(401, "请重新登录")

fun JsonObject.text(name: String): String = get(name)?.asString ?: ""

/** Runs [route] with the account of the request's token; without one, answers NOT_SIGNED_IN. */
fun ServerState.signedIn(route: (Account, JsonObject) -> Answer): (JsonObject) -> Answer = { request ->
    account(request.text("token"))?.let { route(it, request) } ?: NOT_SIGNED_IN
}

const val PAGE_SIZE = 10

/** Page [number] (from 1) of the list, [size] items to a page. */
fun <T> List<T>.page(number: Int, size: Int = PAGE_SIZE): List<T> = drop((number - 1) * size).take(size)

/** A question as the app reads it, with the user's [answer] and whether the user collected it. */
fun json(account: Account, question: Question, answer: String? = account.records[question.id]?.answer): Map<String, Any> =
    mapOf(
        "id" to question.id, "type" to question.type, "title" to question.title, "content" to question.content,
        "options" to question.options, "answer" to question.answer, "analysis" to question.analysis,
        "knowledge_point" to question.knowledgePoint, "right_rate" to question.rightRate,
        "user_answer" to (answer ?: ""), "is_collected" to (question.id in account.favourites)
    )

class ApiServer(seed: File = File("stubs/server/seed.json")) {
    val state: ServerState = Gson().fromJson(seed.readText(), ServerState::class.java)
    val accounts = Accounts(state)
    val orders = Orders(state)
    private val routes: Map<String, (JsonObject) -> Answer> = accounts.routes + Content(state).routes + Questions(state).routes + Levels(state).routes + Courses(state).routes + orders.routes + Exams(state).routes + Ads(state).routes + AppInfo(state).routes + Messages(state).routes + Home(state).routes
    private var http: HttpServer? = null

    fun start(port: Int = PORT): ApiServer {
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        server.createContext("/") { exchange -> try { answer(exchange) } finally { exchange.close() } }
        server.start()
        http = server
        return this
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    fun paths(): Set<String> = routes.keys

    private fun answer(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimStart('/')
        if (exchange.requestMethod == "GET" && path.startsWith("page/")) return page(exchange, path.removePrefix("page/"))
        val answer = try {
            val request = ApiCodec.openRequest(exchange.requestBody.reader().readText())
            routes[path]?.invoke(request) ?: Answer(404, "接口不存在")
        } catch (e: Exception) {
            Answer(400, "请求无效: ${e.message}")
        }
        println("POST /$path -> ${answer.code} ${answer.msg}")
        val (data, sign) = ApiCodec.packResponse(Gson().toJson(answer))
        val bytes = Gson().toJson(mapOf("data" to data, "sign" to sign)).toByteArray()
        send(exchange, "application/json", bytes)
    }

    /** The web pages the public info links to: a plain page with its name. */
    private fun page(exchange: HttpExchange, name: String) {
        send(exchange, "text/html", "<html><body><h1>$name</h1></body></html>".toByteArray())
    }

    private fun send(exchange: HttpExchange, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", "$type; charset=utf-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}

/** The port of the app's server setting, BuildConfig.API_BASE_URL. */
val PORT = URI(BuildConfig.API_BASE_URL).port

fun main(args: Array<String>) {
    val port = args.firstOrNull()?.toInt() ?: PORT
    val server = ApiServer().start(port)
    println("API server stand-in on http://127.0.0.1:$port/ serving:")
    server.paths().sorted().forEach { println("  POST /$it") }
    println("accounts: " + server.state.accounts.joinToString { it.phone })
}
