package com.jallevo.app.qqk.exam

/**
 * 描述：发往服务端的密文包
 */
class TransformPackage<T>(val sign: String, val data: String, val timestamp: String)
