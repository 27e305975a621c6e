/*
 * Shows the user's diamond count above a list of diamond tasks, and lets the user open a purchase
 * screen. The task list is loaded on every resume and again after a purchase screen returns
 * success. The header count is rewritten from UserManager in two places: after a fresh profile
 * fetch on resume, and whenever the adapter fires the lambda passed to it.
 */
package com.jallevo.app.qqk.payment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

class MakeDiamondActivity : BaseActivity() {

    /**
     * The lambda rereads the stored count, so it reflects whatever UserManager last saved.
     */
    private val diamondTaskAdapter = DiamondTaskAdapter(this) {
        findViewById<TextView>(R.id.diamond_count).text = UserManager.getDiamondCount()
    }

    companion object {
        /**
         * Request code for the purchase screen, checked in onActivityResult.
         */
        private const val OPEN_BUY = 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_make_diamond)

        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener {
            finish() }
        findViewById<TextView>(R.id.toolbar_title).setText(R.string.label_make_diamond)

        findViewById<Button>(R.id.diamond_buy).setOnClickListener {
            startActivityForResult(Intent(this,
                    BuyDiamondActivity::class.java), OPEN_BUY)
        }

        findViewById<RecyclerView>(R.id.diamond_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.diamond_list).adapter = diamondTaskAdapter
    }

    private fun loadList() {
        // Each successful fetch replaces the adapter's whole list.
        ExerciseRepository.Client.fetchDiamondsTask(UserManager.getUserId()) {
            diamondTaskAdapter.setDataList(it)
        }
    }

    override fun onStart() {
        super.onStart()

        // This fetch's result is discarded; the visible list comes from loadList in onResume.
        ExerciseRepository.Client.fetchDiamondsTask(
                UserManager.getUserId()) { /* ignore it */ }
    }

    override fun onResume() {
        super.onResume()
        loadList()

        ExerciseRepository.ProfileRemote.refreshUserInfo {
            // Saving first means getDiamondCount on the next line reads the new profile's count.
            UserManager.saveUserInfo(it)
            findViewById<TextView>(R.id.diamond_count).text = UserManager.getDiamondCount()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled or failed purchase leaves the list unchanged.
        if (requestCode == OPEN_BUY && resultCode == RESULT_OK) {
            loadList()
        }
    }

}
