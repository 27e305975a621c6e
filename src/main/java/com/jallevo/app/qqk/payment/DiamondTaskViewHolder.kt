/*
 * Builds one row of the diamond task list: the holder reports clicks by position, and each row
 * wraps either a group title or a task.
 */
package com.jallevo.app.qqk.payment

import android.support.v7.widget.RecyclerView
import android.view.View
import com.jallevo.app.qqk.network.DiamondTask

/** 钻石任务列表的一行：点击时报告行号 */
class DiamondTaskViewHolder(itemView: View, onClick: (Int) -> Unit) : RecyclerView.ViewHolder(itemView) {
    init {
        // adapterPosition is read at click time, so it gives the row's current place in the list;
        // RecyclerView returns -1 while the row is being removed.
        itemView.setOnClickListener { onClick(adapterPosition) }
    }
}

/** 一行：分组标题（title）或任务（task） */
data class DiamondTaskWrapper(val type: Int, val title: String? = null, val task: DiamondTask? = null)
