/*
 * Forwards subscriber registration and normal or sticky MessageEvent posting to the default
 * EventBus instance.
 */
package com.jallevo.app.qqk.app

import org.greenrobot.eventbus.EventBus

/**
 * EventBus 工具类
 */
object EventBusUtil {

    fun register(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unregister(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }

    fun sendEvent(event: MessageEvent<*>) {
        EventBus.getDefault().post(event)
    }

    /**
     * Sticky posting also keeps the last event of this class for subscribers registered
     * afterwards.
     */
    fun sendStickyEvent(event: MessageEvent<*>) {
        EventBus.getDefault().postSticky(event)
    }
}
