package com.jallevo.app.qqk.message

import android.os.Bundle
import android.support.v4.app.Fragment
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_message_center.*

class MessageCenterActivity : BaseActivity() {

    // Titles and fragments are matched by index: 0 is recommend, 1 is notifications.
    private val titles = arrayOf("推荐", "通知")
    private val fragments = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)
        initView()
    }

    private fun initView() {
        iv_left_back.setOnClickListener { finish() }

        fragments.add(RecommendFragment())
        fragments.add(NotificationFragment())
        tab_layout.setViewPager(vp_notifaction, titles, this, fragments)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every onStart, so returning to the screen refreshes the dots.
        ExerciseRepository.Client.getMessageUnread(UserManager.getUserId()){
            if (it.recommendUnread == "0"){
                tab_layout.hideMsg(0)
            }else {
                tab_layout.showDot(0)
            }

            // Tab 1 covers comment, notice and system messages; its dot is hidden only when all
            // three counts are the string "0".
            if (it.commentUnread == "0" && it.noticeUnread == "0" && it.systemUnread == "0"){
                tab_layout.hideMsg(1)
            }else {
                tab_layout.showDot(1)
            }
        }
    }
}
