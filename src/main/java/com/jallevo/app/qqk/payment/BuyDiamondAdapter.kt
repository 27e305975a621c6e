/*
 * Adapter showing diamond packages. setData copies the given list into the adapter's own list.
 * Each bound row shows the package's diamond count and price through string resources and reports
 * clicks with that row's item.
 */
package com.jallevo.app.qqk.payment

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.network.DiamondListResponse
import com.qqk.doctor.huawei.R

/** 钻石套餐列表：一行一个套餐（钻石数与价格），点击交给 onItemClick */
class BuyDiamondAdapter(private val context: Context, private val onItemClick: (DiamondListResponse) -> Unit) :
    RecyclerView.Adapter<BuyDiamondAdapter.ViewHolder>() {
    /**
     * This is a private copy, so later changes to the caller's list do not reach the adapter until
     * setData is called again.
     */
    private val list = ArrayList<DiamondListResponse>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    fun setData(data: List<DiamondListResponse>) {
        list.clear()
        list.addAll(data)
        // Redraws every row, because the adapter tracks no per-item changes.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_buy_diamond, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.itemView.findViewById<TextView>(R.id.item_title).text = context.getString(R.string.format_diamond, item.diamond)
        holder.itemView.findViewById<TextView>(R.id.item_price).text = context.getString(R.string.format_rmb_symbol, item.price)
        holder.itemView.setOnClickListener { onItemClick(item) }
    }
}
