package com.jallevo.app.qqk.app

/** Names of the product flavors (app dimension) and channels the app is built for. */
object ProductFlavors {
    const val QQK = "QQK"
    const val QQK_NURSE = "QQKNurse"
    const val QQK_DOCTOR = "QQKDoctor"
    const val QQK_VILLAGE = "QQKVillage"
    const val QQK_Clinical = "QQKClinical"
    const val QQK_CHDoctor = "QQKChDoctor"
    const val QQK_CHWeDoctor = "QQKChWeDoctor"
    const val channel_huawei = "huawei"
}
