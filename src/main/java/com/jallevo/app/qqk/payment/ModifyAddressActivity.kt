/*
 * Edits the delivery address of one order, identified by the order code the caller passes in the
 * intent. The toolbar's right-hand action validates the receiver name, phone and address. It then
 * sends them, trimmed, to the repository. A successful save returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.jallevo.app.qqk.payment

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

class ModifyAddressActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key under which the caller supplies the order code.
         */
        const val ORDERCODE = "orderCode"
    }

    /**
     * Set once in onCreate and sent unchanged with the saved address.
     */
    private var orderCode = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_modify_address)

        orderCode = intent.getStringExtra(ORDERCODE)
        initView()
    }

    private fun initView() {
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_modify_address)

        // Reveals the right-hand toolbar text and labels it as the save action.
        findViewById<TextView>(R.id.tv_right).apply {
            this.visibility = View.VISIBLE
            text = "保存"
        }

        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            saveInfo()
        }
    }

    /**
     * The checks run in order, and the first failure shows its toast and returns. For example, a
     * blank name with a malformed phone shows only the name prompt.
     */
    private fun saveInfo() {
        val consignee = findViewById<EditText>(R.id.tv_receiver).text.toString()
        if (consignee.trim().isEmpty()) {
            AppToastUtil.showToast("请填写收货人姓名", this)
            return
        }

        val phone = findViewById<EditText>(R.id.tv_cell).text.toString()
        if (phone.trim().isEmpty()) {
            AppToastUtil.showToast("请填写手机号", this)
            return
        }

        // The format check runs only after the emptiness check, and on the trimmed text.
        if (!AppToastUtil.isPhoneNumber(findViewById<EditText>(R.id.tv_cell).text.toString().trim())) {
            AppToastUtil.showToast("请填写正确手机号", this)
            return
        }

        val address = findViewById<EditText>(R.id.tv_address).text.toString()
        if (address.trim().isEmpty()) {
            AppToastUtil.showToast("请填写地址", this)
            return
        }

        // Fields are re-read and trimmed, so a receiver typed as "  Li " is sent as "Li".
        ExerciseRepository.Client.saveAddress(orderCode, UserManager.getUserId(),
                findViewById<EditText>(R.id.tv_receiver).text.toString().trim(),
                findViewById<EditText>(R.id.tv_cell).text.toString().trim(),
                findViewById<EditText>(R.id.tv_address).text.toString().trim(), "") {
            // Runs only in the repository's callback, so the screen stays open until the save call
            // answers.
            setResult(RESULT_OK)
            finish()
        }
    }
}
