/*
 * Hosts three course tabs, each a CourseTabFragment, under a fixed title bar. The TYPE extra is
 * read in onCreate, copied into every fragment's arguments and used as the starting tab. Tab
 * titles, icons and fragments line up by index, and selecting a tab calls setType on that tab's
 * fragment with its index.
 */
package com.jallevo.app.qqk.course

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_all_course.*

/**
 * @desc 全部课程(优惠套餐 精品单班 双师带读)
 */
class AllCourseActivity : BaseActivity() {

    // Launch type from the intent, defaulting to 0. It also serves as the initial tab index, so 1
    // (as DialogActivity sends) opens the second tab.
    private var type: Int = 0

    private val titles = arrayOf("优惠套餐", "精品单班", "双师带读")
    // Entries line up with titles by index; each tab shows its "true" icon when selected.
    private val iconSelect = intArrayOf(
            R.mipmap.course_discounts_true,
            R.mipmap.course_high_quality_true,
            R.mipmap.course_teacher_reading_true)
    // Unselected icons, in the same order as titles.
    private val iconUnSelect = intArrayOf(
            R.mipmap.course_discounts_false,
            R.mipmap.course_high_quality_false,
            R.mipmap.course_teacher_reading_false)

    private val fragments = ArrayList<Fragment>()
    private val mTabEntity = ArrayList<CustomTabEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_course)

        type = intent.getIntExtra(TYPE, 0)

        initView()
    }

    private fun initView() {

        toolbar_back.setOnClickListener {
            finish()
        }

        toolbar_title.text = "全部课程"

        // One Bundle is shared by all three fragments, so each starts with the launch type rather
        // than its own tab index. For example, when launched with 2, all three fragments get type
        // 2 until a tab is selected.
        val bundle = Bundle()
        bundle.putInt("type", type)

        val fragment1 = CourseTabFragment()
        fragment1.arguments = bundle
        val fragment2 = CourseTabFragment()
        fragment2.arguments = bundle
        val fragment3 = CourseTabFragment()
        fragment3.arguments = bundle

        fragments.add(fragment1)
        fragments.add(fragment2)
        fragments.add(fragment3)

        for (i in titles.indices) {
            mTabEntity.add(CourseTabEntity(titles[i], iconSelect[i], iconUnSelect[i]))
        }

        // Passing the frameLayout container and the fragment list lets the layout show the
        // fragment that matches the current tab.
        tabLayout.setTabData(mTabEntity, this, R.id.frameLayout, fragments)
        tabLayout.currentTab = type
        tabLayout.setOnTabSelectListener(object : OnTabSelectListener {

            override fun onTabSelect(position: Int) {
                when (position) {
                    0 -> fragment1.setType(position)
                    1 -> fragment2.setType(position)
                    2 -> fragment3.setType(position)
                }
            }

            override fun onTabReselect(position: Int) {

            }
        })

    }


    companion object {

        const val TYPE = "type"

        fun startToActivity(activity: Activity, type: Int = 0) {
            val intent = Intent(activity, AllCourseActivity::class.java)
            intent.putExtra(TYPE, type)
            activity.startActivity(intent)
        }
        
        /**
         * Does the same as the Activity overload; a call made with an Activity resolves to the
         * more specific overload above.
         */
        fun startToActivity(activity: Context, type: Int = 0) {
            val intent = Intent(activity, AllCourseActivity::class.java)
            intent.putExtra(TYPE, type)
            activity.startActivity(intent)
        }
    }


}
