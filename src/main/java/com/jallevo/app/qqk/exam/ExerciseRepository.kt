package com.jallevo.app.qqk.exam

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jallevo.app.qqk.app.AppApplication
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.app.BuildConfig
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.network.ExamLessonResponse
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.jallevo.app.qqk.user.LessonListReceiver
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.IOException
import java.lang.reflect.Type

/**
 * 描述：服务端接口。请求体由 ApiDataPackage 加密，应答由 ApiDataPackage.outPackage 解开；
 * 应答为 {"code", "msg", "data"}，code 为 200 时成功。回调都在主线程。
 */
object ExerciseRepository {
    private const val TAG = "ExerciseRepository"
    const val CODE_SUCCESS = 200
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    private val client = OkHttpClient()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 用户：登录、注册、资料 */
    object ProfileRemote {
        fun login(
            phone: String, password: String, hwOpenId: String, onSuccess: (RegisterResponse) -> Unit,
            onFailed: (Int, String) -> Unit, onException: () -> Unit
        ) {
            post("user/login", LoginRequest(phone, password, hwOpenId), onSuccess, onFailed, onException)
        }

        fun loginWithOpenId(openId: String, onSuccess: (RegisterResponse) -> Unit, onFailed: (Int, String) -> Unit) {
            post("user/login_open_id", OpenIdLoginRequest(openId), onSuccess, onFailed)
        }

        fun register(
            phone: String, nickName: String, password: String, hwOpenId: String, channel: String, payAppType: String,
            onSuccess: (RegisterResponse) -> Unit, onFailed: (Int, String) -> Unit, onException: () -> Unit
        ) {
            val request = RegisterRequest(phone, nickName, password, hwOpenId, channel, payAppType)
            post("user/register", request, onSuccess, onFailed, onException)
        }

        /** 须先通过找回密码的短信验证（Client.resetPasswordUserCheck） */
        fun resetPassword(phone: String, password: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            post<Unit>("user/reset_password", ResetPasswordRequest(phone, password), { onSuccess() }, onFailed)
        }

        fun changePassword(oldPassword: String, newPassword: String, onSuccess: () -> Unit) {
            post<Unit>("user/change_password", ChangePasswordRequest(oldPassword, newPassword), { onSuccess() })
        }

        fun updateExamGoal(userId: String, examGoalId: String, onSuccess: () -> Unit) {
            post<Unit>("user/update_exam_goal", UpdateExamGoalRequest(userId, examGoalId), { onSuccess() })
        }

        fun updateNickName(nickName: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            updateProfile("nick_name", nickName, onSuccess, onFailed)
        }

        fun updateMajor(major: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            updateProfile("major", major, onSuccess, onFailed)
        }

        fun updateGender(code: String, onSuccess: () -> Unit) = updateProfile("gender", code, onSuccess)

        fun updateJob(code: String, onSuccess: () -> Unit) = updateProfile("job", code, onSuccess)

        fun updateEducation(code: String, onSuccess: () -> Unit) = updateProfile("education", code, onSuccess)

        /** birthday：秒级时间戳 */
        fun updateBirthday(birthday: String, onSuccess: () -> Unit) = updateProfile("birthday", birthday, onSuccess)

        fun updateGraduateYear(year: String, onSuccess: () -> Unit) = updateProfile("graduate_year", year, onSuccess)

        private fun updateProfile(field: String, value: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit = showFailure) {
            post<Unit>("user/update_profile", UpdateProfileRequest(field, value), { onSuccess() }, onFailed)
        }
    }

    /** 考试目标与科目 */
    object ExamRepository {
        fun loadExamCategories(onSuccess: (ArrayList<ExamCategoryResponse>) -> Unit) {
            post("exam/categories", EmptyRequest(), onSuccess)
        }

        /** 加载当前考试目标的科目，交给 receiver */
        fun refreshExamData(receiver: LessonListReceiver) {
            post("exam/lessons", TokenRequest(), { list: ArrayList<ExamLessonResponse> -> receiver.onLessonsLoaded(list) })
        }
    }

    /** 试题：章节练习、错题本、收藏、练习记录、纠错 */
    object ExamPaperRepository {
        /** 章节练习上次做到的题号（从 1 起） */
        fun fetchIndex(paperId: String, onSuccess: (PaperIndexResponse) -> Unit) {
            post("paper/index", PaperRequest(paperId), onSuccess)
        }

        /** 章节的一页试题，page 从 1 起 */
        fun loadQuestions(
            paperId: String, page: String, onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit, onError: () -> Unit
        ) {
            post("paper/questions", PaperPageRequest(paperId, page), onSuccess, { _, _ -> onError() }, onError)
        }

        /** 一次练习记录的试题，带当时的作答 */
        fun loadQuestions(historyId: String, onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit) {
            post("history/questions", HistoryRequest(historyId), onSuccess)
        }

        fun loadHistoryRecords(onSuccess: (ArrayList<HistoryRecordResponse>) -> Unit) {
            post("history/list", TokenRequest(), onSuccess)
        }

        fun saveRecords(records: ArrayList<QuestionRecord>, seconds: Int, onSuccess: () -> Unit) {
            post<Unit>("paper/save_records", SaveRecordsRequest(records, seconds.toString()), { onSuccess() })
        }

        fun collect(questionId: String, onSuccess: () -> Unit) {
            post<Unit>("question/collect", QuestionRequest(questionId), { onSuccess() })
        }

        fun uncollect(questionId: String, onSuccess: () -> Unit) {
            post<Unit>("question/uncollect", QuestionRequest(questionId), { onSuccess() })
        }

