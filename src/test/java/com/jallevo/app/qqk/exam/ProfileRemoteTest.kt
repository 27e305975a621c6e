/*
 * Calls the login methods of ExerciseRepository.ProfileRemote directly and stores the failure
 * callback's code and message in failure. Each test then runs the main looper until that value is
 * set. The server's own error codes and messages come through unchanged. When the server is down,
 * both calls end with code -1, and login also calls its exception callback.
 */
package com.jallevo.app.qqk.exam

import com.jallevo.app.qqk.ServerTest
import com.jallevo.app.qqk.awaitMain
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileRemoteTest : ServerTest() {
    /**
     * JUnit makes a new instance for each test, so null means no failure callback has run yet in
     * this test.
     */
    private var failure: Pair<Int, String>? = null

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
