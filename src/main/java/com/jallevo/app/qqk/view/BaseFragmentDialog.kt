/*
 * Dialog base class: onCreateView inflates the subclass's layout without attaching it to the
 * container, and onViewCreated then passes that view to initView, so subclasses bind widgets only
 * after inflation.
 */
package com.jallevo.app.qqk.view

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * 描述：对话框基类：子类给出布局，并在 initView 中绑定
 */
abstract class BaseFragmentDialog : DialogFragment() {

    abstract fun getDialogLayoutID(): Int

    abstract fun initView(layout: View)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getDialogLayoutID(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
    }
}
