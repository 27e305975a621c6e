package com.jallevo.app.qqk.welfare

import com.google.gson.annotations.SerializedName

/**
 * 模考列表的一项。exam_type："0" 专项，"1" 套卷；sign_up_status 为 "0" 时未报名；
 * taken_count/total_count：用户考过的场次/全部场次
 */
data class ExamSiteResponse(
    @SerializedName("exam_id") val examId: String,
    @SerializedName("title") val title: String?,
    @SerializedName("exam_time") val examTime: String,
    @SerializedName("exam_type") val examType: String,
    @SerializedName("sign_up_count") val signUpCount: String,
    @SerializedName("sign_up_status") val signUpStatus: String,
    @SerializedName("taken_count") val takenCount: String,
    @SerializedName("total_count") val totalCount: String
)

/**
 * 模考详情。status："1" 报名中（未开考）、"2" 考试中、"3" 已结束；sign_state 为 "1" 时可以报名（报名中）
 * 或进入考场（考试中）；paper_id、end_timestamp（秒）为正在考的（或下一）场；course_id 为 "0" 时没有解析课
 */
data class ExamInfoDetailResponse(
    @SerializedName("exam_type") val examType: String,
    @SerializedName("title") val title: String?,
    @SerializedName("exam_time") val examTime: String,
    @SerializedName("time_list") val timeList: List<ExamTimeResponse>?,
    @SerializedName("signed_count") val signedCount: String,
    @SerializedName("fake_count") val fakeCount: String,
    @SerializedName("real_count") val realCount: String,
    @SerializedName("course_id") val courseId: String,
    @SerializedName("analysis") val analysis: String,
    @SerializedName("diamond_cost") val diamondCost: String,
    @SerializedName("status") val status: String,
    @SerializedName("sign_state") val signState: String,
    @SerializedName("paper_id") val paperId: String,
    @SerializedName("end_timestamp") val endTimestamp: String,
    @SerializedName("tip") val tip: String,
    @SerializedName("url") val url: String
)

/**
 * 模考的一场（秒级时间）。state："6" 已考（看成绩），"9" 可补考（fee 钻石，end_time 为补考截止），
 * "1" 已报名，"0" 未报名
 */
data class ExamTimeResponse(
    @SerializedName("start_time") val startTime: String?,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("title") val title: String?,
    @SerializedName("state") val state: String?,
    @SerializedName("fee") val fee: String?,
    @SerializedName("paper_id") val paperId: String,
    @SerializedName("join_num") val joinNum: String
)

/** 交卷的结果 */
data class ExamSubmitResponse(@SerializedName("score") val score: String)

/** 成绩报告。duration 为用时（秒）；rank_state 为 "0" 时有排名（补考不排名）；sections 为各知识点得分 */
data class ExamReportResponse(
    @SerializedName("name") val name: String?,
    @SerializedName("score") val score: String?,
    @SerializedName("total_score") val totalScore: String,
    @SerializedName("duration") val duration: String,
    @SerializedName("exam_type") val examType: String,
    @SerializedName("student_count") val studentCount: String,
    @SerializedName("high_score") val highScore: String,
    @SerializedName("average_score") val averageScore: String,
    @SerializedName("rank_state") val rankState: String,
    @SerializedName("rank") val rank: String,
    @SerializedName("scores") val scores: List<ExamScoreResponse>?,
    @SerializedName("sections") val sections: List<KnowledgeSite>
)

/** 一种题型的得分；score_rate 为百分数，average_time 为每题平均用时（秒） */
data class ExamScoreResponse(
    @SerializedName("title") val title: String,
    @SerializedName("score") val score: String,
    @SerializedName("right_num") val rightNum: String,
    @SerializedName("total_num") val totalNum: String,
    @SerializedName("score_rate") val scoreRate: String,
    @SerializedName("average_time") val averageTime: String
)
