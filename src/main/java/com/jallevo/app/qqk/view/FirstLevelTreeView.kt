/*
 * Binds one row of a course schedule tree and reacts to taps on lesson rows. bindView indents the
 * title by tree depth. onNodeToggled ignores every level except 2, stops unbought courses with a
 * toast, and otherwise asks the package repository for the lesson's play info. The answer then
 * leads to the video player, the live room, or a server message.
 */
package com.jallevo.app.qqk.view

import android.support.v4.app.FragmentActivity
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.app.DisplayUtils
import com.jallevo.app.qqk.course.ClassScheduleResponse
import com.jallevo.app.qqk.course.VideoPlayerActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.PackageRepository
import com.jallevo.app.qqk.live.LiveSDKManager
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import com.xf.androidtreeview.TreeNode
import com.xf.androidtreeview.base.BaseNodeViewBinder

/**
 * 课程表的一行：章（0）、节（1）、课时（2）。已购买时点课时打开录播或进入直播间，由服务端的 status 决定能否观看
 */
class FirstLevelTreeView(itemView: View, val mContext: FragmentActivity, val productId: String, val isBuy: String) :
    BaseNodeViewBinder(itemView) {

    override fun getLayoutId(): Int = R.layout.item_class_schedule

    override fun bindView(treeNode: TreeNode) {
        val title = itemView.findViewById<TextView>(ViewIds.id.tv_schedule_title)
        title.text = (treeNode.value as ClassScheduleResponse).title
        // Left padding grows by 16dp per level, so level 0 gets 16dp and level 2 gets 48dp. Right
        // padding is kept and top and bottom are set to 0.
        title.setPadding(DisplayUtils.dpToPx(mContext, 16f + 16 * treeNode.level), 0, title.paddingRight, 0)
    }

    override fun onNodeToggled(treeNode: TreeNode, expand: Boolean) {
        if (treeNode.level != 2) return
        if (isBuy != "1") {
            AppToastUtil.showToast("请先购买课程", mContext)
            return
        }
        val lesson = treeNode.value as ClassScheduleResponse
        PackageRepository.getLiveUrl(productId, UserManager.getUserId(), lesson.id, {
            // Falls back to the backup address when the main video address is empty.
            val videoUrl = if (it.videoUrl.isEmpty()) it.backupUrl else it.videoUrl
            // Status "1" with a video type other than "3" opens the player, status "1" with type
            // "3" enters the live room, and any other status shows the server's message.
            when {
                it.status == "1" && it.videoType != "3" -> VideoPlayerActivity.startVideo(
                    mContext, productId, lesson.id, it.logId, it.studyTime, it.videoType, videoUrl, lesson.title)
                it.status == "1" -> LiveSDKManager.enterRoom(mContext, it.roomId, it.roomSign)
                else -> AppToastUtil.showToast(it.message, mContext)
            }
        }, { _, message -> AppToastUtil.showToast(message, mContext) })
    }
}
