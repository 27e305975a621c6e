/*
 * Shows the delivery address form and pushes every edit straight to the host activity.
 * onViewCreated casts the activity to OnAddressChangeListener and hooks each of the three EditText
 * fields to one of its callbacks through report. Nothing is stored in the fragment, so the host
 * must keep the latest values itself.
 */
package com.jallevo.app.qqk.payment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.qqk.doctor.huawei.R

/**
 * 描述：收货地址表单（课程含教材时）；每次输入都把收货人、手机号、地址告诉宿主 Activity
 * （须实现 OnAddressChangeListener）
 */
class ModifyAddressFragment : Fragment() {

    /**
     * Each callback receives the whole field text after every change, not just the typed delta, so
     * the host can simply overwrite its copy.
     */
    interface OnAddressChangeListener {
        fun onAddressReceiverChanged(content: String)
        fun onAddressPhoneChanged(content: String)
        fun onAddressDetailChanged(content: String)
    }

    companion object {
        fun newInstance(): ModifyAddressFragment = ModifyAddressFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_modify_address, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is a plain cast, so a host activity that does not implement OnAddressChangeListener
        // throws ClassCastException as soon as the view is created.
        val host = activity as OnAddressChangeListener
        report(view.findViewById(R.id.tv_receiver)) { host.onAddressReceiverChanged(it) }
        report(view.findViewById(R.id.tv_cell)) { host.onAddressPhoneChanged(it) }
        report(view.findViewById(R.id.tv_address)) { host.onAddressDetailChanged(it) }
    }

    /**
     * Attaches one watcher per field that forwards the trimmed text through onChanged.
     */
    private fun report(input: EditText, onChanged: (String) -> Unit) {
        input.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Only afterTextChanged reports. Trimming turns "  Li  " into "Li", and a field
                // cleared by the user still reports an empty string.
                onChanged(s.toString().trim())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }
}
