/*
 * Holds one goal row and, on each tap, passes the row's layoutPosition at click time to the
 * listener.
 */
package com.jallevo.app.qqk.user

import android.support.v7.widget.RecyclerView
import android.view.View
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener

internal class GoalViewHolder(itemView: View, listener: OnRecyclerViewItemClickListener) : RecyclerView.ViewHolder(itemView) {
    init {
        itemView.setOnClickListener { listener.onItemClick(layoutPosition) }
    }
}
