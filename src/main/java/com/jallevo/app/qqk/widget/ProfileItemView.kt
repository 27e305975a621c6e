/*
 * One settings row: a title on the left that takes all free width, and a value on the right sized
 * to its text, both centred vertically with 16dp padding. setTitle takes a string resource and
 * setItemValue takes plain text.
 */
package com.jallevo.app.qqk.widget

import android.content.Context
import android.support.annotation.StringRes
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.qqk.doctor.huawei.R

/**
 * 描述：资料、设置的一行：左边标题，右边内容
 */
class ProfileItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val titleView = TextView(context)
    private val valueView = TextView(context)

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        val padding = (16 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
        titleView.setTextColor(resources.getColor(R.color.color_333333))
        valueView.setTextColor(resources.getColor(R.color.color_999999))
        // Width 0 with weight 1 lets the title fill whatever space the value leaves, which pushes
        // the value to the right edge.
        addView(titleView, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(valueView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    fun setTitle(@StringRes title: Int) {
        titleView.setText(title)
    }

    fun setItemValue(value: String) {
        valueView.text = value
    }
}
