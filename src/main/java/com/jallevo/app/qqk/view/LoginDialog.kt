/*
 * Shows a two-choice login dialog and passes the tapped choice to a caller-supplied callback as an
 * integer. Each constructor inflates the layout and wires both buttons, so `setOnClickListener`
 * only has to store the callback before the dialog is tapped.
 */
package com.jallevo.app.qqk.view

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.jallevo.app.qqk.R as ViewIds
import com.qqk.doctor.huawei.R

class LoginDialog : Dialog {

    private lateinit var layout: View

    /**
     * Must be set through setOnClickListener before either button is tapped, otherwise reading
     * this lateinit property throws.
     */
    private lateinit var listener: (Int) -> Unit

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, themeResId: Int) : super(context, themeResId) {
        initView()
    }

    constructor(context: Context, cancelable: Boolean, cancelListener: DialogInterface.OnCancelListener?)
            : super(context, cancelable, cancelListener) {
        initView()
    }

    private fun initView() {
        layout = LayoutInflater.from(context).inflate(R.layout.dialog_login_layout, null)
        layout.findViewById<TextView>(ViewIds.id.login_hw).setOnClickListener {
            // login_hw reports 0 and login_qqk reports 1; the callback runs before the dialog is
            // dismissed.
            listener(0)
            dismiss()
        }
        layout.findViewById<TextView>(ViewIds.id.login_qqk).setOnClickListener {
            listener(1)
            dismiss()
        }
        setContentView(layout)
    }

    /**
     * Returns this dialog so the call can be chained, for example straight into show().
     */
    fun setOnClickListener(listener: (Int) -> Unit): LoginDialog {
        this.listener = listener
        return this
    }

}
