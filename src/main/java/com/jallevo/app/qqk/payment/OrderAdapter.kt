/*
 * Keeps the user's orders as one growing list across pages and binds each order to a row. setData
 * clears the list only for page 1 and appends otherwise, so pages must arrive in order. Binding
 * fills the title, the pending or paid status and the price. A click opens OrderInfoActivity with
 * the order code, then runs onItemClick.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.network.OrderInfoResponse
import com.qqk.doctor.huawei.R

/** 我的订单：第 1 页替换列表，之后的页追加；点击一行打开订单详情 */
class OrderAdapter(private val context: Activity, private val onItemClick: () -> Unit) :
    RecyclerView.Adapter<OrderAdapter.ViewHolder>() {
    /**
     * Owned by the adapter and changed only by setData.
     */
    private val list = ArrayList<OrderInfoResponse>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Example: page 1 with 10 items leaves 10 rows, and page 2 with 10 more gives 20.
     * notifyDataSetChanged redraws every row each time.
     */
    fun setData(items: List<OrderInfoResponse>, page: Int) {
        if (page == 1) list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order, parent, false))

    override fun getItemCount(): Int = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val order = list[position]
        holder.itemView.findViewById<TextView>(R.id.item_title).text = order.title
        // The status label is picked only from isPendingPay; every other order shows as paid.
        holder.itemView.findViewById<TextView>(R.id.item_status).setText(if (order.isPendingPay) R.string.label_pay_waiting else R.string.label_paid)
        holder.itemView.findViewById<TextView>(R.id.item_price).text = context.getString(R.string.format_rmb_symbol, order.payPrice)
        holder.itemView.setOnClickListener {
            // The order is passed as orderCode under ARG_ORDER_ID, and onItemClick runs after
            // startActivity has been called.
            context.startActivity(Intent(context, OrderInfoActivity::class.java).putExtra(OrderInfoActivity.ARG_ORDER_ID, order.orderCode))
            onItemClick()
        }
    }
}
