/*
 * Callback that reports the position of a clicked list item.
 */
package com.jallevo.app.qqk.listener

interface OnRecyclerViewItemClickListener {
    fun onItemClick(position: Int)
}
