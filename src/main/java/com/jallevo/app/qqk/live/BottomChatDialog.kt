/*
 * Shows a full-width chat input pinned to the bottom of the screen, opens the soft keyboard
 * shortly after resuming, and hands typed text to a callback the caller supplies. The window is
 * styled in onCreate and positioned in onCreateView. onViewCreated then wires the keyboard's send
 * action and the send button to the same submit steps: pass non-empty text to the listener, clear
 * the field, hide the keyboard and dismiss. The listener is optional; if none is set, the text is
 * still cleared and the dialog still closes.
 */
package com.jallevo.app.qqk.live

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.DialogFragment
import android.text.TextUtils
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.dialog_bottom_chat.view.*

/**
 * BottomChatDialog
 * 最底部聊天输入框
 */
class BottomChatDialog : DialogFragment() {

  private lateinit var layout: View

  // Receives each submitted message; while it is null, submissions are dropped, but the field is
  // still cleared and the dialog closed.
  private var listener: ((String) -> Unit)? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setStyle(DialogFragment.STYLE_NORMAL, R.style.BottomDialogStyle)
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // Runs before inflation, when the fragment's dialog window already exists, so the position and
    // size are set before the content appears.
    configureWindow()
    return inflater.inflate(R.layout.dialog_bottom_chat, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    bindViews(view)
  }

  private fun bindViews(view: View) {
    layout = view
    view.et_chat.setOnEditorActionListener(object : TextView.OnEditorActionListener {
      override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Only the send action submits, but the method returns true for every action, so all of
        // them are consumed.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
          // Empty text does nothing and leaves the dialog open with the keyboard as it was.
          if (!TextUtils.isEmpty(view.et_chat.text.toString())) {
            listener?.invoke(view.et_chat.text.toString())
            // The listener receives the text before the field is cleared.
            view.et_chat.text.clear()
            val imm: InputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (imm.isActive) {
              imm.hideSoftInputFromWindow(view.et_chat.windowToken, 0)
            }
            dismiss()
          }
        }
        return true
      }
    })
    view.tv_send.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        if (!TextUtils.isEmpty(view.et_chat.text.toString())) {
          listener?.invoke(view.et_chat.text.toString())
          view.et_chat.text.clear()
          val imm: InputMethodManager = activity!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
          if (imm.isActive) {
            imm.hideSoftInputFromWindow(view.et_chat.windowToken, 0)
          }
          dismiss()
        }
      }
    })
  }

  override fun onResume() {
    super.onResume()
    val handler = Handler()
    // Waits 100 ms so the dialog and its input are on screen before the keyboard is toggled, which
    // opens it when it is hidden.
    handler.postDelayed(object : Runnable {
      override fun run() {
        // The dialog may have been closed within the delay.
        val imm: InputMethodManager = (activity ?: return).getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
      }
    }, 100)
  }

  // Returns this so the call can be chained after newInstance().
  fun setListener(listener: ((String) -> Unit)?): BottomChatDialog {
    this.listener = listener
    return this
  }

  /**
   * Set custom properties of window which displays the content of dialog.
   */
  private fun configureWindow() {
    val window = dialog.window
    val params = window?.attributes
    // Bottom-aligned, as wide as the screen and only as tall as its content.
    params?.gravity = Gravity.BOTTOM
    params?.width = ViewGroup.LayoutParams.MATCH_PARENT
    params?.height = ViewGroup.LayoutParams.WRAP_CONTENT
    window?.attributes = params
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  companion object {
    const val TAG = "BottomChatDialog"

    fun newInstance(): BottomChatDialog {
      return BottomChatDialog()
    }
  }

}
