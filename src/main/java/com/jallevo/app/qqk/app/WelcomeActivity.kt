/*
 * Shows a splash screen, optionally turns it into an ad with a skip countdown, then routes the
 * user onward by login and exam-goal state. onCreate restarts JPush if it is stopped, starts two
 * ad requests whose first results replace the splash image and fill imageAd, connects HMS on
 * Huawei and Honor brands, and sets the pay app type. All timed steps go through one Handler:
 * onResume posts MSG_LOAD_AD after three seconds, showAdImage either starts MSG_UPDATE_TIMER ticks
 * or posts MSG_NEXT_STEP, and onPause clears every pending message. Every path to MainActivity
 * calls setTags first and then finishes this activity.
 */
package com.jallevo.app.qqk.app

import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.huawei.android.hms.agent.HMSAgent
import com.huawei.android.hms.agent.common.handler.CheckUpdateHandler
import com.huawei.android.hms.agent.common.handler.ConnectHandler
import com.jallevo.app.qqk.app.image.ImageLoader
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.course.AllCourseActivity
import com.jallevo.app.qqk.course.CourseDetailActivity
import com.jallevo.app.qqk.course.PublicLiveCourseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository.AdsApi
import com.jallevo.app.qqk.user.ExamGoalActivity
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.welfare.AdsActivityResponse
import com.jallevo.app.qqk.welfare.ExamSignUpActivity
import com.qqk.doctor.huawei.R
import android.content.Intent

class WelcomeActivity : BaseActivity() {

    companion object {
        const val TAG = "WelcomeActivity"

        private const val MSG_NEXT_STEP = 0
        private const val MSG_LOAD_AD = 1
        private const val MSG_UPDATE_TIMER = 2
    }

    /**
     * Filled by the getActivities callback; if it is still null when MSG_LOAD_AD runs, no ad is
     * shown and the screen moves straight to the next step.
     */
    private var imageAd: AdsActivityResponse? = null

    /**
     * Created without an explicit Looper, so it posts to the thread constructing the activity.
     * Each branch returns true to mark the message handled.
     */
    private val handler = Handler(Handler.Callback { msg ->
        when (msg.what) {
            MSG_NEXT_STEP -> {
                // Three routes: logged in with a goal goes to MainActivity, logged in without a
                // goal goes to ExamGoalActivity with KEY_TARGET set to TARGET_MAIN, and anyone
                // else goes to EntryActivity. All three finish this screen.
                if (UserManager.isLoggedIn()) {
                    if (UserManager.hasExamGoal()) {
                        setTags()
                        startActivity(Intent(this, MainActivity::class.java))
                    } else {
                        startActivity(Intent(this, ExamGoalActivity::class.java).apply {
                            putExtra("KEY_TARGET", "TARGET_MAIN")
                        })
                    }
                } else {
                    startActivity(Intent(this@WelcomeActivity, EntryActivity::class.java))
                }
                finish()

                true
            }
            MSG_LOAD_AD -> {
                showAdImage()
                true
            }
            MSG_UPDATE_TIMER -> {
                updateJumpTimer(msg.arg1, msg.arg2)
                true
            }

            else -> false
        }
    })

    /**
     * The set holds one exam tag and one build tag, either release or debug. The exam tag is a
     * fixed name when the exam type id is "4", and the stored exam type name otherwise.
     */
    private fun setTags() {
        val tagSet = HashSet<String?>()
        if ("4" == UserManager.getExamTypeId()) {
            tagSet.add("临床执业")
        } else {
            tagSet.add(UserManager.getExamTypeName())
        }
        if (!AppToastUtil.isDebug(this)) {
            tagSet.add("release")
        } else {
            tagSet.add("debug")
        }
        // parseInt needs a numeric exam type id. A null or non-numeric id throws
        // NumberFormatException.
        JPushInterface.setTags(this, Integer.parseInt(UserManager.getExamTypeId()), tagSet)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_welcome)
        if (JPushInterface.isPushStopped(application)) {
            JPushInterface.resumePush(application)
        }

		//替换开屏图片
		AdsApi.getAds("1", "1", "1", "") {
            // Only the first returned entry is used. An empty list leaves the layout's own splash
            // image.
            if (it.isNotEmpty()) {
                ImageLoader.load(findViewById(com.jallevo.app.qqk.R.id.tv_splash), it[0].imageUrl)
            }
        }
        //获取活动（广告）
        AdsApi.getActivities("7", "1", "1", UserManager.getUserId()) {
            // Only the first activity is kept. The click handling in onAdClick reads its linkType
            // and linkValue.
            if (it.isNotEmpty()) {
                imageAd = it[0]
            }
        }
        // Exact string match on five spellings. Any other casing of the brand skips the HMS
        // connection.
        if (Build.BRAND == "Huawei" || Build.BRAND == "HONOR" || Build.BRAND == "HUAWEI" || Build.BRAND == "honor" || Build.BRAND == "huawei") {
            HMSAgent.connect(this, object : ConnectHandler {
                override fun onConnect(rst: Int) {
                    // The update check runs only when the connect result code is 0. Its outcome is
                    // only logged.
                    if (rst == 0) {
                        HMSAgent.checkUpdate(this@WelcomeActivity, LoggerCheckUpdateHandler())
                    }
                }
            })
        }

