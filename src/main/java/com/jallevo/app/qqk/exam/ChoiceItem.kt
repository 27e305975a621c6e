package com.jallevo.app.qqk.exam

/**
 * 资料选项：code 提交给服务端，name 用于显示
 */
data class ChoiceItem(val code: String, val name: String)
