/*
 * Drives the correction screen for question 5001 as the signed-in user and checks what the stub
 * server receives. The category list is filled from the server, and submit stays disabled until
 * the text has real content. Two category rows are ticked, the form is sent, and the server's
 * record is compared field by field.
 */
package com.jallevo.app.qqk.question

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.CheckBox
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.click
import com.jallevo.app.qqk.launch
import com.jallevo.app.qqk.layout
import com.jallevo.app.qqk.type
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CorrectionTest : ServerTest() {

    @Test
    fun aCorrectionWithItsCategoriesReachesTheServer() {
        signIn()
        val intent = Intent().putExtra(CorrectionActivity.ARG_QUESTION_ID, "5001")
        val correction = launch(CorrectionActivity::class.java, intent)
        val list = correction.findViewById<RecyclerView>(R.id.correction_list)
        // Waits for five category rows to arrive; the later getChildAt(1) and getChildAt(3) rely
        // on that count.
        awaitMain { list.adapter!!.itemCount == 5 }
        assertFalse(correction.findViewById<android.view.View>(R.id.correction_submit).isEnabled)
        // Text made only of spaces still counts as empty, so submit stays disabled.
        correction.type(R.id.correction_input, "   ")
        assertFalse(correction.findViewById<android.view.View>(R.id.correction_submit).isEnabled)

        // Lays out the list so its rows exist as children; before this, getChildAt returns null.
        correction.layout()
        (list.getChildAt(1) as CheckBox).isChecked = true
        (list.getChildAt(3) as CheckBox).isChecked = true
        // A ticked row reused for another category shows that category's own state.
        val ticked = list.getChildViewHolder(list.getChildAt(1))
        // Rebinding row 1's holder to position 0 checks that a box takes its state from the
        // adapter's record for that position, not from the recycled view.
        @Suppress("UNCHECKED_CAST") (list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>).bindViewHolder(ticked, 0)
        assertFalse((ticked.itemView as CheckBox).isChecked)
        correction.type(R.id.correction_input, "答案应为A")
        assertTrue(correction.findViewById<android.view.View>(R.id.correction_submit).isEnabled)
        correction.click(R.id.correction_submit)
        assertTrue(correction.isFinishing)
        awaitMain { server.state.corrections.isNotEmpty() }
        // single() also fails if the correction was sent more than once.
        val sent = server.state.corrections.single()
        // Ticking rows 1 and 3 is expected to send category_ids 2,4 in row order, along with the
        // signed-in user's id 1001.
        assertEquals(mapOf("question_id" to "5001", "content" to "答案应为A", "category_ids" to "2,4", "user_id" to "1001"), sent)
    }
}
