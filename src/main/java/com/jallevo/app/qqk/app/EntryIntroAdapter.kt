package com.jallevo.app.qqk.app

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.qqk.doctor.huawei.R

/**
 * 描述：引导页的介绍图片，横向逐页滑动
 */
class EntryIntroAdapter : RecyclerView.Adapter<EntryIntroAdapter.IntroViewHolder>() {
    private val pages = intArrayOf(R.drawable.entry_intro_1, R.drawable.entry_intro_2, R.drawable.entry_intro_3)

    class IntroViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): IntroViewHolder =
        IntroViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_entry_intro, parent, false))

    override fun getItemCount(): Int = pages.size

    override fun onBindViewHolder(holder: IntroViewHolder, position: Int) {
        (holder.itemView as ImageView).setImageResource(pages[position])
    }
}
