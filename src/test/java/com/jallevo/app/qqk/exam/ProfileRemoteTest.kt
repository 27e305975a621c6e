package com.jallevo.app.qqk.exam

import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import com.jallevo.app.qqk.user.UserManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRemoteTest : ServerTest() {
    private var failure: Pair<Int, String>? = null

    @Test
    fun loginWithTheRightPasswordFillsTheUserStore() {
        var done = false
        ExerciseRepository.ProfileRemote.login("13800000001", "123456", "", {
            UserManager.saveUser(it)
            done = true
        }, { code, msg -> failure = code to msg }, {})
        awaitMain { done || failure != null }

        assertEquals("1001", UserManager.getUserId())
        assertEquals("13800000001", UserManager.getAccount())
        assertEquals(server.state.accounts[0].token, UserManager.token())
        assertTrue(UserManager.hasExamGoal())
    }

    @Test
    fun aWrongPasswordReachesTheFailureCallbackWithTheServersAnswer() {
        ExerciseRepository.ProfileRemote.login("13800000001", "654321", "", {}, { code, msg -> failure = code to msg }, {})
        awaitMain { failure != null }
        assertEquals(102 to "账号或密码错误", failure)
    }

    @Test
    fun anUnknownOpenIdIsAnsweredWith101() {
        ExerciseRepository.ProfileRemote.loginWithOpenId("no-such-open-id", {}, { code, msg -> failure = code to msg })
        awaitMain { failure != null }
        assertEquals(101, failure!!.first)
    }

    @Test
    fun aServerThatIsDownReachesTheFailurePath() {
        server.stop()
        var exception = false
        ExerciseRepository.ProfileRemote.login("13800000001", "123456", "", {}, { code, msg -> failure = code to msg }, { exception = true })
        ExerciseRepository.ProfileRemote.loginWithOpenId("hwid", {}, { code, msg -> failure = code to msg })
        awaitMain { exception && failure != null }
        assertEquals(-1, failure!!.first)
    }
}
