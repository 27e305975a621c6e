/*
 * Builds a purchase dialog for a live course from an inflated layout. Every constructor inflates
 * the layout and sets it as content right away. That lets the chainable setters, which return
 * this, fill in the icon, title, prices and buy action before show is called. Pressing buy runs
 * the stored action and then dismisses the dialog.
 */
package com.jallevo.app.qqk.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.RelativeSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.jallevo.app.qqk.R.id as ViewIds
import com.qqk.doctor.huawei.R

class LiveCourseDialog : Dialog {

    /**
     * Set only through setBuyClick. If buy is tapped before that call, reading this uninitialized
     * property throws.
     */
    private lateinit var listener: () -> Unit
    private lateinit var layout: View

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?) : super(context, cancelable, cancelListener) {
        initView()
    }

    private fun initView() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_live_course, null)
        layout.findViewById<ImageView>(ViewIds.iv_close).setOnClickListener {
            dismiss()
        }
        layout.findViewById<Button>(ViewIds.btn_buy).setOnClickListener {
            // The action runs before the dialog closes.
            listener()
            dismiss()
        }
        // Setting content inside every constructor is what lets the setters find their views
        // through layout immediately.
        setContentView(layout)
    }

    fun setDialogIcon(url: String): LiveCourseDialog {
        // Glide loads asynchronously, so the image appears in the icon view later.
        Glide.with(context).load(url).into(layout.findViewById<ImageView>(ViewIds.iv_dialog))
        return this
    }

    fun setDialogTitle(title: String): LiveCourseDialog {
        layout.findViewById<TextView>(ViewIds.tv_title).text = title
        return this
    }

    fun setDialogPrice(price: String): LiveCourseDialog {
        // The price is not reformatted here. The sign is prepended and shrunk to 60%.
        val spannableString = SpannableStringBuilder("¥" + price)
        spannableString.setSpan(RelativeSizeSpan(0.6f), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        layout.findViewById<TextView>(ViewIds.tv_price).text = spannableString
        return this
    }

    fun setOldPrice(price: String): LiveCourseDialog {
        // The old price is shown as plain text, with no currency sign or span.
        layout.findViewById<TextView>(ViewIds.tv_old_price).text = price
        return this
    }

    fun setBuyClick(listener: () -> Unit): LiveCourseDialog {
        this.listener = listener
        return this
    }

}
