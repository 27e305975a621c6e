/*
 * Full-screen course video player. startVideo packs the course ids, the resume time and the stream
 * address into Intent extras, and onCreate copies them into fields. initView then points the
 * shared player at an ijkplayer backend and starts playback at the saved offset. onResume and
 * onPause resume or pause playback and register or unregister the accelerometer listener that
 * drives automatic fullscreen rotation. onDestroy reports the current position in seconds through
 * the repository before all players are released.
 */
package com.jallevo.app.qqk.course

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.util.Log
import android.view.View
import cn.jzvd.JZUtils
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.jallevo.app.qqk.base.BaseActivity
import com.jallevo.app.qqk.exam.ExerciseRepository
import com.jallevo.app.qqk.user.UserManager
import com.jallevo.app.qqk.view.JZMediaIjkplayer
import com.qqk.doctor.huawei.R
import kotlinx.android.synthetic.main.activity_video_player.*

class VideoPlayerActivity : BaseActivity() {
    companion object {
        const val PID = "pid"
        const val MID = "mid"
        const val LOGID = "log_id"
        const val STUDYTIME = "study_time"

        const val VIDEOTYPE = "videoType"
        const val URL = "videoUrl"
        const val TITLE = "title"

        const val TAG = "VideoPlayerActivity"

        /**
         * Every argument travels as a String extra. studyTime must hold whole seconds as digits,
         * because initView parses it with toLong.
         */
        fun startVideo(
            context: Activity,
            pid: String,
            mid: String,
            logId: String,
            studyTime: String,
            type: String,
            url: String,
            title: String
        ) {
            val intents = Intent(context, VideoPlayerActivity::class.java)
            intents.putExtra(PID, pid)
            intents.putExtra(MID, mid)
            intents.putExtra(LOGID, logId)
            intents.putExtra(STUDYTIME, studyTime)
            intents.putExtra(VIDEOTYPE, type)
            intents.putExtra(URL, url)
            intents.putExtra(TITLE, title)
            context.startActivity(intents)
        }

    }

    private var sensorManager: SensorManager? = null
    private var isLandscape: Boolean = false
    private var pid = ""
    private var mid = ""
    private var log_id = ""
    private var study_time = ""
    private var videoType = ""
    private var url = ""
    private var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)
        // from previous Activity
        pid = intent.getStringExtra(PID)
        mid = intent.getStringExtra(MID)
        log_id = intent.getStringExtra(LOGID)
        study_time = intent.getStringExtra(STUDYTIME)
        videoType = intent.getStringExtra(VIDEOTYPE)
        url = intent.getStringExtra(URL)
        title = intent.getStringExtra(TITLE)
        // Kept only so that onResume and onPause can register and unregister the same listener.
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        initView()
    }

    private fun initView() {
        //使用ijkplayer加载所有媒体
        Jzvd.setMediaInterface(JZMediaIjkplayer())
        videoPlayer.setUp(url, title, JzvdStd.SCREEN_WINDOW_FULLSCREEN)

        // The resume offset set below converts study_time from seconds to milliseconds, so "90"
        // becomes 90000. A value that is not a number throws NumberFormatException.
        videoPlayer.startVideo()
        Log.e(TAG, "-------------播放地址---->$url")
        //如果传入上次播放的时长
        videoPlayer.seekToInAdvance = study_time.toLong() * 1000

        videoPlayer.backButton.setOnClickListener { finish() }
        // Hides the player's battery and clock widgets and uses the enlarge icon on the rotation
        // toggle.
        videoPlayer.batteryTimeLayout.visibility = View.GONE
        videoPlayer.batteryLevel.visibility = View.GONE
        videoPlayer.fullscreenButton.setImageResource(R.drawable.jz_enlarge)
        //全屏按钮切换横竖屏
        videoPlayer.fullscreenButton.setOnClickListener {
            // isLandscape tracks only the orientation this button last requested. Rotations driven
            // by the sensor listener do not update it, so one press may request the orientation
            // already shown.
            if (!isLandscape) {
                //横向
                JZUtils.setRequestedOrientation(this@VideoPlayerActivity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                isLandscape = true
            } else {
                //竖向
                JZUtils.setRequestedOrientation(this@VideoPlayerActivity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                isLandscape = false
            }
        }
    }


    /**
     * 重力感应监听
     */
    val mSensorEventListener = Jzvd.JZAutoFullscreenListener()

    // Unregisters the listener here so that orientation changes are not delivered while the
    // activity is in the background. onResume registers it again.
    override fun onPause() {
        super.onPause()
        Jzvd.goOnPlayOnPause()
        sensorManager?.unregisterListener(mSensorEventListener)
    }

    override fun onResume() {
        super.onResume()
        Jzvd.goOnPlayOnResume()
        // getDefaultSensor returns null on devices without an accelerometer. In that case no
        // listener is registered and auto-rotation does nothing.
        var mSensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager?.registerListener(mSensorEventListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The position is read before releaseAllVideos tears the player down. Milliseconds are
        // divided to whole seconds, so 95400 becomes 95, the same unit that study_time arrives in.
        saveUpdateTime((videoPlayer.getCurrentPositionWhenPlaying() / 1000).toLong())
        Jzvd.releaseAllVideos()
    }

    /**
     * 详情页进度上报
     */
    private fun saveUpdateTime(time: Long) {
        // The position is sent as a decimal string of seconds together with the ids taken from the
        // Intent. The empty callback discards the response.
        ExerciseRepository.PackageRepository.updateProgress(pid, UserManager.getUserId(), mid, log_id, time.toString(), videoType) {
        }
    }
}
