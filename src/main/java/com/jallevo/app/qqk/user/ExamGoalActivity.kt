/*
 * Lets the user choose an exam goal from a list of exam categories, then saves it remotely and
 * locally. onCreate loads the categories through ExerciseRepository and filters them into
 * GoalAdapter. Tapping an item posts MSG_UPDATE_EXAM_GOAL with the position in arg1 to a Handler.
 * Its callback marks that item selected, stores the goal in examGoal and asks the server to update
 * it. On success it saves the goal, sets push tags, opens MainActivity when KEY_TARGET in the
 * starting intent equals TARGET_MAIN, refreshes exam data and finishes with RESULT_OK.
 */
package com.jallevo.app.qqk.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import cn.jpush.android.api.JPushInterface
import com.jallevo.app.qqk.app.MainActivity
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.listener.OnRecyclerViewItemClickListener as ItemClickListener
import com.jallevo.app.qqk.network.ExamCategoryResponse
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_learning_goal.*

class ExamGoalActivity : BaseActivity() {

    /**
     * 处理消息：
     * (1) 更新考试目标；
     */
    private class GoalHandlerCallback(private val activity: ExamGoalActivity) : Handler.Callback {

        /**
         * Returns true once a message is handled; any other what value returns false and is left
         * to the Handler's own handling.
         */
        override fun handleMessage(message: Message): Boolean {
            when (message.what) {
                MSG_UPDATE_EXAM_GOAL -> {
                    activity.goalAdapter.setSelectedPosition(message.arg1)
                    // getGoal can yield null, in which case the row is still shown as selected but
                    // no update is sent.
                    activity.examGoal = activity.goalAdapter.getGoal(message.arg1)

                    val examGoal = activity.examGoal
                    if (examGoal == null) {
                        return true
                    }

                    // The lambda is the success callback, and the activity finishes only from
                    // inside it.
                    ExerciseRepository.ProfileRemote.updateExamGoal(
                        UserManager.getUserId(),
                        examGoal.id,
                        {
                            UserManager.saveExamGoal(examGoal)
                            val tags = HashSet<String>()
                            // Exam type id "4" gets a fixed tag in place of the stored type name;
                            // the goal name is always added as a second tag, and the set drops it
                            // if both match.
                            if (UserManager.getExamTypeId() == "4") {
                                tags.add("临床执业")
                            } else{
                                tags.add(UserManager.getExamTypeName())
                            }
                            tags.add(examGoal.name)
                            // The goal id is parsed as the JPush sequence number, so a non-numeric
                            // id throws NumberFormatException here.
                            JPushInterface.setTags(
                                activity,
                                examGoal.id.toInt(),
                                tags
                            )

                            // A missing KEY_TARGET extra or any other value skips opening
                            // MainActivity.
                            if (TARGET_MAIN == activity.intent.getStringExtra(KEY_TARGET)) {
                                activity.startActivity(
                                    Intent(
                                        activity,
                                        MainActivity::class.java
                                    )
                                )
                            }
                            ExerciseRepository.ExamRepository.refreshExamData(
                                LessonListReceiver
                            )

                            // The result is set before finish so the calling activity receives
                            // RESULT_OK.
                            activity.setResult(Activity.RESULT_OK)
                            activity.finish()
                        })
                }
                else -> return false
            }
            return true
        }
    }

    /** 主线程处理消息和更新UI。 */
    private val handler = Handler(GoalHandlerCallback(this))

    /** 考试目标界面列表项的适配器。 */
    private val goalAdapter = GoalAdapter(this, object : ItemClickListener {
        override fun onItemClick(position: Int) {
            // obtainMessage(what, arg1, arg2) places the tapped position in arg1, which
            // handleMessage reads.
            handler.sendMessage(handler.obtainMessage(MSG_UPDATE_EXAM_GOAL, position, 0))
        }
    })

    /** 新考试目标。 */
    private var examGoal: ExamCategoryResponse? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_learning_goal)

        toolbar_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        toolbar_title.setText(R.string.label_exam_goal)

        // 初始化考试目标界面列表控件。
        goal_list.layoutManager = LinearLayoutManager(this)
        goal_list.adapter = goalAdapter

        ExerciseRepository.ExamRepository.loadExamCategories { loadDataExamGoal(it) }
    }

    private fun loadDataExamGoal(list:ArrayList<ExamCategoryResponse>){
        // The subject is a fixed string, so only its matching branch runs: categories with id "6"
        // or "7" are appended.
        when("QQKDoctor"){
            "QQKClinical" -> {
                list.forEach {
                    if (it.id == "4") {
                            goalAdapter.addGoal(it)
                    }
                }
            }
            "QQK" ->{
                // Only this branch replaces the whole list, saves it through UserManager and shows
                // the bottom tip; the others only append matching ids through addGoal.
                goalAdapter.setGoalList(list)
                UserManager.saveExamGoalList(list)
                goal_tip_bottom.visibility = View.VISIBLE
            }
            "QQKDoctor" -> {
                list.forEach {
                    if ((it.id == "6") || (it.id == "7")) {
                        goalAdapter.addGoal(it)
                    }
                }
            }
            "QQKChDoctor" -> {
                list.forEach {
                    if (it.id == "8") {
                        goalAdapter.addGoal(it)
                    }
                }
            }
            "QQKChWeDoctor" ->{
                list.forEach {
                    if (it.id == "9") {
                        goalAdapter.addGoal(it)
                    }
                }
            }
            "QQKVillage" ->{
                list.forEach {
                    if (it.id == "3") {
                        goalAdapter.addGoal(it)
                    }
                }
            }
            "QQKNurse" ->{
                list.forEach {
                    if (it.id == "12") {
                        goalAdapter.addGoal(it)
                    }
                }
            }
        }
    }

    companion object {
        /** 处理消息 - 更新考试目标 */
        private const val MSG_UPDATE_EXAM_GOAL = 0

        /**
         * Intent extra key for the starting intent; when its value is TARGET_MAIN, MainActivity is
         * started after the goal is saved.
         */
        const val KEY_TARGET = "KEY_TARGET"

        const val TARGET_MAIN = "TARGET_MAIN"
    }
}
