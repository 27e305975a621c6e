/*
 * Client for the app's server API, grouped by feature into nested objects, with the level calls
 * placed on the outer object. Each call builds a BaseRequest subclass and goes through post, which
 * captures the expected result type with a TypeToken and hands off to send. send packs the body
 * with ApiDataPackage and posts it through the shared OkHttpClient. It then unpacks and parses the
 * reply on OkHttp's worker thread and posts the result to the main looper. post routes that result
 * by code to onSuccess, onFailed or onException, so every callback runs on the main thread.
 */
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
import com.jallevo.app.qqk.course.ClassScheduleResponse
import com.jallevo.app.qqk.course.CourseDetailResponse
import com.jallevo.app.qqk.course.LiveUrlResponse
import com.jallevo.app.qqk.course.MyCourseResponse
import com.jallevo.app.qqk.course.PackageListResponse
import com.jallevo.app.qqk.course.PackagePage
import com.jallevo.app.qqk.course.PackageTypeResponse
import com.jallevo.app.qqk.course.RecommendListResult
import com.jallevo.app.qqk.message.MessageUnreadResponse
import com.jallevo.app.qqk.message.NoticeResponse
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.network.ExamLessonResponse
import com.jallevo.app.qqk.network.ExerciseQuestionResponse
import com.jallevo.app.qqk.network.ExerciseTreeListResponse
import com.jallevo.app.qqk.network.DiamondListResponse
import com.jallevo.app.qqk.network.OrderInfoResponse
import com.jallevo.app.qqk.user.LessonListReceiver
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamInfoDetailResponse
import com.jallevo.app.qqk.welfare.ExamRecommendResponse
import com.jallevo.app.qqk.welfare.ExamReportResponse
import com.jallevo.app.qqk.welfare.ExamSiteResponse
import com.jallevo.app.qqk.welfare.ExamSubmitResponse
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
    /**
     * Only this server code reaches onSuccess, and send skips parsing data for any other code.
     */
    const val CODE_SUCCESS = 200
    private val JSON = MediaType.parse("application/json; charset=utf-8")
    /**
     * One client is shared by every call, so its connection pool and dispatcher threads are reused
     * across requests.
     */
    private val client = OkHttpClient()
    /**
     * Moves each answer from OkHttp's background callback thread onto the main thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 用户：登录、注册、资料 */
    object ProfileRemote {
        fun login(
            phone: String, password: String, hwOpenId: String, onSuccess: (RegisterResponse) -> Unit,
            onFailed: (Int, String) -> Unit, onException: () -> Unit
        ) {
            // onException is passed, so a network or parse failure calls it instead of
            // onFailed(-1, ...).
            post("user/login", LoginRequest(phone, password, hwOpenId), onSuccess, onFailed, onException)
        }

        fun loginWithOpenId(openId: String, onSuccess: (RegisterResponse) -> Unit, onFailed: (Int, String) -> Unit) {
            // No onException is given, so a network failure arrives as onFailed(-1, "网络异常").
            post("user/login_open_id", OpenIdLoginRequest(openId), onSuccess, onFailed)
        }

        fun register(
            phone: String, nickName: String, password: String, hwOpenId: String, channel: String, payAppType: String,
            onSuccess: (RegisterResponse) -> Unit, onFailed: (Int, String) -> Unit, onException: () -> Unit
        ) {
            val request = RegisterRequest(phone, nickName, password, hwOpenId, channel, payAppType)
            // Six fields go into RegisterRequest; a network failure calls onException rather than
            // onFailed.
            post("user/register", request, onSuccess, onFailed, onException)
        }

        /** 须先通过找回密码的短信验证（Client.resetPasswordUserCheck） */
        fun resetPassword(phone: String, password: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            // post<Unit> makes send skip parsing data, and the lambda drops the Unit to call the
            // no-argument onSuccess.
            post<Unit>("user/reset_password", ResetPasswordRequest(phone, password), { onSuccess() }, onFailed)
        }

        fun changePassword(oldPassword: String, newPassword: String, onSuccess: () -> Unit) {
            // No onFailed is given, so any server error or network failure only shows a toast
            // through showFailure.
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

        // This setter and the two below leave onFailed at its default, so errors surface only as a
        // toast.
        fun updateGender(code: String, onSuccess: () -> Unit) = updateProfile("gender", code, onSuccess)

        fun updateJob(code: String, onSuccess: () -> Unit) = updateProfile("job", code, onSuccess)

        fun updateEducation(code: String, onSuccess: () -> Unit) = updateProfile("education", code, onSuccess)

        /** birthday：秒级时间戳 */
        fun updateBirthday(birthday: String, onSuccess: () -> Unit) = updateProfile("birthday", birthday, onSuccess)

        fun updateGraduateYear(year: String, onSuccess: () -> Unit) = updateProfile("graduate_year", year, onSuccess)

        private fun updateProfile(field: String, value: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit = showFailure) {
            // Every profile edit goes to the same endpoint, and field names what changes; for
            // example, updateMajor sends field "major" with the new text.
            post<Unit>("user/update_profile", UpdateProfileRequest(field, value), { onSuccess() }, onFailed)
        }

        /** 用户信息（钻石余额） */
        fun refreshUserInfo(onSuccess: (UserInfoResponse) -> Unit) {
            post("user/info", TokenRequest(), onSuccess)
        }
    }

    /** 考试目标与科目 */
    object ExamRepository {
        fun loadExamCategories(onSuccess: (ArrayList<ExamCategoryResponse>) -> Unit) {
            post("exam/categories", EmptyRequest(), onSuccess)
        }

        /** 加载当前考试目标的科目，交给 receiver */
        fun refreshExamData(receiver: LessonListReceiver) {
            // The explicit lambda parameter type fixes T as ArrayList<ExamLessonResponse>, which
            // the TypeToken needs to parse the list elements.
            post("exam/lessons", TokenRequest(), { list: ArrayList<ExamLessonResponse> -> receiver.onLessonsLoaded(list) })
        }

        /** 全部模考，page 从 1 起 */
        fun loadExams(page: String, onSuccess: (List<ExamSiteResponse>) -> Unit) {
            // The result type here is List where other calls use ArrayList; Gson builds whatever
            // the declared parameter type is, because that is what the TypeToken captures.
            post("mock/list", PageRequest(page), onSuccess)
        }

        /** 模考详情：各场时间、报名与考试状态 */
        fun fetchDetail(examId: String, onSuccess: (ExamInfoDetailResponse) -> Unit) {
            post("mock/detail", ExamRequest(examId), onSuccess)
        }

        fun signUp(examId: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            // A refused sign-up reaches onFailed with the server's code and msg, and a network
            // failure arrives as code -1.
            post<Unit>("mock/sign_up", ExamRequest(examId), { onSuccess() }, onFailed)
        }

        /** 开考提醒，推送到极光别名 alias；env："debug" 或 "release" */
        fun subscribeAlarm(examId: String, env: String, alias: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            post<Unit>("mock/subscribe", SubscribeRequest(examId, env, alias), { onSuccess() }, onFailed)
        }

        fun unsubscribeAlarm(examId: String, onSuccess: () -> Unit) {
            post<Unit>("mock/unsubscribe", ExamRequest(examId), { onSuccess() })
        }

        /** 补考入场：扣除补考的钻石（余额不足时失败） */
        fun checkEnter(examId: String, paperId: String, onSuccess: () -> Unit) {
            // Any failure only shows a toast and skips onSuccess, so onSuccess is the only sign
            // that entry was granted.
            post<Unit>("mock/check_enter", ExamPaperRequest(examId, paperId), { onSuccess() })
        }

        /** 一场的试卷（须已报名且正在考，或已交补考的钻石） */
        fun loadPaper(
            examId: String, paperId: String, onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit, onFailed: (Int, String) -> Unit
        ) {
            // onFailed gets the server's code and msg, which lets the caller tell a refused paper
            // from a network error (code -1).
            post("mock/paper", ExamPaperRequest(examId, paperId), onSuccess, onFailed)
        }

        /** 一场的成绩报告 */
        fun fetchExamReport(paperRelationId: String, onSuccess: (ExamReportResponse) -> Unit) {
            post("mock/report", ExamReportRequest(paperRelationId), onSuccess)
        }

        /** 推荐的模考：还能报名的第一场；没有时 mock_exam_id 为空 */
        fun getRecommendExam(onSuccess: (ExamRecommendResponse) -> Unit, onFailed: (Int, String) -> Unit) {
            post("mock/recommend", TokenRequest(), onSuccess, onFailed)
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
            // Both failure paths go to onError: the two-argument lambda drops code and msg, and
            // the same onError serves as onException, so no toast is shown.
            post("paper/questions", PaperPageRequest(paperId, page), onSuccess, { _, _ -> onError() }, onError)
        }

        /** 一次练习记录的试题，带当时的作答 */
        fun loadQuestions(historyId: String, onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit) {
            // This loadQuestions overload is told apart by its parameter count, and its errors
            // fall back to showFailure.
            post("history/questions", HistoryRequest(historyId), onSuccess)
        }

        fun loadHistoryRecords(onSuccess: (ArrayList<HistoryRecordResponse>) -> Unit) {
            post("history/list", TokenRequest(), onSuccess)
        }

        fun saveRecords(records: ArrayList<QuestionRecord>, seconds: Int, onSuccess: () -> Unit) {
            // seconds is sent as its decimal string; for example, 95 becomes "95".
            post<Unit>("paper/save_records", SaveRecordsRequest(records, seconds.toString()), { onSuccess() })
        }

        fun collect(questionId: String, onSuccess: () -> Unit) {
            post<Unit>("question/collect", QuestionRequest(questionId), { onSuccess() })
        }

        fun uncollect(questionId: String, onSuccess: () -> Unit) {
            post<Unit>("question/uncollect", QuestionRequest(questionId), { onSuccess() })
        }

        fun getCollectTreeList(onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onError: () -> Unit) {
            // onError receives both server and network failures, as in loadQuestions.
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

        /** 交卷（模考答卷）：seconds 为用时（秒） */
        fun saveQuestions(
            records: List<QuestionRecord>, paperId: String, seconds: Int, onSuccess: (ExamSubmitResponse) -> Unit,
            onFailed: (Int, String) -> Unit, onException: () -> Unit
        ) {
            // Three callbacks: onSuccess gets the ExamSubmitResponse, onFailed gets positive
            // non-200 codes, and onException gets network or parse failures and any code of 0 or
            // below.
            post("mock/submit", SubmitPaperRequest(records, paperId, seconds.toString()), onSuccess, onFailed, onException)
        }

        /** 题库首页：一个科目的关卡组 */
        fun getLevelList(lessonId: String, onSuccess: (ArrayList<LevelGroupResponse>) -> Unit) {
            post("level/groups", LessonRequest(lessonId), onSuccess)
        }

        /** 题库首页：一个科目的错题、收藏、做过的题和得到的阳光 */
        fun getExamInfo(userId: String, classId: String, lessonId: String, onSuccess: (ExamInfoResponse) -> Unit) {
            post("question/counts", ExamInfoRequest(userId, classId, lessonId), onSuccess)
        }

        /** 高频考点：当前考试目标里有两道以上题考到的考点的题 */
        fun loadOftenQuestions(onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit, onError: () -> Unit) {
            post("question/often", TokenRequest(), onSuccess, { _, _ -> onError() }, onError)
        }
    }

    /** 章节练习的目录树（当前考试目标） */
    object ChapterTree {
        fun fetchChapters(onSuccess: (ArrayList<ExerciseTreeListResponse>) -> Unit, onError: () -> Unit) {
            post("chapter/tree", TokenRequest(), onSuccess, { _, _ -> onError() }, onError)
        }
    }

    /** 闯关：一组的关卡，得到阳光即通关，通关解锁下一关 */
    fun loadLevelList(groupId: String, onSuccess: (ArrayList<LevelResponse>) -> Unit) {
        // Defined on ExerciseRepository itself, not in a nested object, like the other level calls
        // below.
        post("level/list", LevelGroupRequest(groupId), onSuccess)
    }

    /** 消耗钻石跳过本关、解锁下一关；钻石不够时 isSuccess 为 false */
    fun jumpLevel(levelId: String, onSuccess: (JumpLevelResponse) -> Unit) {
        post("level/jump", LevelRequest(levelId), onSuccess)
    }

    fun loadLevelQuestions(levelId: String, onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit, onError: () -> Unit) {
        // Both kinds of failure collapse into onError, so the caller gets no message to show.
        post("level/questions", LevelRequest(levelId), onSuccess, { _, _ -> onError() }, onError)
    }

    fun saveLevelResult(levelId: String, sunbeam: String, onSuccess: () -> Unit) {
        post<Unit>("level/save_result", LevelResultRequest(levelId, sunbeam), { onSuccess() })
    }

    fun loadShorthandList(levelId: String, onSuccess: (ArrayList<ShorthandResponse>) -> Unit) {
        post("level/shorthand", LevelRequest(levelId), onSuccess)
    }

    /** 快速练习：当前考试目标的科目里的一组题，没做过的在前 */
    fun loadFastQuestions(onSuccess: (ArrayList<ExerciseQuestionResponse>) -> Unit, onError: () -> Unit) {
        post("fast/questions", TokenRequest(), onSuccess, { _, _ -> onError() }, onError)
    }

    /** 广告 */
    object AdsApi {
        /** 解析页下方的广告 */
        fun loadAds(onSuccess: (List<AdsActivityResponse>) -> Unit) {
            post("ads/parse", EmptyRequest(), onSuccess)
        }

        /** 某类广告：1 开屏，2 题库横幅，4 推荐消息，6 首页弹窗 */
        fun getAds(type: String, page: String, size: String, classId: String, onSuccess: (ArrayList<AdsActivityResponse>) -> Unit) {
            // All four arguments are strings, so numeric types such as 1 are passed as "1".
            post("ads/list", AdsRequest(type, page, size, classId), onSuccess)
        }

        /** 某类活动：3 福利横幅，5 福利页下方的活动 */
        fun getActivities(type: String, page: String, size: String, userId: String, onSuccess: (ArrayList<AdsActivityResponse>) -> Unit) {
            // Same shape as getAds, but it takes userId instead of classId.
            post("ads/activities", ActivitiesRequest(type, page, size, userId), onSuccess)
        }
    }

    /** 短信验证码与公共信息 */
    object Client {
        /**
         * Sent with every SMS request; sms/send and sms/check serve both flows, and only this
         * value tells them apart.
         */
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

        /** 记一次广告、推荐的点击 */
        fun recordHit(id: String, token: String, onSuccess: () -> Unit) {
            post<Unit>("ads/hit", HitRequest(id, token), { onSuccess() })
        }

        /** 下单（订单、钻石、支付） */
        fun createOrder(
            productId: String, userId: String, diamondCount: String, receiver: String, phone: String, address: String,
            remark: String, onSuccess: (CreateOrderResponse) -> Unit, onFailed: (Int, String) -> Unit
        ) {
            val request = CreateOrderRequest(productId, userId, diamondCount, receiver, phone, address, remark)
            // Both server refusals and network errors (as -1) reach onFailed.
            post("order/create", request, onSuccess, onFailed)
        }

        /** 华为支付参数 */
        fun requestHuaweiPay(orderId: String, onSuccess: (HWResponse) -> Unit, onFailed: (Int, String) -> Unit) {
            post("pay/huawei", OrderRequest(orderId), onSuccess, onFailed)
        }

        fun requestWXPay(orderId: String, payType: String, onSuccess: (WXPayResponse) -> Unit, onFailed: (Int, String) -> Unit) {
            // WeChat and Alipay share OrderPayRequest and differ only in path and response type.
            post("pay/wechat", OrderPayRequest(orderId, payType), onSuccess, onFailed)
        }

        fun requestAlipay(orderId: String, payType: String, onSuccess: (AliPayResponse) -> Unit, onFailed: (Int, String) -> Unit) {
            post("pay/alipay", OrderPayRequest(orderId, payType), onSuccess, onFailed)
        }

        fun queryOrder(orderId: String, token: String, onSuccess: (OrderInfoResponse) -> Unit) {
            post("order/query", OrderRequest(orderId, token), onSuccess)
        }

        fun cancelOrder(orderId: String, token: String, onSuccess: () -> Unit, onFailed: (Int, String) -> Unit) {
            post<Unit>("order/cancel", OrderRequest(orderId, token), { onSuccess() }, onFailed)
        }

        /** 我的订单，page 从 1 起 */
        fun getOrderList(page: String, onSuccess: (List<OrderInfoResponse>) -> Unit) {
            // Uses the same PageRequest as ExamRepository.loadExams, so only the path decides
            // which list comes back.
            post("order/list", PageRequest(page), onSuccess)
        }

        fun saveAddress(
            orderId: String, userId: String, receiver: String, phone: String, address: String, remark: String,
            onSuccess: () -> Unit
        ) {
            post<Unit>("order/save_address", SaveAddressRequest(orderId, userId, receiver, phone, address, remark), { onSuccess() })
        }

        /** 钻石套餐 */
        fun getDiamondList(onSuccess: (List<DiamondListResponse>) -> Unit) {
            post("diamond/packages", TokenRequest(), onSuccess)
        }

        fun fetchDiamondsTask(userId: String, onSuccess: (DiamondTaskResponse) -> Unit) {
            post("diamond/tasks", UserRequest(userId), onSuccess)
        }

        /** 领取任务奖励 */
        fun acqRecord(userId: String, taskId: String, onSuccess: () -> Unit) {
            post<Unit>("diamond/claim", ClaimTaskRequest(userId, taskId), { onSuccess() })
        }

        /** 消息中心：未读数（推荐、评论、通知、系统） */
        fun getMessageUnread(userId: String, onSuccess: (MessageUnreadResponse) -> Unit) {
            post("message/unread", MessageUnreadRequest(userId), onSuccess)
        }

        /** 用户的通知，新的在前 */
        fun getNoticeList(onSuccess: (ArrayList<NoticeResponse>) -> Unit) {
            post("message/notices", TokenRequest(), onSuccess)
        }

        /** 一条通知标为已读 */
        fun readNotice(noticeId: String, onSuccess: () -> Unit) {
            post<Unit>("message/read", NoticeReadRequest(noticeId), { onSuccess() })
        }
    }

    /** 调用方没有处理失败时，提示服务端的消息（或网络异常） */
    @PublishedApi
    internal val showFailure: (Int, String) -> Unit = { _, msg -> AppToastUtil.showToast(msg, AppApplication.appApplication) }

    /** 课程：全部课程、课程详情、课程表、公开直播课、我的课程与套餐、播放地址与学习进度 */
    object PackageRepository {
        /** 分类码下的一页套餐（优惠套餐的码为 "9"）；orderBy：default、price、buy_num、book */
        fun fetchPackageListByCode(
            code: String, orderBy: String, page: String, isFree: String, gradeId: String, userId: String,
            onSuccess: (PackagePage) -> Unit
        ) {
            post("course/packages_by_code", PackageListByCodeRequest(code, orderBy, page, isFree, gradeId, userId), onSuccess)
        }

        /** teacherType："0" 精品单班，"1" 双师带读 */
        fun fetchPackageList(
            courseType: String, orderBy: String, page: String, isFree: String, teacherType: String, gradeId: String,
            userId: String, onSuccess: (PackagePage) -> Unit
        ) {
            val request = PackageListRequest(courseType, orderBy, page, isFree, teacherType, gradeId, userId)
            post("course/packages", request, onSuccess)
        }

        fun fetchPackageTypes(userId: String, isPackage: String, onSuccess: (List<PackageTypeResponse>) -> Unit) {
            post("course/package_types", PackageTypesRequest(userId, isPackage), onSuccess)
        }

        fun getCourseDetail(id: String, userId: String, onSuccess: (CourseDetailResponse) -> Unit) {
            // CourseDetailRequest fills token from UserManager.token() when it is built, so the
            // call uses the token current at that moment.
            post("course/detail", CourseDetailRequest(id, userId), onSuccess)
        }

        fun getClassSchedule(pid: String, onSuccess: (ArrayList<ClassScheduleResponse>) -> Unit) {
            // ClassScheduleRequest sends only pid and timestamp, with no token.
            post("course/schedule", ClassScheduleRequest(pid), onSuccess)
        }

        fun getRecommendList(pageSize: String, userId: String, orderType: String, success: (RecommendListResult) -> Unit) {
            post("course/recommend", RecommendListRequest(pageSize, userId, orderType), success)
        }

        fun getPublicLiveCourses(page: String, onSuccess: (PackagePage) -> Unit) {
            post("course/public_live", PublicLiveRequest(page), onSuccess)
        }

        /** 用户买过的产品 */
        fun getMyCourseList(token: String, userId: String, success: (List<MyCourseResponse>) -> Unit) {
            // Here the caller passes token into UserRequest instead of leaving it to a default.
            post("course/mine", UserRequest(userId, token), success)
        }

        /** 已购产品的套餐 */
        fun getPackages(productId: String, payTime: String, onSuccess: (List<PackageListResponse>) -> Unit) {
            post("course/product_packages", PackagesRequest(productId, payTime), onSuccess)
        }

        /** 课时的播放地址或直播间；未购买时 status 不为 "1" */
        fun getLiveUrl(
            pid: String, userId: String, mid: String, onSuccess: (LiveUrlResponse) -> Unit, onFailed: (Int, String) -> Unit
        ) {
            // No onException is given, so onFailed receives both server errors and network
            // failures (as -1).
            post("course/live_url", LiveUrlRequest(pid, userId, mid), onSuccess, onFailed)
        }

        /** 上报录播课的学习进度，seconds 为秒 */
        fun updateProgress(
            pid: String, userId: String, mid: String, logId: String, seconds: String, videoType: String, onSuccess: () -> Unit
        ) {
            // seconds is already a string here, unlike saveRecords, which converts an Int.
            post<Unit>("course/progress", StudyProgressRequest(pid, userId, mid, logId, seconds, videoType), { onSuccess() })
        }
    }

    /** 设置：版本检查、意见反馈 */
    object AdsRecordHolder {
        fun checkLatestVersion(versionCode: String, payAppType: String, onSuccess: (VersionResponse) -> Unit) {
            post("app/version", VersionRequest(versionCode, payAppType), onSuccess)
        }

        fun submitFeedback(content: String, onSuccess: () -> Unit) {
            // onSuccess runs only on code 200, and any failure is shown by showFailure.
            post<Unit>("app/feedback", FeedbackRequest(content), { onSuccess() })
        }
    }

    /**
     * 发出请求；网络或应答出错时调用 onException，没有 onException 时调用 onFailed(-1, "网络异常")
     */
    internal inline fun <reified T> post(
        path: String, request: BaseRequest, noinline onSuccess: (T) -> Unit,
        noinline onFailed: (Int, String) -> Unit = showFailure, noinline onException: (() -> Unit)? = null
    ) {
        // The TypeToken is created inside an inline function with reified T, so Gson gets the full
        // generic type, for example ArrayList<ExerciseQuestionResponse>, not an erased List.
        send(path, request, object : TypeToken<T>() {}.type) { code, msg, data ->
            when {
                // The cast is unchecked; it matches because send parsed data with this same
                // TypeToken type, or passed Unit when T is Unit.
                code == CODE_SUCCESS -> @Suppress("UNCHECKED_CAST") onSuccess(data as T)
                // Positive non-200 codes always go to onFailed, and codes of 0 or below go to
                // onException when one is given, otherwise to onFailed. For example, code 403
                // calls onFailed(403, msg), and a timeout with onException null calls onFailed(-1,
                // "网络异常"), which by default shows a toast.
                code > 0 || onException == null -> onFailed(code, msg)
                else -> onException()
            }
        }
    }

    @PublishedApi
    internal fun send(path: String, request: BaseRequest, type: Type, onAnswer: (Int, String, Any?) -> Unit) {
        // inPackage encodes the request on the caller's thread; only the HTTP exchange itself is
        // queued.
        val body = RequestBody.create(JSON, ApiDataPackage.inPackage(request))
        // path is appended to BuildConfig.API_BASE_URL with no separator added, so the base URL
        // must supply any slash between them.
        val call = client.newCall(Request.Builder().url(BuildConfig.API_BASE_URL + path).post(body).build())
        // enqueue runs these callbacks on OkHttp's dispatcher thread, which is why each answer is
        // re-posted through mainHandler.
        call.enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.e(TAG, "$path: ${e.message}")
                // Connection, timeout or cancellation failures all become code -1 with a fixed
                // message and no data.
                mainHandler.post { onAnswer(-1, "网络异常", null) }
            }

            override fun onResponse(call: Call, response: Response) {
                // Every parsing step sits in one try, so a null body, bad JSON, a missing field or
                // an exception from outPackage all give the same -1 answer. The HTTP status is not
                // checked, so an error page simply fails to parse here.
                val answer = try {
                    val gson = Gson()
                    // body().string() reads the whole body and closes it, and the outer JSON must
                    // carry the string fields data and sign.
                    val packed = gson.fromJson(response.body()!!.string(), JsonObject::class.java)
                    // outPackage takes the packed data with its sign and returns the inner JSON
                    // text that holds code, msg and data.
                    val json = ApiDataPackage.outPackage(packed["data"].asString, packed["sign"].asString)
                    val result = gson.fromJson(json, JsonObject::class.java)
                    val code = result["code"].asInt
                    val data: JsonElement? = result["data"]
                    // data is parsed only on success and when a result is wanted; a failure code
                    // or T = Unit gives Unit, so the shape of data on failure never matters.
                    val value = if (code != CODE_SUCCESS || type == Unit::class.java) Unit else gson.fromJson<Any>(data, type)
                    // A missing msg becomes an empty string, while a missing code throws and ends
                    // in the catch.
                    Triple(code, result["msg"]?.asString ?: "", value)
                } catch (e: Exception) {
                    Log.e(TAG, "$path: $e")
                    Triple(-1, "网络异常", null)
                }
                // The Triple is built on the worker thread and only the callback runs on the main
                // thread, so JSON parsing stays off the UI thread.
                mainHandler.post { onAnswer(answer.first, answer.second, answer.third) }
            }
        })
    }
}
