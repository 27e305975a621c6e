/*
 * Sets up the app's third-party services once per process and provides a WeChat API handle
 * configured for the current build. onCreate stores the instance in the companion's
 * appApplication, then initializes MMKV, JPush, Umeng with its share platforms, and the Huawei
 * agent, in that order. The Umeng key and the QQ, Weibo and WeChat credentials are chosen at build
 * time from BuildConfig.FLAVOR. For WeChat, the choice also depends on whether FLAVOR_channel
 * equals the Huawei channel. getWxApi repeats the same WeChat app-ID choice, so when a flavor is
 * added both tables must be updated together.
 */
package com.jallevo.app.qqk.app

import android.app.Application
import android.content.Context
import cn.jpush.android.api.JPushInterface
import com.huawei.android.hms.agent.HMSAgent
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig

/**
 * Application subclass whose onCreate runs before any other app component in the process, so every
 * SDK set up here is ready before screens start.
 */
class AppApplication : Application() {


    /**
     * Order matters: appApplication is assigned first because initHuaWeiService, the Umeng
     * scenario call and getWxApi all read the static field rather than this.
     */
    override fun onCreate() {
        super.onCreate()
        appApplication = this;
        // Runs before the SDK setups so that any MMKV store opened later in the process finds MMKV
        // already initialized.
        MMKV.initialize(this);
        initJPush()
        initUmengShare()
        initHuaWeiService()
    }

    /**
     * Passes the static instance, which equals this only because onCreate assigned it just before;
     * reached any earlier, it would pass null.
     */
    private fun initHuaWeiService() {
        HMSAgent.init(appApplication);
    }

