/*
 * Signs a shared question with the hex MD5 of its id followed by KEY.
 */
package com.jallevo.app.qqk.exam

internal fun questionShareSign(questionId: String): String {
    return ApiDataPackage.inMd5("$questionId${ApiDataPackage.KEY}")
}
