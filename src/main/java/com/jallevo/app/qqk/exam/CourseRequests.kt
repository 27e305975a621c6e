/*
 * Request bodies for the course endpoints. Each data class names its JSON fields with
 * @SerializedName and inherits the timestamp from BaseRequest. getRequestKey returns the
 * serialized names, timestamp included, joined in alphabetical order.
 * ExerciseRepository.PackageRepository builds one object per call and passes it to post. The key
 * strings are written by hand, so adding, renaming or removing a serialized field means editing
 * the matching key as well.
 */
package com.jallevo.app.qqk.exam

import com.google.gson.annotations.SerializedName
import com.jallevo.app.qqk.user.UserManager

/** 分类码下的一页套餐 */
data class PackageListByCodeRequest(
    @SerializedName("code") val code: String,
    @SerializedName("order_by") val orderBy: String,
    @SerializedName("page") val page: String,
    @SerializedName("is_free") val isFree: String,
    @SerializedName("grade_id") val gradeId: String,
    @SerializedName("user_id") val userId: String
) : BaseRequest() {
    /**
     * The key follows the serialized names, not the constructor order: code, grade_id, is_free,
     * order_by, page, timestamp, user_id.
     */
    override fun getRequestKey(): String {
        return "codegrade_idis_freeorder_bypagetimestampuser_id"
    }
}

/** teacherType："0" 精品单班，"1" 双师带读 */
data class PackageListRequest(
    @SerializedName("course_type") val courseType: String,
    @SerializedName("order_by") val orderBy: String,
    @SerializedName("page") val page: String,
    @SerializedName("is_free") val isFree: String,
    @SerializedName("teacher_type") val teacherType: String,
    @SerializedName("grade_id") val gradeId: String,
    @SerializedName("user_id") val userId: String
) : BaseRequest() {
    /**
     * teacher_type sorts after page and before timestamp, so it is sixth in the key, though it is
     * the fifth constructor field.
     */
    override fun getRequestKey(): String {
        return "course_typegrade_idis_freeorder_bypageteacher_typetimestampuser_id"
    }
}

/** isPackage："1" 套餐的类型，"0" 单班的年级 */
data class PackageTypesRequest(
    @SerializedName("user_id") val userId: String,
    @SerializedName("is_package") val isPackage: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "is_packagetimestampuser_id"
    }
}

/**
 * token defaults to UserManager.token(), read when the object is built. As a data class, equals
 * covers only the constructor fields, not the inherited timestamp, while copy() builds a new
 * object and so takes a fresh timestamp.
 */
data class CourseDetailRequest(
    @SerializedName("id") val id: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "idtimestamptokenuser_id"
    }
}

data class ClassScheduleRequest(
    @SerializedName("pid") val pid: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        // The key holds only pid and timestamp, because no user or token field is sent.
        return "pidtimestamp"
    }
}

/** pid 套餐，mid 课时 */
data class LiveUrlRequest(
    @SerializedName("pid") val pid: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("mid") val mid: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        // mid sorts before pid, the reverse of their constructor order.
        return "midpidtimestamptokenuser_id"
    }
}

/** seconds：看到的位置（秒） */
data class StudyProgressRequest(
    @SerializedName("pid") val pid: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("mid") val mid: String,
    @SerializedName("log_id") val logId: String,
    @SerializedName("seconds") val seconds: String,
    @SerializedName("video_type") val videoType: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    override fun getRequestKey(): String {
        // The key has eight names, and video_type sorts last although it is declared before token.
        return "log_idmidpidsecondstimestamptokenuser_idvideo_type"
    }
}

/** 已购产品的套餐；payTime 为购买时间（秒） */
data class PackagesRequest(
    @SerializedName("product_id") val productId: String,
    @SerializedName("pay_updatetime") val payTime: String,
    @SerializedName("token") val token: String = UserManager.token()
) : BaseRequest() {
    /**
     * The key sorts by serialized name, so pay_updatetime (the payTime property) comes before
     * product_id, since 'a' sorts before 'r'.
     */
    override fun getRequestKey(): String {
        return "pay_updatetimeproduct_idtimestamptoken"
    }
}

data class RecommendListRequest(
    @SerializedName("page_size") val pageSize: String,
    @SerializedName("user_id") val userId: String,
    @SerializedName("order_type") val orderType: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "order_typepage_sizetimestampuser_id"
    }
}

data class PublicLiveRequest(
    @SerializedName("page") val page: String
) : BaseRequest() {
    override fun getRequestKey(): String {
        return "pagetimestamp"
    }
}
