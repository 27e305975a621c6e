/*
 * Base of every request body: it carries a timestamp taken at construction, and each subclass
 * supplies its signing key string.
 */
package com.jallevo.app.qqk.exam

/**
 * 描述：请求体基类。timestamp 随请求一起序列化，并参与签名；
 * getRequestKey() 返回请求字段名按字母序的拼接（包含 timestamp）。
 */
abstract class BaseRequest {
    /**
     * Set once per object, in whole seconds, so sending the same object again sends the same
     * value.
     */
    private val timestamp: String = (System.currentTimeMillis() / 1000).toString()

    abstract fun getRequestKey(): String

    fun getTimestamp(): String = timestamp
}
