/*
 * Shows one exam's sign-up screen, chosen by the examId extra, and lets the user sign up, enter a
 * running exam, toggle an alarm subscription or pay diamonds for a make-up sitting. onCreate reads
 * the id and wires the fixed views once through initView. onStart then refreshes user info and
 * refetches the exam detail each time the screen becomes visible, and initDataInfo rebinds the
 * title, counts, course row and main button from that response. Each response also replaces the
 * rows in ExamTimeAdapter, which draws one row per session and handles its own row clicks.
 * Subscription state and saved paper data are read from and written to UserManager.
 */
package com.jallevo.app.qqk.welfare

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jallevo.app.qqk.R as ViewIds
import com.jallevo.app.qqk.app.AppDialogs
import com.jallevo.app.qqk.app.AppToastUtil
import com.jallevo.app.qqk.app.WebActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.payment.MakeDiamondActivity
import com.jallevo.app.qqk.user.UserManager
import com.qqk.doctor.huawei.R

class ExamSignUpActivity : BaseActivity() {
    companion object {
        const val TAG = "ExamSignUpActivity"
        /**
         * Intent extra key read in onCreate; a caller must put the exam id under this key.
         */
        const val EXAMID = "examId"
    }

    /**
     * Empty until onCreate; the adapter, the alarm toggle, sign-up and every detail request use
     * it.
     */
    private var examId: String = ""
    /**
     * Assigned in initView, which runs in onCreate, before onStart starts the first detail request
     * that ends in initDataInfo using it.
     */
    private lateinit var examTimeAdapter: ExamTimeAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_sign_up)
        // Must come before initView, because the adapter constructor and the toggle listeners
        // capture examId.
        this.examId = intent.getStringExtra(EXAMID)
        initView()
    }


    private fun initView() {
        findViewById<ImageView>(ViewIds.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(ViewIds.id.tv_right).text = "帮助"
        findViewById<TextView>(ViewIds.id.tv_right).visibility = View.VISIBLE
        findViewById<TextView>(ViewIds.id.tv_right).setTextColor(resources.getColor(R.color.color_FF333333))

        examTimeAdapter = ExamTimeAdapter(examId)
        findViewById<RecyclerView>(ViewIds.id.exam_recy).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(ViewIds.id.exam_recy).adapter = examTimeAdapter
        // The stored state is applied before the listener is attached, so restoring it does not
        // send a subscribe or unsubscribe request.
        findViewById<ToggleButton>(ViewIds.id.btn_clock).isChecked = UserManager.isSubscribed(examId)

        // Checking subscribes: success shows the settings dialog and records the flag, and failure
        // unchecks the toggle and shows the error. Unchecking from the failure callback re-enters
        // this listener with isChecked false, so an unsubscribe request follows.
        findViewById<ToggleButton>(ViewIds.id.btn_clock).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                // The environment label depends on the debug check and is sent with the push
                // alias.
                val env = if (AppToastUtil.isDebug(this@ExamSignUpActivity)) "debug" else "release"
                val alias = UserManager.getJPushAlias()
                ExerciseRepository.ExamRepository.subscribeAlarm(examId, env, alias, {
                            showDialog()
                            UserManager.setSubscribed(examId, true)
                        }) { _, msg ->
                            findViewById<ToggleButton>(ViewIds.id.btn_clock).isChecked = false
                            AppToastUtil.showError(msg, this)
                        }
            } else {
                // Only a success callback is given, so the local flag is cleared only when the
                // unsubscribe succeeds.
                ExerciseRepository.ExamRepository.unsubscribeAlarm(examId, {
                            UserManager.setSubscribed(examId, false)
                        })
            }
        }
        findViewById<RelativeLayout>(ViewIds.id.rl_all_exam).setOnClickListener {
            startActivity(Intent(this, ExamActivity::class.java))
        }

        // Saved paper data is only kept for an hour
        if ((System.currentTimeMillis() - UserManager.getLastCheckTime()) / 1000 <= 3600) {
            // Worked numbers: a last check 1800 s ago gives 1800 ≤ 3600 and the saved paper is
            // resubmitted, while one 4000 s ago falls to the else branch. Integer division makes
            // 3600.9 s count as 3600.
            val paperId = UserManager.getPaperID()
            // Resubmits only when an id, a non-zero count and a non-empty question list are all
            // stored; the empty callbacks discard the result.
            if (paperId.isNotBlank() && UserManager.getPaperCount() != 0 && UserManager.getQuestionList().isNotEmpty()) {
                ExerciseRepository.ExamPaperRepository.saveQuestions(UserManager.getQuestionList(), paperId, UserManager.getPaperCount(), {}, { _, _ -> }, {})
            }
        } else {
            UserManager.clearPaper("")
            UserManager.setPaperCount(0)
        }
    }


    override fun onStart() {
        super.onStart()
        // Runs on every onStart rather than once, so the stored user info and the exam detail are
        // refreshed when the user returns from another screen.
        ExerciseRepository.ProfileRemote.refreshUserInfo({ info ->
            UserManager.saveUserInfo(info)
        })
        getDetailInfo()
    }


    /**
     * Called from onStart and again after a successful sign-up, so the button reflects the new
     * signState.
     */
    private fun getDetailInfo() {
        ExerciseRepository.ExamRepository.fetchDetail(examId, { detail ->
            initDataInfo(detail)
        })
    }

    /**
     * Can run many times on one view tree, so the course-row branch sets visibility both ways
     * instead of assuming the layout's defaults.
     */
    private fun initDataInfo(detail: ExamInfoDetailResponse) {
        findViewById<TextView>(ViewIds.id.toolbar_title).text = if (detail.examType == "0") "专项模考" else "套卷模考"
        findViewById<TextView>(ViewIds.id.exam_title).text = detail.title
        val time = "考试时间：${detail.examTime}"
        val spString = SpannableString(time)
        val colorSpan1 = ForegroundColorSpan(Color.parseColor("#09C972"))
        // Start index 5 is the length of the five-character prefix, so only the time is coloured:
        // examTime "09:00" gives length 10 and span 5..10.
        spString.setSpan(colorSpan1, 5, time.length, 0)
        findViewById<TextView>(ViewIds.id.tv_time).text = spString
        // setNewData replaces every row, and setType then refreshes the list again.
        examTimeAdapter.setNewData(detail.timeList)
        examTimeAdapter.setType(detail.examType)
        // Example: signedCount "120" and fakeCount "30" give "已有150人报名"; "人" sits at index 5, so
        // the span 2..5 colours just "150".
        val people = "已有" + (detail.signedCount.toInt() + detail.fakeCount.toInt()) + "人报名"
        val spannableString = SpannableString(people)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#FF151515"))
        spannableString.setSpan(colorSpan, 2, people.indexOf("人"), 0)
        findViewById<TextView>(ViewIds.id.tv_people).text = spannableString
        // A courseId of "0" hides the course note, buy link and divider; any other value shows all
        // three.
        if (detail.courseId == "0") {
            findViewById<TextView>(ViewIds.id.tv_course_info).visibility = View.GONE
            findViewById<TextView>(ViewIds.id.tv_buy).visibility = View.GONE
            findViewById<View>(ViewIds.id.line_buy).visibility = View.GONE
        } else {
            findViewById<View>(ViewIds.id.line_buy).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.id.tv_buy).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.id.tv_course_info).visibility = View.VISIBLE
        }
        // Example: analysis "有" and diamondCost "20" give "解析:有,仅需20钻石"; "需" is at 6 and "钻" at 9,
        // so the span 7..9 covers "20".
        val noteText = "解析:${detail.analysis},仅需${detail.diamondCost}钻石"
        val spanString = SpannableString(noteText)
        val spanColor = ForegroundColorSpan(Color.parseColor("#FFFF5900"))
        // Colours only the diamond cost between "需" and "钻". Both are looked up from the end, so a
        // "需" or "钻" inside detail.analysis does not move the range.
        spanString.setSpan(spanColor, noteText.lastIndexOf("需") + 1, noteText.lastIndexOf("钻"), 0)
        findViewById<TextView>(ViewIds.id.tv_course_info).text = spanString
        findViewById<TextView>(ViewIds.id.tv_buy).setOnClickListener {
            startActivity(Intent(this, CourseDetailActivity::class.java).putExtra("courseId", detail.courseId))
        }
        // Status values other than "1", "2" and "3" leave the button as the layout or the previous
        // bind left it.
        when (detail.status) {
            "1" -> {
                if (detail.signState == "1") {
                    findViewById<Button>(ViewIds.id.btn_sign_up).text = "免费报名"
                    findViewById<Button>(ViewIds.id.btn_sign_up).setTextColor(resources.getColor(R.color.color_white))
                    findViewById<Button>(ViewIds.id.btn_sign_up).background = resources.getDrawable(R.drawable.item_gridview_select)
                    findViewById<Button>(ViewIds.id.btn_sign_up).isEnabled = true
                } else {
                    findViewById<Button>(ViewIds.id.btn_sign_up).text = "等待开考"
                    findViewById<Button>(ViewIds.id.btn_sign_up).setTextColor(resources.getColor(R.color.color_CCCCCC))
                    findViewById<Button>(ViewIds.id.btn_sign_up).background = resources.getDrawable(R.drawable.exam_sign_up_unable)
                    findViewById<Button>(ViewIds.id.btn_sign_up).isEnabled = false
                }
            }
            "2" -> {
                // In status "2" the button is enabled again, with the enabled colour and background.
                findViewById<Button>(ViewIds.id.btn_sign_up).text = if (detail.signState == "0") "模考进行中" else "模考进行中,进入考场"
                findViewById<Button>(ViewIds.id.btn_sign_up).setTextColor(resources.getColor(R.color.color_white))
                findViewById<Button>(ViewIds.id.btn_sign_up).background = resources.getDrawable(R.drawable.item_gridview_select)
                findViewById<Button>(ViewIds.id.btn_sign_up).isEnabled = true
            }
            "3" -> {
                findViewById<Button>(ViewIds.id.btn_sign_up).text = "模考结束"
                findViewById<Button>(ViewIds.id.btn_sign_up).setTextColor(resources.getColor(R.color.color_CCCCCC))
                findViewById<Button>(ViewIds.id.btn_sign_up).background = resources.getDrawable(R.drawable.exam_sign_up_unable)
            }
        }
        // Checks the detail captured at this bind. The three conditions exclude one another, so at
        // most one runs, and any other status and signState pair does nothing on click.
        findViewById<Button>(ViewIds.id.btn_sign_up).setOnClickListener {
            if (detail.status == "1" && detail.signState == "1") {
                signUp()
            }
            if (detail.status == "2" && detail.signState == "1") {
                // Entry from this button passes ARG_EXAM_TYPE "1"; the adapter's make-up path
                // passes "2".
                val intent = Intent(this, ExamStartActivity::class.java)
                intent.putExtra("ARG_EXAM_ID", examId)
                intent.putExtra("ARG_PAPER_ID", detail.paperId)
                intent.putExtra("ARG_EXAM_TYPE","1")
                // The participant count here sums fakeCount with realCount, while the header count
                // sums fakeCount with signedCount.
                intent.putExtra("joinNum",(detail.fakeCount.toInt()+detail.realCount.toInt()).toString())
                intent.putExtra("ARG_END_TIMESTAMP",detail.endTimestamp.toLong())
                startActivity(intent)
            }
            if (detail.status == "2" && detail.signState == "0") {
                AppDialogs.showAlert(this, "", detail.tip, "其他模考", "知道了",{
                            startActivity(Intent(this, ExamActivity::class.java))
                        }, {})
            }
        }
        // Set here rather than in initView because the help URL arrives with the detail response.
        findViewById<TextView>(ViewIds.id.tv_right).setOnClickListener {
            WebActivity.start(this,detail.url)
        }
    }

    /**
     * Success refetches the detail before the notice, so the button switches away from the sign-up
     * state; failure shows the server message as a toast.
     */
    private fun signUp() {
        ExerciseRepository.ExamRepository.signUp(examId, {
            getDetailInfo()
            AppDialogs.showNotice(this, "报名成功", "知道了")

        }) { _code, msg ->
            AppToastUtil.showToast(msg, this)
        }
    }

    /**
     * Shown after a successful subscribe; the positive action opens the notification settings and
     * the other action does nothing.
     */
    private fun showDialog() {
        val message: String = getString(R.string.dialog_info)
        AppDialogs.showAlert(this,"提示",  message, "去设置", "设置好了", {
                    AppToastUtil.openNotificationSettings(this)
                }, {})
    }

    /**
     * Keeps the exam id so a row's make-up click can call checkEnter and start the exam without
     * the activity.
     */
    class ExamTimeAdapter(val examID: String) : BaseQuickAdapter<ExamTimeResponse, BaseViewHolder>(R.layout.item_sign_up) {

        /**
         * Holds the examType from the last detail; set through setType, which redraws all rows.
         */
        private var type = "0"

        fun setType(type: String) {
            this.type = type
            notifyDataSetChanged()
        }

        /**
         * Draws one session row. state "9" shows only the make-up label, "6" only the score label,
         * "1" the signed-up label and any other value the not-signed-up label. Each branch sets
         * all three views because rows are recycled.
         */
        override fun convert(helper: BaseViewHolder?, item: ExamTimeResponse?) {
            helper?.setText(R.id.tv_left, AppToastUtil.formatTime(item?.startTime?.toInt()) + "-" + AppToastUtil.formatTime(item?.endTime?.toInt()))
            helper?.setText(R.id.tv_center, item?.title)
            when {
                item?.state == "9" -> {
                    helper?.setVisible(R.id.tv_exam_state, true)
                    helper?.setVisible(R.id.tv_exam_sign_up, false)
                    helper?.setVisible(R.id.tv_score, false)
                }
                item?.state == "6" -> {
                    helper?.setVisible(R.id.tv_score, true)
                    helper?.setVisible(R.id.tv_exam_sign_up, false)
                    helper?.setVisible(R.id.tv_exam_state, false)
                }
                item?.state == "1" -> {
                    helper?.setVisible(R.id.tv_exam_sign_up, true)
                    helper?.setText(R.id.tv_exam_sign_up, "已报名")
                    helper?.setTextColor(R.id.tv_exam_sign_up, mContext.resources.getColor(R.color.color_FF999999))
                    helper?.setVisible(R.id.tv_exam_state, false)
                    helper?.setVisible(R.id.tv_score, false)
                }
                else -> {
                    helper?.setVisible(R.id.tv_exam_state, false)
                    helper?.setVisible(R.id.tv_score, false)
                    helper?.setVisible(R.id.tv_exam_sign_up, true)
                    helper?.setText(R.id.tv_exam_sign_up, "未报名")
                    helper?.setTextColor(R.id.tv_exam_sign_up, mContext.resources.getColor(R.color.color_FF333333))
                }
            }
            // Attached on every bind whatever the state. The balance and fee are read when the
            // label is tapped: balance 50 and fee 30 enter through checkEnter, while balance 10
            // and fee 30 open MakeDiamondActivity. A missing fee counts as 0.
            helper?.getView<TextView>(R.id.tv_exam_state)?.setOnClickListener {
                val count = UserManager.getDiamondCount().toInt()
                val fee = item?.fee?.toInt()?:0
                val message = if (count >= fee) "立即补考" else "钻石余额不足,去赚钻石"
                AppDialogs.showAlert(mContext, "", "参加补考需扣除${fee}钻石,当前账户剩余${count}钻石", message, "取消", {
                            if (count >= fee) {
                                // The exam screen opens only after checkEnter succeeds, and its
                                // end timestamp comes from the row's endTime.
                                ExerciseRepository.ExamRepository.checkEnter(examID, item!!.paperId, {
                                    mContext.startActivity(Intent(mContext, ExamStartActivity::class.java)
                                            .putExtra("ARG_EXAM_ID", examID)
                                            .putExtra("ARG_PAPER_ID", item.paperId)
                                            .putExtra("joinNum",item.joinNum)
                                            .putExtra("ARG_EXAM_TYPE","2")
                                            .putExtra("ARG_END_TIMESTAMP",item.endTime.toLong()))
                                })
                            } else {
                                mContext.startActivity(Intent(mContext, MakeDiamondActivity::class.java))
                            }
                        }, {})
            }
            // Opens the report for this row, passing its paperId under "paper_relation_id".
            helper?.getView<TextView>(R.id.tv_score)?.setOnClickListener {
                mContext.startActivity(Intent(mContext, ExamReportActivity::class.java).putExtra("paper_relation_id", item?.paperId))
            }
        }
    }
}
