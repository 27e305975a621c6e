package com.jallevo.app.qqk.course

import android.content.Intent
import cn.jzvd.JZMediaManager
import cn.jzvd.Jzvd
import cn.jzvd.JzvdStd
import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.qqk.doctor.huawei.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The recorded lesson starts from the saved position (seconds) and reports the position reached on leaving. */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest : ServerTest() {
    @Test
    fun playsFromTheSavedPositionAndReportsProgressOnLeaving() {
        signIn()
        // The extras are set under literal keys, so renaming a key the player reads breaks this
        // test.
        val intent = Intent().putExtra("pid", "p1").putExtra("mid", "p1-m2").putExtra("log_id", "log1")
                .putExtra("study_time", "120").putExtra("videoType", "1")
                .putExtra("videoUrl", "http://127.0.0.1:18090/page/p1-m2.mp4").putExtra("title", "1.2 药物效应动力学")
        val controller = Robolectric.buildActivity(VideoPlayerActivity::class.java, intent).setup()
        val player = controller.get().findViewById<JzvdStd>(R.id.videoPlayer)
        // study_time is in seconds: "120" becomes a seek target of 120000 ms.
        assertEquals(120000L, player.seekToInAdvance)

        // Robolectric has no surface, so the player never calls prepare() itself: the test calls it by hand.
        JZMediaManager.instance().jzMediaInterface.prepare()
        awaitMain { player.currentState == Jzvd.CURRENT_STATE_PLAYING }
        assertEquals(120000L, player.currentPositionWhenPlaying)

        // Leaving reports the position; the server stores it under "pid/mid" and records mid as
        // the last lesson of pid.
        controller.pause().stop().destroy()
        val account = server.state.accounts.single { it.userId == "1001" }
        // The reported position equals the start because playback never moved during the test.
        awaitMain { account.progress["p1/p1-m2"] == "120" }
        assertEquals("p1-m2", account.lastStudy["p1"])
    }
}
