/*
 * Lets the user enter a diamond count, shows its price live as the count divided by 100, and on
 * confirm passes the count and price to a callback inside an Intent. Each text change runs
 * updateDiamondPrice, which keeps diamondCount and transformPrice current for the confirm button
 * to check. Confirming requires the count to be within the user's balance and a multiple of 10.
 * Otherwise a toast explains the problem and the dialog stays open.
 */
package com.jallevo.app.qqk.live

import android.content.Intent
import android.graphics.Color
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import com.jallevo.app.qqk.app.AppToastUtil as Toaster
import com.jallevo.app.qqk.user.UserManager as UserSession
import com.jallevo.app.qqk.view.BaseFragmentDialog
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.dialog_diamond_cost.*
import kotlinx.android.synthetic.main.dialog_diamond_cost.view.*

class DiamondCostDialog : BaseFragmentDialog() {

  private var listener: ((Intent) -> Unit)? = null

  private var diamondCount = 0
  private var transformPrice = 0.0F
  // Set only through newInstance and prefilled into the input at the end of initView.
  private var inputDiamondCount = ""

  companion object {
    const val TAG = "DiamondCostDialog"
    const val ARG_INPUT_DIAMOND_COUNT = "ARG_INPUT_DIAMOND_COUNT"
    const val ARG_INPUT_DIAMOND_PRICE = "ARG_INPUT_DIAMOND_PRICE"

    fun newInstance(diamondCount: String): DiamondCostDialog {
      val diamondCostDialog = DiamondCostDialog()
      diamondCostDialog.inputDiamondCount = diamondCount
      return diamondCostDialog
    }
  }

  fun setListener(listener: (intent: Intent) -> Unit) {
    this.listener = listener
  }

  override fun initView(layout: View) {
    layout.iv_close.setOnClickListener { dismiss() }
    val label = getString(R.string.label_your_diamond)
    // The label followed by the user's current balance; only the label part is recolored below.
    var ss = SpannableStringBuilder("$label${UserSession.getDiamondCount()}")

    //设置颜色
    ss.setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, label.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    diamond_count.text = ss

    diamond_count_input.addTextChangedListener(object : TextWatcher {
      override fun afterTextChanged(s: Editable) {
        updateDiamondPrice(s.toString())
      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }
    })

    diamond_confirm.setOnClickListener {
      // The balance is checked first, so 25 with a balance of 20 shows the shortage toast rather
      // than the multiple-of-10 tip.
      if (diamondCount > UserSession.getDiamondCount().toInt()) {
        Toaster.showToast("钻石数量不足", activity!!)
      } else if (diamondCount % 10 != 0) {
        Toaster.showToast(getString(R.string.label_diamond_count_input_tip), activity!!)
      } else {
        val intent = Intent()
        // Receivers read the count as an Int and the price as a Float under these two keys.
        intent.putExtra(ARG_INPUT_DIAMOND_COUNT, diamondCount)
        intent.putExtra(ARG_INPUT_DIAMOND_PRICE, transformPrice)
        listener?.invoke(intent)
        dismiss()
      }
    }

    // Comes after the watcher is attached, so setting the text runs updateDiamondPrice and fills
    // in the initial cost.
    diamond_count_input.setText(inputDiamondCount)
  }

  private fun updateDiamondPrice(s: String) {
    // An empty field counts as zero, giving a cost of 0.00.
    diamondCount = if (s == "") 0 else Integer.parseInt(s)
    // For example, 250 diamonds gives 2.5, shown as 2.50 after the two-decimal format.
    transformPrice = diamondCount / 100.0F
    val label = getString(R.string.label_current_cost)
    val rmb = getString(R.string.label_rmb_symbol)
    val ss = SpannableStringBuilder("$label${rmb}" + String.format("%.2f", transformPrice))

    //设置颜色
    ss.setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, label.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
    diamond_cost.text = ss
  }

  override fun getDialogLayoutID(): Int {
    return R.layout.dialog_diamond_cost
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }
}
