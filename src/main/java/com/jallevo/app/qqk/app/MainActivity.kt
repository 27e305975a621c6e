package com.jallevo.app.qqk.app

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.support.v4.view.PagerAdapter
import android.view.View
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.base.DialogActivity
import com.jallevo.app.qqk.course.CourseCenterFragment
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.message.MessageCenterActivity
import com.jallevo.app.qqk.payment.MakeDiamondActivity
import com.jallevo.app.qqk.payment.OrderListActivity
import com.jallevo.app.qqk.question.QuestionCenterFragment
import com.jallevo.app.qqk.user.LessonListReceiver
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.user.UserProfileActivity
import com.jallevo.app.qqk.welfare.WelfareFragment
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_main.*
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 描述：主界面，承载各个主页面：课程、题库（考试目标的每个科目一页，科目变了就重建）、福利，
 * 以及“我的”（资料、消息、订单、钻石、设置）；服务端有首页弹窗广告时打开 DialogActivity
 */
class MainActivity : BaseActivity() {
    private var lessons = UserManager.lessons

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        EventBusUtil.register(this)
        supportFragmentManager.beginTransaction()
            .add(R.id.main_course, CourseCenterFragment())
            .add(R.id.main_welfare, WelfareFragment())
            .commitNow()
        main_lesson_pager.adapter = LessonAdapter(supportFragmentManager)
        main_lesson_tab.setupWithViewPager(main_lesson_pager)
        val tabs = listOf(main_tab_course, main_tab_question, main_tab_welfare, main_tab_mine)
        val pages = listOf(main_course, main_question, main_welfare, main_mine)
        tabs.forEachIndexed { index, tab ->
            tab.setOnClickListener {
                tabs.forEach { it.isSelected = it == tab }
                pages.forEachIndexed { i, page -> page.visibility = if (i == index) View.VISIBLE else View.GONE }
            }
        }
        main_tab_course.performClick()
        main_mine_profile.setOnClickListener { startActivity(Intent(this, UserProfileActivity::class.java)) }
        main_mine_message.setOnClickListener { startActivity(Intent(this, MessageCenterActivity::class.java)) }
        main_mine_order.setOnClickListener { startActivity(Intent(this, OrderListActivity::class.java)) }
        main_mine_diamond.setOnClickListener { startActivity(Intent(this, MakeDiamondActivity::class.java)) }
        main_mine_setting.setOnClickListener { startActivityForResult(Intent(this, SettingActivity::class.java), OPEN_SETTING) }
        ExerciseRepository.ExamRepository.refreshExamData(LessonListReceiver)
        ExerciseRepository.AdsApi.getAds(POP_UP_AD, "1", "1", UserManager.getExamTypeId()) {
            if (it.isNotEmpty()) startActivity(Intent(this, DialogActivity::class.java).putExtra(DialogActivity.BANNER, it[0]))
        }
    }

    override fun onResume() {
        super.onResume()
        main_mine_name.text = UserManager.getNickName()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 设置页退出登录后回到开屏页，主界面随之关闭
        if (requestCode == OPEN_SETTING && resultCode == RESULT_OK) finish()
    }

    /** 考试目标的科目变了（11）：题库按新的科目重建 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(event: MessageEvent<*>) {
        if (event.code == LESSONS_CHANGED) {
            lessons = UserManager.lessons
            main_lesson_pager.adapter?.notifyDataSetChanged()
        }
    }

    override fun onDestroy() {
        EventBusUtil.unregister(this)
        super.onDestroy()
    }

    private inner class LessonAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment = QuestionCenterFragment.newInstance(position)

        override fun getCount(): Int = lessons.size

        override fun getPageTitle(position: Int): CharSequence = lessons[position].title

        override fun getItemPosition(obj: Any): Int = PagerAdapter.POSITION_NONE
    }

    companion object {
        private const val OPEN_SETTING = 1
        private const val LESSONS_CHANGED = 11
        private const val POP_UP_AD = "6"
    }
}