        initPayAppType()
    }

    /**
     * The when subject is a fixed literal, so only the "QQKDoctor" branch matches and the pay app
     * type becomes "6".
     */
    private fun initPayAppType() {
        // product flavour name of this build
        when ("QQKDoctor") {
            "QQKDoctor" -> {
                //网院优惠码-6，临床考试-4，赤脚-12护士，村准-3，赤脚微信-9
                UserManager.setPayAppType("6")
            }
            "QQKChDoctor" -> {
                //网院优惠码-6，临床考试-4，赤脚-12护士，村准-3，赤脚微信-9
                UserManager.setPayAppType("8")
            }
            "QQK" -> {
            }
            "QQKClinical" -> {
                //网院优惠码-6，临床考试-4，赤脚-12护士，村准-3，赤脚微信-9
                UserManager.setPayAppType("4")
            }
            "QQKNurse" -> {
                //网院优惠码-6，临床考试-4，赤脚-12护士，村准-3，赤脚微信-9
                UserManager.setPayAppType("12")
            }
            "QQKVillage" -> {
                //网院优惠码-6，临床考试-4，赤脚-12护士，村准-3，赤脚微信-9
                UserManager.setPayAppType("3")
            }
            "QQKChWeDoctor" -> {
                //网院优惠码-6，临床考试-4，赤脚-12护士，村准-3，赤脚微信-9
                UserManager.setPayAppType("9")
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This posts a new delayed message on every resume; onPause removes every pending step,
        // so returning to the screen starts the three seconds again.
        handler.sendEmptyMessageDelayed(MSG_LOAD_AD, 3000)

    }

    override fun onPause() {
        super.onPause()
        // Passing null removes every message and callback, including a running countdown. After
        // the next resume, MSG_LOAD_AD runs again and restarts the countdown from 0.
        handler.removeCallbacksAndMessages(null)
    }

    private fun showAdImage() {
        // The ad path needs a login, an exam goal and a non-null imageAd.
        if (UserManager.isLoggedIn()) {
            if (UserManager.hasExamGoal()) {
                //3.已登录且完善目标
                imageAd?.let { ad ->
                    // 广告
                    ImageLoader.load(findViewById(com.jallevo.app.qqk.R.id.tv_splash), ad.imageUrl)
                    findViewById<ImageView>(com.jallevo.app.qqk.R.id.tv_splash).setOnClickListener {
                        // Removing pending ticks stops updateJumpTimer from launching MainActivity
                        // a second time after this click.
                        handler.removeMessages(MSG_UPDATE_TIMER)
                        setTags()
                        startActivity(Intent(this, MainActivity::class.java))
                        onAdClick(ad)
                        finish()
                    }
                    // 直接登录
                    findViewById<TextView>(com.jallevo.app.qqk.R.id.welcome_jump).run {
                        visibility = View.VISIBLE
                        setOnClickListener {
                            this@WelcomeActivity.handler.removeMessages(MSG_UPDATE_TIMER)
                            setTags()
                            startActivity(Intent(this@WelcomeActivity, MainActivity::class.java))
                            finish()
                        }
                    }
                }?.also {
                    // let returns the run block's Unit, which is non-null, so also runs whenever
                    // an ad was shown. It starts ticking at current 0 of total 3 and returns
                    // before MSG_NEXT_STEP.
                    handler.sendMessage(handler.obtainMessage(MSG_UPDATE_TIMER, 0, 3))
                    return
                }
            }
        }
        handler.sendEmptyMessage(MSG_NEXT_STEP)
    }

    private fun updateJumpTimer(current: Int, total: Int) {
        // Trace: (0,3) shows 3, then (1,3) shows 2 and (2,3) shows 1, each one second apart. (3,3)
        // gives 0, which opens MainActivity about three seconds after the ad appeared.
        val remaining = total - current
        if (remaining <= 0) {
            setTags()
            startActivity(Intent(this, MainActivity::class.java))
            finish()
        } else {
            findViewById<TextView>(com.jallevo.app.qqk.R.id.welcome_jump).apply {
                setText(getString(R.string.format_jump, remaining))
            }
            handler.sendMessageDelayed(
                handler.obtainMessage(MSG_UPDATE_TIMER, current + 1, total),
                1000
            )
        }
    }

    private fun onAdClick(bean: AdsActivityResponse) {
        // A linkType of "1" routes inside the app. Three linkValue codes open AllCourseActivity
        // with tabs 1, 0 and 2, and "gkk" opens the public live course list.
        if (bean.linkType == "1") {
            when (bean.linkValue) {
                "gkk" -> startActivity(Intent(this, PublicLiveCourseActivity::class.java))
                "jp" -> AllCourseActivity.startToActivity(this, 1)
                "yh" -> AllCourseActivity.startToActivity(this, 0)
                "shsh" -> AllCourseActivity.startToActivity(this, 2)
                else -> {
                    // A value such as "exam_25" splits to ["exam","25"], and "25" is passed as
                    // examId. Any value without an underscore is treated as a course id.
                    if (bean.linkValue.contains("_")) {
                        val split = bean.linkValue.split("_")
                        startActivity(
                            Intent(this, ExamSignUpActivity::class.java)
                                .putExtra("examId", split[1])
                        )
                    } else {
                        startActivity(
                            Intent(this, CourseDetailActivity::class.java)
                                .putExtra("courseId", bean.linkValue)
                        )
                    }
                }
            }
        } else {
            // Any other linkType hands linkValue to WebActivity, with an empty title when the ad
            // has none.
            WebActivity.start(this, bean.linkValue, true, bean.title ?: "")
        }
    }

    private class LoggerCheckUpdateHandler : CheckUpdateHandler {
        /**
         * Logs the HMS update-check result code at error level under this activity's TAG.
         */
        override fun onResult(rst: Int) {
            Log.e(
                TAG, "-----checkUpdate------------->"
                        + rst
            )
        }

    }
}
