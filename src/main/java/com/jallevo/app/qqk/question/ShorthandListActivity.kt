/*
 * Shows the notes of one level. The level id comes from ARG_LEVEL_ID, or an empty string when the
 * extra is missing. When loadShorthandList returns, each note is inflated as a title/content row
 * and appended to a LinearLayout.
 */
package com.jallevo.app.qqk.question

import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R

/**
 * 速记：一关的要点（extra ARG_LEVEL_ID）
 */
class ShorthandListActivity : BaseActivity() {

    companion object {
        const val ARG_LEVEL_ID = "ARG_LEVEL_ID"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shorthand_list)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = "速记"

        // Rows are only appended here, never removed, so each time the callback runs its notes are
        // added after any already shown.
        ExerciseRepository.loadShorthandList(intent.getStringExtra(ARG_LEVEL_ID).orEmpty()) {
            val listView = findViewById<LinearLayout>(R.id.shorthand_list)
            it.forEach { note ->
                val item = layoutInflater.inflate(R.layout.item_shorthand, listView, false)
                item.findViewById<TextView>(R.id.shorthand_title).text = note.title
                item.findViewById<TextView>(R.id.shorthand_content).text = note.content
                listView.addView(item)
            }
        }
    }
}