    private fun initUmengShare() {

        // The when has no else branch. A flavor string that matches none of the seven
        // ProductFlavors values leaves Umeng and every share platform unconfigured, but the
        // scenario type and log flag below still run.
        when (BuildConfig.FLAVOR) {
            ProductFlavors.QQK -> {
                // Each branch passes its flavor's own Umeng key, the channel flavor name as the
                // Umeng channel, the phone device type and an empty last argument.
                UMConfigure.init(this, UMENG_APPKEY_QQK, BuildConfig.FLAVOR_channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                PlatformConfig.setQQZone(QQ_APPID, QQ_APPKEY)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY, SinaWeibo_APPSECRET, "")
                PlatformConfig.setWeixin(WX_APPID, WX_APPSECRET)
            }
            ProductFlavors.QQK_NURSE -> {
                UMConfigure.init(this, UMENG_APPKEY_NURSE, BuildConfig.FLAVOR_channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                PlatformConfig.setQQZone(QQ_APPID_NURSE, QQ_APPKEY_NURSE)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_NURSE, SinaWeibo_APPSECRET_NURSE, "")
                // Huawei-channel builds of this flavor get a separate WeChat app ID and secret,
                // and every other channel gets the default pair. Example: QQK_NURSE with
                // FLAVOR_channel equal to channel_huawei uses WX_APPID_HW_NURSE and
                // WX_APPSECRET_HW_NURSE.
                if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                    PlatformConfig.setWeixin(WX_APPID_HW_NURSE, WX_APPSECRET_HW_NURSE)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_NURSE, WX_APPSECRET_NURSE)
                }
            }
            ProductFlavors.QQK_DOCTOR -> {
                UMConfigure.init(this, UMENG_APPKEY_DOCTOR, BuildConfig.FLAVOR_channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                PlatformConfig.setQQZone(QQ_APPID_DOCTOR, QQ_APPKEY_DOCTOR)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_DOCTOR, SinaWeibo_APPSECRET_DOCTOR, "")
                // Same channel split as the other flavors. QQK_DOCTOR on a non-Huawei channel
                // resolves to WX_APPID_DOCTOR, which is the ID getWxApi registers for that build.
                if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                    PlatformConfig.setWeixin(WX_APPID_HW_DOCTOR, WX_APPSECRET_HW_DOCTOR)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_DOCTOR, WX_APPSECRET_DOCTOR)
                }
            }
            ProductFlavors.QQK_VILLAGE -> {
                UMConfigure.init(this, UMENG_APPKEY_VILLAGE, BuildConfig.FLAVOR_channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                PlatformConfig.setQQZone(QQ_APPID_VILLAGE, QQ_APPKEY_VILLAGE)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_VILLAGE, SinaWeibo_APPSECRET_VILLAGE, "")
                PlatformConfig.setWeixin(WX_APPID_VILLAGE, WX_APPSECRET_VILLAGE)
                if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                    PlatformConfig.setWeixin(WX_APPID_HW_VILLAGE, WX_APPSECRET_HW_VILLAGE)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_VILLAGE, WX_APPSECRET_VILLAGE)
                }
            }
            ProductFlavors.QQK_Clinical -> {
                UMConfigure.init(this, UMENG_APPKEY_CLINICAL, BuildConfig.FLAVOR_channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                PlatformConfig.setQQZone(QQ_APPID_CLINICAL, QQ_APPKEY_CLINICAL)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_CLINICAL, SinaWeibo_APPSECRET_CLINICAL, "")
                PlatformConfig.setWeixin(WX_APPID_CLINICAL, WX_APPSECRET_CLINICAL)
                if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                    PlatformConfig.setWeixin(WX_APPID_HW_CLINICAL, WX_APPSECRET_HW_CLINICAL)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_CLINICAL, WX_APPSECRET_CLINICAL)
                }
            }
            ProductFlavors.QQK_CHDoctor -> {
                UMConfigure.init(this, UMENG_APPKEY_CHDOCTOR, BuildConfig.FLAVOR_channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                PlatformConfig.setQQZone(QQ_APPID_CHDOCTOR, QQ_APPKEY_CHDOCTOR)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_CHDOCTOR, SinaWeibo_APPSECRET_CHDOCTOR, "")
                // The Huawei check compares the Gradle-generated channel flavor name with
                // ProductFlavors.channel_huawei, so a renamed channel flavor would fall through to
                // the default pair.
                if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                    PlatformConfig.setWeixin(WX_APPID_HW_CHDOCTOR, WX_APPSECRET_HW_CHDOCTOR)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_CHDOCTOR, WX_APPSECRET_CHDOCTOR)
                }
            }
            ProductFlavors.QQK_CHWeDoctor -> {
                UMConfigure.init(this, UMENG_APPKEY_CHWEDOCTOR, BuildConfig.FLAVOR_channel, UMConfigure.DEVICE_TYPE_PHONE, "");
                PlatformConfig.setQQZone(QQ_APPID_CHWEDOCTOR, QQ_APPKEY_CHWEDOCTOR)
                PlatformConfig.setSinaWeibo(SinaWeibo_APPKEY_CHWEDOCTOR, SinaWeibo_APPSECRET_CHWEDOCTOR, "")
                if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                    PlatformConfig.setWeixin(WX_APPID_HW_CHWEDOCTOR, WX_APPSECRET_HW_CHWEDOCTOR)
                } else {
                    PlatformConfig.setWeixin(WX_APPID_CHWEDOCTOR, WX_APPSECRET_CHWEDOCTOR)
                }
            }
        }


        // Runs after the when for every flavor and sets the normal scenario type, using the static
        // instance as the context.
        MobclickAgent.setScenarioType(appApplication, MobclickAgent.EScenarioType.E_UM_NORMAL)
        // Umeng logging is turned on only when AppToastUtil.isDebug returns true for this context,
        // and is explicitly turned off otherwise.
        if (AppToastUtil.isDebug(this)) {
            UMConfigure.setLogEnabled(true)
        } else {
            UMConfigure.setLogEnabled(false)
        }

    }

    /**
     * The debug flag follows AppToastUtil.isDebug and is set before JPushInterface.init is called.
     */
    private fun initJPush() {
        if (AppToastUtil.isDebug(this)) {
            JPushInterface.setDebugMode(true)
        } else {
            JPushInterface.setDebugMode(false);
        }
        JPushInterface.init(this)
    }


    companion object {

        /**
         * Assigned in onCreate and never cleared here. It stays null until the Application's
         * onCreate has run, so any caller before that point sees null.
         */
        var appApplication: AppApplication? = null

        //QQK
        const val UMENG_APPKEY_QQK = "YOUR_UMENG_APPKEY_QQK"
        /**
         * Credentials for the base QQK flavor, read only by its branches. This flavor has no
         * Huawei-specific WeChat pair, so every channel shares WX_APPID and WX_APPSECRET.
         */
        const val QQ_APPKEY = "YOUR_QQ_APPKEY"
        const val QQ_APPID = "YOUR_QQ_APPID"
        const val WX_APPSECRET = "YOUR_WX_APPSECRET"
        const val WX_APPID = "YOUR_WX_APPID"
        const val SinaWeibo_APPSECRET = "YOUR_SINAWEIBO_APPSECRET"
        const val SinaWeibo_APPKEY = "YOUR_SINAWEIBO_APPKEY"

        //    各渠道QQK
        const val UMENG_APPKEY_CLINICAL = "YOUR_UMENG_APPKEY_CLINICAL"
        /**
         * Each remaining flavor has a group of nine values: Umeng key, QQ key and ID, Weibo secret
         * and key, and two WeChat ID and secret pairs, the HW pair being chosen for the Huawei
         * channel.
         */
        const val QQ_APPKEY_CLINICAL = "YOUR_QQ_APPKEY_CLINICAL"
        const val QQ_APPID_CLINICAL = "YOUR_QQ_APPID_CLINICAL"
        const val SinaWeibo_APPSECRET_CLINICAL = "YOUR_SINAWEIBO_APPSECRET_CLINICAL"
        const val SinaWeibo_APPKEY_CLINICAL = "YOUR_SINAWEIBO_APPKEY_CLINICAL"
        const val WX_APPSECRET_CLINICAL = "YOUR_WX_APPSECRET_CLINICAL"
        const val WX_APPID_CLINICAL = "YOUR_WX_APPID_CLINICAL"
        const val WX_APPSECRET_HW_CLINICAL = "YOUR_WX_APPSECRET_HW_CLINICAL"
        const val WX_APPID_HW_CLINICAL = "YOUR_WX_APPID_HW_CLINICAL"

        /**
         * Values for QQK_VILLAGE, read by its branches in initUmengShare and getWxApi.
         */
        const val UMENG_APPKEY_VILLAGE = "YOUR_UMENG_APPKEY_VILLAGE"
        const val QQ_APPKEY_VILLAGE = "YOUR_QQ_APPKEY_VILLAGE"
        const val QQ_APPID_VILLAGE = "YOUR_QQ_APPID_VILLAGE"
        const val SinaWeibo_APPSECRET_VILLAGE = "YOUR_SINAWEIBO_APPSECRET_VILLAGE"
        const val SinaWeibo_APPKEY_VILLAGE = "YOUR_SINAWEIBO_APPKEY_VILLAGE"
        const val WX_APPSECRET_VILLAGE = "YOUR_WX_APPSECRET_VILLAGE"
        const val WX_APPID_VILLAGE = "YOUR_WX_APPID_VILLAGE"
        const val WX_APPSECRET_HW_VILLAGE = "YOUR_WX_APPSECRET_HW_VILLAGE"
        const val WX_APPID_HW_VILLAGE = "YOUR_WX_APPID_HW_VILLAGE"

        /**
         * Values for QQK_NURSE; the HW WeChat pair applies only when FLAVOR_channel equals
         * channel_huawei.
         */
        const val UMENG_APPKEY_NURSE = "YOUR_UMENG_APPKEY_NURSE"
        const val QQ_APPKEY_NURSE = "YOUR_QQ_APPKEY_NURSE"
        const val QQ_APPID_NURSE = "YOUR_QQ_APPID_NURSE"
        const val SinaWeibo_APPSECRET_NURSE = "YOUR_SINAWEIBO_APPSECRET_NURSE"
        const val SinaWeibo_APPKEY_NURSE = "YOUR_SINAWEIBO_APPKEY_NURSE"
        const val WX_APPSECRET_NURSE = "YOUR_WX_APPSECRET_NURSE"
        const val WX_APPID_NURSE = "YOUR_WX_APPID_NURSE"
        const val WX_APPSECRET_HW_NURSE = "YOUR_WX_APPSECRET_HW_NURSE"
        const val WX_APPID_HW_NURSE = "YOUR_WX_APPID_HW_NURSE"

        /**
         * Values for QQK_DOCTOR, laid out the same way as the other groups.
         */
        const val UMENG_APPKEY_DOCTOR = "YOUR_UMENG_APPKEY_DOCTOR"
        const val QQ_APPKEY_DOCTOR = "YOUR_QQ_APPKEY_DOCTOR"
        const val QQ_APPID_DOCTOR = "YOUR_QQ_APPID_DOCTOR"
        const val SinaWeibo_APPSECRET_DOCTOR = "YOUR_SINAWEIBO_APPSECRET_DOCTOR"
        const val SinaWeibo_APPKEY_DOCTOR = "YOUR_SINAWEIBO_APPKEY_DOCTOR"
        const val WX_APPSECRET_DOCTOR = "YOUR_WX_APPSECRET_DOCTOR"
        const val WX_APPID_DOCTOR = "YOUR_WX_APPID_DOCTOR"
        const val WX_APPSECRET_HW_DOCTOR = "YOUR_WX_APPSECRET_HW_DOCTOR"
        const val WX_APPID_HW_DOCTOR = "YOUR_WX_APPID_HW_DOCTOR"

        /**
         * Values for QQK_CHDoctor.
         */
        const val UMENG_APPKEY_CHDOCTOR = "YOUR_UMENG_APPKEY_CHDOCTOR"
        const val QQ_APPKEY_CHDOCTOR = "YOUR_QQ_APPKEY_CHDOCTOR"
        const val QQ_APPID_CHDOCTOR = "YOUR_QQ_APPID_CHDOCTOR"
        const val SinaWeibo_APPSECRET_CHDOCTOR = "YOUR_SINAWEIBO_APPSECRET_CHDOCTOR"
        const val SinaWeibo_APPKEY_CHDOCTOR = "YOUR_SINAWEIBO_APPKEY_CHDOCTOR"
        const val WX_APPSECRET_CHDOCTOR = "YOUR_WX_APPSECRET_CHDOCTOR"
        const val WX_APPID_CHDOCTOR = "YOUR_WX_APPID_CHDOCTOR"
        const val WX_APPSECRET_HW_CHDOCTOR = "YOUR_WX_APPSECRET_HW_CHDOCTOR"
        const val WX_APPID_HW_CHDOCTOR = "YOUR_WX_APPID_HW_CHDOCTOR"


        /**
         * Values for QQK_CHWeDoctor.
         */
        const val UMENG_APPKEY_CHWEDOCTOR = "YOUR_UMENG_APPKEY_CHWEDOCTOR"
        const val QQ_APPKEY_CHWEDOCTOR = "YOUR_QQ_APPKEY_CHWEDOCTOR"
        const val QQ_APPID_CHWEDOCTOR = "YOUR_QQ_APPID_CHWEDOCTOR"
        const val SinaWeibo_APPSECRET_CHWEDOCTOR = "YOUR_SINAWEIBO_APPSECRET_CHWEDOCTOR"
        const val SinaWeibo_APPKEY_CHWEDOCTOR = "YOUR_SINAWEIBO_APPKEY_CHWEDOCTOR"
        const val WX_APPSECRET_CHWEDOCTOR = "YOUR_WX_APPSECRET_CHWEDOCTOR"
        const val WX_APPID_CHWEDOCTOR = "YOUR_WX_APPID_CHWEDOCTOR"
        const val WX_APPSECRET_HW_CHWEDOCTOR = "YOUR_WX_APPSECRET_HW_CHWEDOCTOR"
        const val WX_APPID_HW_CHWEDOCTOR = "YOUR_WX_APPID_HW_CHWEDOCTOR"

        /**
         * Creates a new IWXAPI on each call and registers it under the same WeChat app ID that
         * initUmengShare set in PlatformConfig for this flavor and channel. Example: QQK_CLINICAL
         * on channel_huawei registers WX_APPID_HW_CLINICAL. A flavor matching no branch returns
         * the handle without registerApp ever being called.
         */
        fun getWxApi(): IWXAPI {
            // Uses the stored Application as the context, so this relies on onCreate having
            // already run.
            val wx_api = WXAPIFactory.createWXAPI(appApplication, null);
            when (BuildConfig.FLAVOR) {
                // QQK has no Huawei variant, so every channel of this flavor registers WX_APPID.
                ProductFlavors.QQK -> {
                    wx_api.registerApp(WX_APPID)
                }
                ProductFlavors.QQK_NURSE -> {
                    if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                        wx_api.registerApp(WX_APPID_HW_NURSE)
                    } else {
                        wx_api.registerApp(WX_APPID_NURSE)
                    }
                }
                ProductFlavors.QQK_DOCTOR -> {
                    if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                        wx_api.registerApp(WX_APPID_HW_DOCTOR)
                    } else {
                        wx_api.registerApp(WX_APPID_DOCTOR)
                    }
                }
                ProductFlavors.QQK_VILLAGE -> {
                    if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                        wx_api.registerApp(WX_APPID_HW_VILLAGE)
                    } else {
                        wx_api.registerApp(WX_APPID_VILLAGE)
                    }
                }
                ProductFlavors.QQK_Clinical -> {
                    if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                        wx_api.registerApp(WX_APPID_HW_CLINICAL)
                    } else {
                        wx_api.registerApp(WX_APPID_CLINICAL)
                    }
                }
                ProductFlavors.QQK_CHDoctor -> {
                    if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                        wx_api.registerApp(WX_APPID_HW_CHDOCTOR)
                    } else {
                        wx_api.registerApp(WX_APPID_CHDOCTOR)
                    }
                }
                ProductFlavors.QQK_CHWeDoctor -> {
                    if (BuildConfig.FLAVOR_channel == ProductFlavors.channel_huawei) {
                        wx_api.registerApp(WX_APPID_HW_CHWEDOCTOR)
                    } else {
                        wx_api.registerApp(WX_APPID_CHWEDOCTOR)
                    }
                }
            }
            // The caller receives the registered handle. Because each call builds and registers a
            // fresh instance, callers that need one shared handle must keep it themselves.
            return wx_api
        }
    }
}
