/*
 * Gson maps each JSON object to one course node; childs_tree nests child nodes of the same type,
 * and is null when the key is absent.
 */
package com.jallevo.app.qqk.course

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class CourseInfoResult(
    @SerializedName("id") val id: String,
    @SerializedName("parent_id") val parentId: String,
    @SerializedName("title") val title: String,
    @SerializedName("level") val level: String,
    @SerializedName("childs_tree") val childsTree: ArrayList<CourseInfoResult>?
)
