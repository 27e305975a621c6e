/*
 * Lists the user's practice history. When loadHistoryRecords delivers the records, each one
 * becomes a two-line text row: the title, then the formatted time and the right/total count.
 * Tapping row n opens HistoryRecordActivity with records[n].id.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.ExamPaperRepository
import com.jallevo.app.qqk.question.exercise.HistoryRecordActivity
import com.qqk.doctor.huawei.R

/**
 * 练习记录：用户的每次练习，点一条查看那次的试题与作答
 */
class ExerciseHistoryRecordListActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_record_list)
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = "练习记录"
        val listView = findViewById<ListView>(R.id.history_list)
        // The empty view is shown until an adapter with rows is set, which covers the time before
        // the records arrive and an empty result.
        listView.emptyView = findViewById(R.id.history_empty)
        // The adapter and the click listener are both set inside the callback. The time field is a
        // string, and toIntOrNull passes null to formatTime when it is not a whole number.
        ExamPaperRepository.loadHistoryRecords { records ->
            listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, records.map {
                "${it.title}\n${AppToastUtil.formatTime(it.time.toIntOrNull())}　答对 ${it.rightCount}/${it.totalCount}"
            })
            // position can index records directly because the adapter was built from records.map
            // in the same order.
            listView.setOnItemClickListener { _, _, position, _ ->
                startActivity(Intent(this, HistoryRecordActivity::class.java)
                        .putExtra(HistoryRecordActivity.ARG_HISTORY_ID, records[position].id))
            }
        }
    }
}
