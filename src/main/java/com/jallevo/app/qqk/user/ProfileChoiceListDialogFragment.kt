/*
 * A bottom-sheet dialog that shows one list of choices: education, gender, or job/school. Which
 * list it shows depends on an integer that the companion factories store in its arguments.
 * onViewCreated reads that integer, fills dataList from UserManager, and attaches an adapter that
 * binds rows from dataList. Tapping a row hands its ChoiceItem to the callback given to
 * setListener and then dismisses the dialog. The cancel view only dismisses.
 */
package com.jallevo.app.qqk.user

import android.os.Bundle
import android.support.design.widget.BottomSheetDialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jallevo.app.qqk.exam.ChoiceItem
import com.qqk.doctor.huawei.R

class ProfileChoiceListDialogFragment : BottomSheetDialogFragment() {

    /**
     * Held only in this field, not in the arguments. While it is null, row taps do nothing and the
     * dialog stays open.
     */
    private var mListener: ((ChoiceItem) -> Unit)? = null

    /**
     * 1 is education, 2 is gender and 3 is job/school. Any other value yields an empty list.
     */
    private var listType = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_profilechoice_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val list = view.findViewById<RecyclerView>(R.id.list)
        list.layoutManager = LinearLayoutManager(context)
        // The adapter reads dataList each time it binds or counts rows, so filling the list
        // further down in this method still populates the first layout.
        list.adapter = ProfileChoiceAdapter()
        val args = arguments
        // Bundle.getInt returns 0 for a missing key. With no arguments or no key, the type is 0
        // and the list is empty.
        listType = args?.getInt(ARG_LIST_TYPE) ?: 0
        // The list is cleared first so that a recreated view does not append a second copy of the
        // choices.
        dataList.clear()
        dataList.addAll(getList())
        view.findViewById<TextView>(R.id.cancel_action).setOnClickListener { dismiss() }
    }

    fun setListener(listener: (ChoiceItem) -> Unit) {
        mListener = listener
    }

    // listType values are the ones stored by the companion's factory methods
    private fun getList(): List<ChoiceItem> {
        return when (listType) {
            1 -> UserManager.getEducationList()
            2 -> UserManager.getGenderList()
            3 -> UserManager.getJobOrSchoolList()
            else -> emptyList()
        }
    }

    private inner class ViewHolder constructor(inflater: LayoutInflater, parent: ViewGroup)
        : RecyclerView.ViewHolder(inflater.inflate(R.layout.fragment_profilechoice_list_dialog_item, parent, false)) {

        internal val text: TextView = itemView.findViewById(R.id.text)

        init {
            text.setOnClickListener {
                if (mListener != null) {
                    // layoutPosition indexes dataList, the same list onBindViewHolder reads, so
                    // the callback gets the item shown in the tapped row.
                    mListener?.invoke(dataList[layoutPosition])
                    dismiss()
                }
            }
        }
    }

    private inner class ProfileChoiceAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.text.text = dataList[position].name
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

    }

    /**
     * The adapter and each ViewHolder share this list, so its order is the row order.
     */
    private val dataList: MutableList<ChoiceItem> = ArrayList()

    companion object {

        const val TAG_GENDER = "TAG_GENDER"
        const val TAG_JOB_OR_SCHOOL = "TAG_JOB_OR_SCHOOL"
        const val TAG_EDUCATION = "TAG_EDUCATION"

        private const val ARG_LIST_TYPE = "ARG_LIST_TYPE"

        // The three factories differ only in the stored type. For example, newGenderDialog stores
        // 2, so getList returns UserManager.getGenderList().
        fun newEducationDialog(): ProfileChoiceListDialogFragment {
            val fragment = ProfileChoiceListDialogFragment()
            val args = Bundle()
            args.putInt(ARG_LIST_TYPE, 1)
            fragment.arguments = args
            return fragment
        }

        fun newGenderDialog(): ProfileChoiceListDialogFragment {
            val fragment = ProfileChoiceListDialogFragment()
            val args = Bundle()
            args.putInt(ARG_LIST_TYPE, 2)
            fragment.arguments = args
            return fragment
        }

        fun newJobDialog(): ProfileChoiceListDialogFragment {
            val fragment = ProfileChoiceListDialogFragment()
            val args = Bundle()
            args.putInt(ARG_LIST_TYPE, 3)
            fragment.arguments = args
            return fragment
        }
    }
}
