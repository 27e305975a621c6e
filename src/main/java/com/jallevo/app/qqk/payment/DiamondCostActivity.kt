/*
 * Converts a typed diamond amount into a cost, then returns it to the calling activity. A text
 * watcher re-parses the input on every edit and keeps `inputDiamondCount`, `transformPrice` and
 * the cost label in step. The confirm button checks the count against the user's balance and
 * requires a multiple of 10. If both pass, it returns the count and price as an
 * `Activity.RESULT_OK` result.
 */
package com.jallevo.app.qqk.payment

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_diamond_cost.*

class DiamondCostActivity : BaseActivity() {

    /**
     * 输入的钻石数量
     */
    private var inputDiamondCount = 0

    /**
     * 需要支付的费用
     */
    private var transformPrice = 0f

    // Extra keys the caller reads from the result `Intent`.
    companion object {
        const val ARG_INPUT_DIAMOND_COUNT = "ARG_INPUT_DIAMOND_COUNT"
        const val ARG_INPUT_DIAMOND_PRICE = "ARG_INPUT_DIAMOND_PRICE"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diamond_cost)

        toolbar_back.setOnClickListener { finish() }
        toolbar_title.setText(R.string.label_diamond_cost)

        var diamond_label = getString(R.string.label_your_diamond)

        // Only the label prefix gets the #333333 span. The balance number after it keeps the
        // view's default colour.
        val diamond_style = SpannableStringBuilder("$diamond_label${UserManager.getDiamondCount()}").apply {
            setSpan(ForegroundColorSpan(Color.parseColor("#333333")), 0, diamond_label.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        diamond_count.text = diamond_style

        diamond_count_input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty field counts as 0. `toInt()` throws for text that is not an integer or
                // is outside `Int` range.
                inputDiamondCount = if (s.toString() == "") 0 else s.toString().toInt()
                // 100 diamonds cost 1 unit. For example, 250 gives 2.5, shown as 2.50.
                transformPrice = inputDiamondCount / 100f
                // The label is reassigned here so the span below covers only the cost label. The
                // currency symbol and amount stay uncoloured.
                diamond_label = getString(R.string.label_current_cost)
                val currentDiamondCost = "${diamond_label}${getString(R.string.label_rmb_symbol)}${String.format("%.2f", transformPrice)}"

                val current_diamond_style = SpannableStringBuilder(currentDiamondCost).apply {
                    setSpan(ForegroundColorSpan(Color.parseColor("#999999")), 0, diamond_label.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
                diamond_cost.text = current_diamond_style
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        // Setting the text triggers `afterTextChanged`, so a prefilled count shows its cost
        // straight away. A missing extra leaves the field empty, which counts as 0.
        diamond_count_input.setText(intent.getStringExtra("diamondCount"))

        diamond_confirm.setOnClickListener {
            // Checked against the current stored balance at the moment of the tap, not the balance
            // shown when the screen opened.
            if (inputDiamondCount > UserManager.getDiamondCount().toInt()) {
                AppToastUtil.showToast("钻石数量不足", this)
                return@setOnClickListener
            }
            // Amounts must be multiples of 10. For example, 25 is rejected and 30 passes. A count
            // of 0 passes both checks.
            if (inputDiamondCount % 10 != 0) {
                AppToastUtil.showToast(getString(R.string.label_diamond_count_input_tip), this)
                return@setOnClickListener
            }
            // The price returned is the same value shown in the cost label, already computed by
            // the watcher.
            val intent = Intent()
            intent.putExtra(ARG_INPUT_DIAMOND_COUNT, inputDiamondCount)
            intent.putExtra(ARG_INPUT_DIAMOND_PRICE, transformPrice)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }


    }
}
