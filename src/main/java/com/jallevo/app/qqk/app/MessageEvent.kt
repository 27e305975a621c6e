package com.jallevo.app.qqk.app

/**
 * 描述：EventBus 事件，code 区分事件，data 为携带的数据
 */
class MessageEvent<T>(val code: Int, val data: T? = null)
