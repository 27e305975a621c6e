package com.jallevo.app.qqk.app

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.support.v7.app.AlertDialog
import java.util.WeakHashMap

/**
 * 描述：加载中、加载失败、确认与提示对话框
 */
object AppDialogs {
    private val loadingDialogs = WeakHashMap<Activity, ProgressDialog>()

    fun showLoading(activity: Activity, visible: Boolean, message: String = "") {
        var dialog = loadingDialogs[activity]
        if (!visible) {
            dialog?.dismiss()
            loadingDialogs.remove(activity)
            return
        }
        if (activity.isFinishing) return
        if (dialog == null) {
            dialog = ProgressDialog(activity)
            dialog.setCancelable(false)
            loadingDialogs[activity] = dialog
        }
        dialog.setMessage(if (message.isEmpty()) "正在加载中..." else message)
        dialog.show()
    }

    /** 加载失败，确认后执行 onClose（通常关闭页面） */
    fun showErrorDialog(activity: Activity, onClose: () -> Unit) {
        showLoading(activity, false)
        AlertDialog.Builder(activity)
            .setMessage("加载失败，请稍后重试")
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ -> onClose() }
            .show()
    }

    fun showConfirmDialog(activity: Activity, message: String, onConfirm: () -> Unit) {
        showAlert(activity, "", message, "确定", "取消", onConfirm, {})
    }

    /** 闯关：确认消耗钻石跳过本关 */
    fun showJumpLevelDialog(activity: Activity, onConfirm: () -> Unit) {
        showAlert(activity, "跳关", "消耗钻石跳过本关，直接解锁下一关？", "跳关", "取消", onConfirm, {})
    }

    /** 钻石不够：去赚钻石 */
    fun showRechargeDialog(activity: Activity, onConfirm: () -> Unit) {
        showAlert(activity, "钻石不足", "您的钻石不够跳关，去赚钻石？", "去充值", "取消", onConfirm, {})
    }

    fun showAlert(
        context: Context, title: String, message: String, positive: String, negative: String,
        onPositive: () -> Unit, onNegative: () -> Unit
    ) {
        val builder = AlertDialog.Builder(context)
            .setMessage(message)
            .setPositiveButton(positive) { _, _ -> onPositive() }
            .setNegativeButton(negative) { _, _ -> onNegative() }
        if (title.isNotEmpty()) builder.setTitle(title)
        builder.show()
    }

    fun showNotice(context: Context, message: String, button: String) {
        AlertDialog.Builder(context).setMessage(message).setPositiveButton(button, null).show()
    }
}
