package com.jallevo.app.qqk.view

import android.view.View
import android.widget.PopupWindow

/**
 * 筛选下拉用的 PopupWindow
 */
class CustomPopuWindow(contentView: View, width: Int, height: Int) : PopupWindow(contentView, width, height)
