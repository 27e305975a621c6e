package com.jallevo.app.qqk.question

import android.content.Intent
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.lancewu.graceviewpager.GracePagerAdapter
import com.lancewu.graceviewpager.GraceViewPager
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.LevelResponse
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.payment.MakeDiamondActivity
import com.jallevo.app.qqk.question.exercise.ExerciseActivity
import com.jallevo.app.qqk.question.exercise.LevelActivity
import com.qqk.doctor.huawei.R

/**
 * 练习 关卡列表
 *
 */
class ExerciseLevelActivity : BaseActivity() {

    companion object {

        const val ARG_GROUP_ID: String = "ARG_GROUP_ID"

    }

    /** 当前点击的关卡数据索引 */
    private var currentIndex = 0

    private val levelList: ArrayList<LevelResponse> = ArrayList()

    private val levelAdapter: LevelAdapter = LevelAdapter(levelList)

    /** 组标识 */
    private var groupId:String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exercise_level)

        findViewById<ImageView>(ViewIds.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.id.toolbar_title).text = "关卡列表"

        findViewById<GraceViewPager>(ViewIds.id.level_pager).setGraceAdapter(levelAdapter)

        val point = Point()
        windowManager.defaultDisplay.getSize(point)
        // The side margin is 3/25 of the screen width and each page is 18/25 wide, so neighbouring
        // pages peek in. For example, on a 1080 px screen the margin is 129 px and the page is 777
        // px.
        findViewById<GraceViewPager>(ViewIds.id.level_pager).setPageHorizontalMinMargin(point.x * 3 / 25)

        // The group id is required for loading the level list. Without it the screen closes before
        // the list loads.
        groupId = intent.getStringExtra(ARG_GROUP_ID)?:""
        if (groupId.isBlank()) {
            Toast.makeText(this, R.string.label_error_arg_tip, Toast.LENGTH_SHORT).show()
            finish()
            return
        }
    }

    override fun onResume() {
        super.onResume()
        //刷新显示
        findViewById<View>(ViewIds.id.toolbar).visibility = View.VISIBLE
        findViewById<GraceViewPager>(ViewIds.id.level_pager).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.id.level_count).visibility = View.GONE

        // Reloads on every resume, so unlocks earned in a level show up immediately.
        this.loadListData()
    }

    override fun onPause() {
        super.onPause()

        // Cancelling stops a countdown started before leaving from launching LevelActivity in the
        // background.
        countDownTimer.cancel()
    }

    /**
     * 加载
     */
    private fun loadListData() {
        ExerciseRepository.loadLevelList(groupId) {
            var unlock = false
            var lastLevel: LevelResponse? = null
            // Only the last unlocked level before the first locked one can jump. For example, with
            // [unlocked, unlocked, locked, locked], index 1 gets canJump. If the first level is
            // locked, lastLevel is still null, so no level is marked.
            for (level in it) {
                // Reset for every level so marks from an earlier load never persist.
                level.canJump = false
                if (!unlock && !level.isUnlocked) {
                    lastLevel?.canJump = true
                    unlock = true
                }
                lastLevel = level
            }
            if (!unlock) {
                it.lastOrNull()?.let { level ->
                    if (!level.isUnlocked) {
                        level.canJump = true
                    }
                }
            }
            //更新数据
            levelList.clear()
            levelList.addAll(it)
            levelAdapter.notifyDataSetChanged()
        }
    }

    inner class LevelAdapter(items: ArrayList<LevelResponse>) : GracePagerAdapter<LevelResponse>(items) {
        override fun instantiateItemView(container: ViewGroup, item: LevelResponse?, position: Int): View {
            return layoutInflater.inflate(R.layout.item_exercise_level, container, false)
        }

        override fun bindItemView(itemView: View, item: LevelResponse?, position: Int, first: Boolean) {
            if (item == null) return

            val point = Point()
            windowManager.defaultDisplay.getSize(point)

            val layoutParams = itemView.findViewById<ConstraintLayout>(ViewIds.id.item_layout).layoutParams
            // This must match the pager margin set in onCreate: 25 - 2 * 3 = 19 is left for the
            // page, and 18 of it is used.
            val itemWidth = point.x * 18 / 25
            layoutParams.width = itemWidth
            itemView.findViewById<ConstraintLayout>(ViewIds.id.item_layout).layoutParams = layoutParams

            itemView.findViewById<TextView>(ViewIds.id.item_title).text = item.title
            itemView.findViewById<TextView>(ViewIds.id.item_description).text = item.description
            // Shows a one-based position out of the total, for example "3/10".
            itemView.findViewById<TextView>(ViewIds.id.item_count).text = "${position + 1}/${levelList.size}"

            //阳光显示逻辑
            val sunbeamCount = item.sunbeam.toInt()

            // An icon turns green once the level's sunbeam count reaches that slot. For example, a
            // count of 2 shows green, green, gray.
            fun showSunbeam(count: Int): Int =
                if (sunbeamCount >= count) R.drawable.ic_level_sunbeam_green else R.drawable.ic_level_sunbeam_gray

            itemView.findViewById<ImageView>(ViewIds.id.item_sunbeam_1).setImageResource(showSunbeam(1))
            itemView.findViewById<ImageView>(ViewIds.id.item_sunbeam_2).setImageResource(showSunbeam(2))
            itemView.findViewById<ImageView>(ViewIds.id.item_sunbeam_3).setImageResource(showSunbeam(3))

            //考试按钮
            var buttonWidth = itemWidth * 45 / 57
            // Locked buttons get a quarter of the page width as side padding to centre the lock
            // icon and text. On a 777 px page that is 194 px; unlocked buttons get 0.
            var padding = if (!item.isUnlocked) itemWidth * 1 / 4 else 0

            //开始考试
            itemView.findViewById<TextView>(ViewIds.id.item_start).let { it.layoutParams = it.layoutParams.apply { width = buttonWidth } }
            itemView.findViewById<TextView>(ViewIds.id.item_start).text =
                    if (item.isPassed) getString(R.string.label_start_level_again) else getString(R.string.label_start_level)
            itemView.findViewById<TextView>(ViewIds.id.item_start).setPaddingRelative(padding, 0, padding, 0)
            itemView.findViewById<TextView>(ViewIds.id.item_start).setCompoundDrawablesWithIntrinsicBounds(
                if (!item.isUnlocked) R.drawable.ic_level_lock else 0, 0, 0, 0
            )
            itemView.findViewById<TextView>(ViewIds.id.item_start).setBackgroundResource(
                if (item.isUnlocked) R.drawable.bg_button_enable else R.drawable.bg_button_gray
            )
            itemView.findViewById<TextView>(ViewIds.id.item_start).setTextColor(
                if (item.isUnlocked) ContextCompat.getColor(this@ExerciseLevelActivity, android.R.color.white)
                else Color.parseColor("#999999")
            )
            itemView.findViewById<TextView>(ViewIds.id.item_start).setOnClickListener {
                if (item.isUnlocked) {
                    currentIndex = position
                    // Only the index is stored here; the level is read back in onFinish after the
                    // countdown.
                    countDownTimer.start()
                }
                else {
                    Toast.makeText(this@ExerciseLevelActivity, "解锁条件：通关上一关或消耗钻石", Toast.LENGTH_SHORT).show()
                }
            }

            //速记
            itemView.findViewById<TextView>(ViewIds.id.item_shorthand).let { it.layoutParams = it.layoutParams.apply { width = buttonWidth } }
            itemView.findViewById<TextView>(ViewIds.id.item_shorthand).setPaddingRelative(padding, 0, padding, 0)
            itemView.findViewById<TextView>(ViewIds.id.item_shorthand).setCompoundDrawablesWithIntrinsicBounds(
                if (!item.isUnlocked) R.drawable.ic_level_lock else 0, 0, 0, 0
            )
            itemView.findViewById<TextView>(ViewIds.id.item_shorthand).setTextColor(
                if (item.isUnlocked) ContextCompat.getColor(this@ExerciseLevelActivity, R.color.colorPrimaryGreen)
                else Color.parseColor("#999999")
            )
            itemView.findViewById<TextView>(ViewIds.id.item_shorthand).setBackgroundResource(
                if (item.isUnlocked) R.drawable.bg_button_border else R.drawable.bg_button_gray
            )
            itemView.findViewById<TextView>(ViewIds.id.item_shorthand).setOnClickListener {
                if (item.isUnlocked) {
                    // Reads from levelList at click time rather than the bound item, so it uses
                    // the latest loaded data at that position.
                    val bean = levelList[position]
                    val intent = Intent(this@ExerciseLevelActivity, ShorthandListActivity::class.java)
                    intent.putExtra("ARG_LEVEL_ID", bean.id)
                    startActivity(intent)
                }
                else {
                    Toast.makeText(this@ExerciseLevelActivity, "解锁条件：通关上一关或消耗钻石", Toast.LENGTH_SHORT).show()
                }
            }

            //跳级
            itemView.findViewById<ImageView>(ViewIds.id.item_image).setOnClickListener {
                AppDialogs.showJumpLevelDialog(this@ExerciseLevelActivity) {
                    ExerciseRepository.jumpLevel(item.id) {
                        if (it.isSuccess) {
                            //跳级成功,刷新列表
                            loadListData()
                        }
                        else {
                            //提醒充值
                            AppDialogs.showRechargeDialog(this@ExerciseLevelActivity) {
                                startActivity(Intent(this@ExerciseLevelActivity, MakeDiamondActivity::class.java))
                            }
                        }
                    }
                }
            }
            //是否展示跳级icon
            itemView.findViewById<ImageView>(ViewIds.id.item_image).visibility = if (item.canJump) View.VISIBLE else View.GONE
        }
    }

    /**
     * 闯关倒计时
     */
    private val countDownTimer = object : CountDownTimer(3500, 1000) {
        // millisUntilFinished / 1000 truncates. With a 3500 ms total and 1000 ms ticks, the ticks
        // near 3500, 2500 and 1500 show 3, 2 and 1.
        override fun onTick(millisUntilFinished: Long) {
            findViewById<View>(ViewIds.id.toolbar).visibility = View.INVISIBLE
            findViewById<GraceViewPager>(ViewIds.id.level_pager).visibility = View.INVISIBLE
            findViewById<TextView>(ViewIds.id.level_count).visibility = View.VISIBLE

            findViewById<TextView>(ViewIds.id.level_count).text = (millisUntilFinished / 1000).toString()
        }

        // The toolbar and pager stay hidden after the countdown. onResume makes them visible again
        // when the user comes back.
        override fun onFinish() {
            // currentIndex may no longer match the list if it reloaded during the countdown. If
            // so, the views are restored instead of launching.
            if (currentIndex in levelList.indices) {
                val item = levelList[currentIndex]
                // Passes a one-based level index, so position 0 becomes level 1.
                ExerciseActivity.levelSort = currentIndex + 1//记录真实的levelIndex

                val intent = Intent(this@ExerciseLevelActivity, LevelActivity::class.java)
                intent.putExtra("ARG_ID", item.id)
                intent.putExtra("ARG_TITLE", item.title)
                startActivity(intent)
            }
            else {
                findViewById<View>(ViewIds.id.toolbar).visibility = View.VISIBLE
                findViewById<GraceViewPager>(ViewIds.id.level_pager).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.id.level_count).visibility = View.GONE
            }
        }
    }
}
