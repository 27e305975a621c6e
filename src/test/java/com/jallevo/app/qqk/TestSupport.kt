package com.jallevo.app.qqk

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Runs the main looper until done() holds: server answers arrive on the main thread. */
fun awaitMain(timeoutMillis: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMillis
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for the main thread")
        Thread.sleep(5)
    }
}
