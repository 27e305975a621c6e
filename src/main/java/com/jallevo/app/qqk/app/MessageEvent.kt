package com.jallevo.app.qqk.app

/**
 * 描述：EventBus 事件，code 区分事件，data 为携带的数据
 */
class MessageEvent<T>(val code: Int, val data: T?) {
    companion object {
        /** 不带数据的事件 */
        operator fun invoke(code: Int): MessageEvent<Any> = MessageEvent(code, null)
    }
}
