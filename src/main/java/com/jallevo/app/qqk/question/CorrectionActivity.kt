/*
 * Shows a screen where the user ticks correction categories in a three-column grid of checkable
 * items and types correction text, then submits both along with the question id taken from the
 * launching intent. Categories arrive through loadCorrectionCategories and are handed to the
 * adapter. Each checkbox writes its state back into the matching CorrectionCategory, and
 * getCheckedCategory later reads those fields when submit is pressed. A text watcher keeps
 * inputCorrection in sync with the input field and enables submit only while that text is
 * non-blank.
 */
package com.jallevo.app.qqk.question

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.ViewGroup
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.CorrectionCategory
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_correction.*
import kotlinx.android.synthetic.main.item_correction.view.*

class CorrectionActivity : BaseActivity() {

    companion object{
        /**
         * Intent extra key for the question id; if the extra is absent, submit sends an empty id.
         */
        const val ARG_QUESTION_ID = "ARG_QUESTION_ID"
    }

    private var adapter:CorrectionAdapter ?= null

    private inner class CorrectionAdapter: RecyclerView.Adapter<ViewHolder>(){

        private val correctionList:ArrayList<CorrectionCategory> = arrayListOf()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CorrectionActivity.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return ViewHolder(inflater, parent)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.itemView.item_title.text = correctionList[position].title
            // The listener is attached before isChecked is set on the next line, so a recycled
            // view fires this position's listener with the value it already holds, instead of a
            // stale listener from a previous binding overwriting another item's state.
            holder.itemView.item_title.setOnCheckedChangeListener { _, checked ->
                correctionList[position].checked = checked
            }
            holder.itemView.item_title.isChecked = correctionList[position].checked == true
        }

        override fun getItemCount(): Int {
            return correctionList.size
        }

        /**
         * Copies the given items into the adapter's own list, so later changes to the caller's
         * list are not shown until this is called again.
         */
        fun setDataList(list:ArrayList<CorrectionCategory>){
            correctionList.clear()
            correctionList.addAll(list)
            notifyDataSetChanged()
        }

        /**
         * Joins the ids of checked items with commas; a null checked value counts as unchecked.
         * For example, ids 3 and 7 checked build "3,7," and return "3,7", while no checked items
         * return "".
         */
        fun getCheckedCategory():String{
            var result = ""
            correctionList.forEach {
                if (it.checked != null && it.checked!!){
                    result = "$result${it.id},"
                }
            }
            // Drops only the trailing comma; an empty result is returned as is.
            return if (result.isNotBlank()) result.dropLast(1) else result
        }
    }

    private inner class ViewHolder(inflater: LayoutInflater, parent: ViewGroup):
            RecyclerView.ViewHolder(inflater.inflate(R.layout.item_correction, parent, false))

    // Latest input text, which is what submit sends.
    private var inputCorrection:String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_correction)

        toolbar_back.setOnClickListener {
            finish()
        }

        toolbar_title.setText(R.string.label_correction)

        correction_list.layoutManager = GridLayoutManager(this, 3)
        adapter = CorrectionAdapter()
        correction_list.adapter = adapter

        correction_input.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Past 300 characters, setText re-enters this method with the truncated text, so a
            // 350-character paste ends with inputCorrection holding the first 300.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                inputCorrection = s.toString()
                if (inputCorrection.length > 300){
                    correction_input.setText(
                    inputCorrection.substring(0, 300)
                    )
                }
                correction_submit.isEnabled = inputCorrection.isNotBlank()
            }
        })

        correction_submit.setOnClickListener {
            val questionId = intent.getStringExtra(ARG_QUESTION_ID) ?: ""
            val category = adapter?.getCheckedCategory() ?: ""
            // The completion callback is empty and finish runs straight after, so the screen
            // closes without waiting for the submission result.
            ExerciseRepository.ExamPaperRepository.submitCorrection(
                    inputCorrection,
                    category,
                    questionId) {
            }
            finish()
        }
        // Submit starts disabled until the watcher sees non-blank text.
        correction_submit.isEnabled = false

        // The adapter is already attached above, so the loaded list appears in the grid as soon as
        // this callback runs.
        ExerciseRepository.ExamPaperRepository.loadCorrectionCategories {
            adapter?.setDataList(it)
        }
    }
}
