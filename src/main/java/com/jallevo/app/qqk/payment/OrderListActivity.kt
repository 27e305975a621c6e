/*
 * Shows the user's orders as a paged RecyclerView list fed by
 * ExerciseRepository.Client.getOrderList. The page counter is shared by onResume and the scroll
 * listener. onResume resets it to 1 and loads that page, and the listener raises it to request
 * each following page. Every result goes to OrderAdapter.setData with its page number, and an
 * empty first page shows the empty-state text instead.
 */
package com.jallevo.app.qqk.payment

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R

class OrderListActivity : BaseActivity() {

    /**
     * Current page number, starting at 1, read by getList calls from both onResume and the scroll
     * listener.
     */
    private var page = 1
    /**
     * The adapter is built with an empty lambda, so the item callback does nothing here.
     */
    private val orderAdapter = OrderAdapter(this) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_order_list)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_my_order)

        val linearLayoutManager = LinearLayoutManager(this)

        findViewById<RecyclerView>(R.id.order_list).layoutManager = linearLayoutManager
        findViewById<RecyclerView>(R.id.order_list).adapter = orderAdapter

        val dividerItemDecoration = DividerItemDecoration(this, linearLayoutManager.orientation)
        ContextCompat.getDrawable(this, R.drawable.shape_divider_transparent)?.let {
            dividerItemDecoration.setDrawable(it)
        }
        findViewById<RecyclerView>(R.id.order_list).addItemDecoration(dividerItemDecoration)
        // Load the next page once scrolling stops on the last item
        findViewById<RecyclerView>(R.id.order_list).addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val adapter = recyclerView.adapter!!
                val lastItemPosition = adapter.itemCount - 1
                val lastVisibleItem = layoutManager.findLastVisibleItemPosition()
                val mChildCount = recyclerView.childCount

                // With 10 items, lastItemPosition is 9, and settling with item 9 visible moves
                // page from 1 to 2. The childCount check stops an empty list from matching, where
                // both positions would be -1.
                if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                        lastVisibleItem == lastItemPosition &&
                        mChildCount > 0) {
                    page += 1
                    getList(page)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()

        Log.e("OrderListActivity", "------------------>onResume")

        // Reset so that returning to the screen reloads from the first page.
        page = 1

        getList(page)
    }

    fun getList(page: Int) {
        ExerciseRepository.Client.getOrderList(page.toString()) { items ->
            if (items.isEmpty() && page == 1) {
                findViewById<TextView>(R.id.history_empty).visibility = View.VISIBLE
            } else {
                orderAdapter.setData(items, page)

                findViewById<TextView>(R.id.history_empty).visibility = View.GONE
            }
        }
    }

    companion object {
        const val SOURCETYPE = "sourceType"
    }
}