        fun getCollectTreeList(onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onError: () -> Unit) {
            post("collect/tree", TokenRequest(), onSuccess, { _, _ -> onError() }, onError)
        }

        /** 一个章节收藏的题 */
        fun loadCollectQuestions(
            paperId: String, onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit, onError: () -> Unit
        ) {
            post("collect/questions", PaperRequest(paperId), onSuccess, { _, _ -> onError() }, onError)
        }

        fun getErrorBookTreeList(onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onError: () -> Unit) {
            post("error_book/tree", TokenRequest(), onSuccess, { _, _ -> onError() }, onError)
        }

        /** 一个章节的错题 */
        fun loadErrorBook(paperId: String, onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit, onError: () -> Unit) {
            post("error_book/questions", PaperRequest(paperId), onSuccess, { _, _ -> onError() }, onError)
        }

        /** 从错题本移除 */
        fun deleteQuestion(questionId: String, onSuccess: () -> Unit) {
            post<Unit>("error_book/delete", QuestionRequest(questionId), { onSuccess() })
        }

        fun loadCorrectionCategories(onSuccess: (ArrayList<CorrectionCategory>) -> Unit) {
            post("correction/categories", EmptyRequest(), onSuccess)
        }

        fun submitCorrection(content: String, categoryIds: String, questionId: String, onSuccess: () -> Unit) {
            post<Unit>("correction/submit", CorrectionRequest(content, categoryIds, questionId), { onSuccess() })
        }

        fun loadH5Report(onSuccess: (H5ReportResponse) -> Unit) {
            post("report/h5", TokenRequest(), onSuccess)
        }
    }

    /** 章节练习的目录树（当前考试目标） */
    object ChapterTree {
        fun fetchChapters(onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onError: () -> Unit) {
            post("chapter/tree", TokenRequest(), onSuccess, { _, _ -> onError() }, onError)
        }
    }

    /** 广告 */
    object AdsApi {
        /** 解析页下方的广告 */
        fun loadAds(onSuccess: (List<AdsActivityResponse>) -> Unit) {
            post("ads/parse", EmptyRequest(), onSuccess)
        }
    }

    /** 短信验证码与公共信息 */
    object Client {
        private const val TYPE_REGISTER = 1
        private const val TYPE_RESET_PASSWORD = 2

        /** 注册用验证码 */
        fun sendVerifyCode(phone: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            post<Unit>("sms/send", SendCodeRequest(phone, TYPE_REGISTER), { onSuccess() }, onFailed)
        }

        fun checkVerifyCode(phone: String, code: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            post<Unit>("sms/check", CheckCodeRequest(phone, code, TYPE_REGISTER), { onSuccess() }, onFailed)
        }

        /** 找回密码用验证码 */
        fun sendSmsVerifyCode(phone: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            post<Unit>("sms/send", SendCodeRequest(phone, TYPE_RESET_PASSWORD), { onSuccess() }, onFailed)
        }

        fun resetPasswordUserCheck(phone: String, code: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            post<Unit>("sms/check", CheckCodeRequest(phone, code, TYPE_RESET_PASSWORD), { onSuccess() }, onFailed)
        }

        fun getPublicInfo(onSuccess: (PublicInfoResponse) -> Unit) {
            post("public/info", EmptyRequest(), onSuccess)
        }
    }

    /** 调用方没有处理失败时，提示服务端的消息（或网络异常） */
    @PublishedApi
    internal val showFailure: (Int, String) -> Unit = { _, msg -> AppToastUtil.showToast(msg, AppApplication.appApplication) }

    /**
     * 发出请求；网络或应答出错时调用 onException，没有 onException 时调用 onFailed(-1, "网络异常")
     */
    internal inline fun <reified T> post(
        path: String, request: BaseRequest, noinline onSuccess: (T) -> Unit,
        noinline onFailed: (Int, String) -> Unit = showFailure, noinline onException: (() -> Unit)? = null
    ) {
        send(path, request, object : TypeToken<T>() {}.type) { code, msg, data ->
            when {
                code == CODE_SUCCESS -> @Suppress("UNCHECKED_CAST") onSuccess(data as T)
                code > 0 || onException == null -> onFailed(code, msg)
                else -> onException()
            }
        }
    }

    @PublishedApi
    internal fun send(path: String, request: BaseRequest, type: Type, onAnswer: (Int, String, Any?) -> Unit) {
        val body = RequestBody.create(JSON, ApiDataPackage.inPackage(request))
        val call = client.newCall(Request.Builder().url(BuildConfig.API_BASE_URL + path).post(body).build())
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "$path: ${e.message}")
                mainHandler.post { onAnswer(-1, "网络异常", null) }
            }

            override fun onResponse(call: Call, response: Response) {
                val answer = try {
                    val gson = Gson()
                    val packed = gson.fromJson(response.body()!!.string(), JsonObject::class.java)
                    val json = ApiDataPackage.outPackage(packed["data"].asString, packed["sign"].asString)
                    val result = gson.fromJson(json, JsonObject::class.java)
                    val code = result["code"].asInt
                    val data: JsonElement? = result["data"]
                    val value = if (code != CODE_SUCCESS || type == Unit::class.java) Unit else gson.fromJson<Any>(data, type)
                    Triple(code, result["msg"]?.asString ?: "", value)
                } catch (e: Exception) {
                    Log.e(TAG, "$path: $e")
                    Triple(-1, "网络异常", null)
                }
                mainHandler.post { onAnswer(answer.first, answer.second, answer.third) }
            }
        })
    }
}
