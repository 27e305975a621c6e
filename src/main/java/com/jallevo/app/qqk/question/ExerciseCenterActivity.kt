/*
 * Hosts two ExerciseCenterFragment pages, one of TYPE_ERROR_BOOK and one of TYPE_COLLECT, in a
 * ViewPager linked to a tab layout. fragmentList and titleList are parallel, so index i of each
 * describes the same page. Adding a page therefore needs an entry in both lists.
 */
package com.jallevo.app.qqk.question

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentStatePagerAdapter
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_exercise_center.*

class ExerciseCenterActivity: BaseActivity() {

    val fragmentList:ArrayList<Fragment> = arrayListOf()
    val titleList:ArrayList<String> = arrayListOf("错题本", "收藏本")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_center)

        toolbar_back.setOnClickListener {
            finish()
        }

        toolbar_title.setText("做题中心")
        fragmentList.add(ExerciseCenterFragment.newInstance(ExerciseCenterFragment.TYPE_ERROR_BOOK))
        fragmentList.add(ExerciseCenterFragment.newInstance(ExerciseCenterFragment.TYPE_COLLECT))

        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        exercise_pager.offscreenPageLimit = 2
        exercise_pager.adapter = object : FragmentStatePagerAdapter(supportFragmentManager) {

            // Returns the instances built in onCreate rather than creating new ones.
            override fun getItem(position: Int): Fragment {
                return fragmentList[position]
            }

            override fun getCount(): Int {
                return fragmentList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titleList[position]
            }
        }
        for (title in titleList) {
            exercise_tab.addTab(exercise_tab.newTab().setText(title))
        }
        // After linking, the tab labels come from the adapter's getPageTitle, so the order of
        // titleList must match the order of fragmentList.
        exercise_tab.setupWithViewPager(exercise_pager)
        // Selects the first page on entry.
        exercise_tab.getTabAt(0)?.select()
    }

}
