package com.jallevo.app.qqk.course

import com.google.gson.annotations.SerializedName

/** 一页套餐（课程） */
data class PackagePage(@SerializedName("data") val data: List<PackageResult>)

/** 列表中的一个套餐；startTime、endTime 为秒级时间戳，price 为 "0.00" 时免费 */
data class PackageResult(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("book_flag") val bookFlag: String,
    @SerializedName("video_flag") val videoFlag: String,
    @SerializedName("buy_num") val buyNum: String,
    @SerializedName("price") val price: String,
    @SerializedName("image_url") val imageUrl: String
)

/** 筛选用的套餐类型（年级）；gradeId 为空表示全部 */
data class PackageTypeResponse(
    @SerializedName("id") val id: String,
    @SerializedName("grade_id") val gradeId: String,
    @SerializedName("name") val name: String
)

/** 课程详情；isBuy 为 "1" 时已购买，productId 是下单用的产品 */
data class CourseDetailResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("price") val price: String,
    @SerializedName("old_price") val oldPrice: String,
    @SerializedName("product_id") val productId: String,
    @SerializedName("is_buy") val isBuy: String,
    @SerializedName("book_flag") val bookFlag: String,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("class_hours") val classHours: String,
    /** 空：没有直播；"1" 未开始，"2" 已结束，"3" 直播中 */
    @SerializedName("live_state") val liveState: String,
    @SerializedName("last_live_time") val lastLiveTime: String,
    @SerializedName("valid_days") val validDays: String,
    @SerializedName("last_study") val lastStudy: LastStudy?
)

/** 上次学习的课时：pid 套餐，mid 课时 */
data class LastStudy(
    @SerializedName("title") val title: String?,
    @SerializedName("pid") val pid: String?,
    @SerializedName("mid") val mid: String?
)

/** 课程表的一个节点：章、节、课时 */
data class ClassScheduleResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("children") val children: ArrayList<ClassScheduleResponse>
)

/** 课时的播放地址；status 为 "1" 时可看，videoType 为 "3" 时是直播（roomId、roomSign），studyTime 为秒 */
data class LiveUrlResponse(
    @SerializedName("status") val status: String,
    @SerializedName("message") val message: String,
    @SerializedName("video_type") val videoType: String,
    @SerializedName("video_url") val videoUrl: String,
    @SerializedName("backup_url") val backupUrl: String,
    @SerializedName("log_id") val logId: String,
    @SerializedName("study_time") val studyTime: String,
    @SerializedName("room_id") val roomId: String,
    @SerializedName("room_sign") val roomSign: String
)

/** 已购产品中的一个套餐；startWeek、endWeek 为秒级时间戳，validDays 为剩余天数 */
data class PackageListResponse(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("start_week") val startWeek: String,
    @SerializedName("end_week") val endWeek: String,
    @SerializedName("lesson_count") val lessonCount: String,
    @SerializedName("valid_days") val validDays: String
)

/** 用户买过的产品；payUpdateTime 为购买时间（秒） */
data class MyCourseResponse(
    @SerializedName("product_id") val productId: String,
    @SerializedName("title") val title: String,
    @SerializedName("pay_updatetime") val payUpdateTime: String
)

data class RecommendListResult(@SerializedName("list") val list: List<RecommendResult>)

/** 推荐课程 */
data class RecommendResult(
    @SerializedName("id") val id: String,
    @SerializedName("title") val title: String,
    @SerializedName("price") val price: String,
    @SerializedName("msg") val msg: String?,
    @SerializedName("buy_count") val buyCount: String,
    @SerializedName("teachers") val teachers: List<TeacherInfo>?,
    @SerializedName("start_time") val startTime: String,
    @SerializedName("end_time") val endTime: String,
    @SerializedName("book_flag") val bookFlag: String,
    @SerializedName("video_flag") val videoFlag: String,
    @SerializedName("image_url") val imageUrl: String
)

data class TeacherInfo(
    @SerializedName("avatar") val avatar: String,
    @SerializedName("name") val name: String
)

/** 全部课程的标签页 */
data class CourseTabEntity(val title: String, val selectedIcon: Int, val unSelectedIcon: Int) :
    com.flyco.tablayout.listener.CustomTabEntity {
    override fun getTabTitle() = title
    override fun getTabSelectedIcon() = selectedIcon
    override fun getTabUnselectedIcon() = unSelectedIcon
}
