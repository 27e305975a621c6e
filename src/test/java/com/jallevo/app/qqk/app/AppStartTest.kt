/*
 * Checks what the application sets up at start for this build's flavor and channel, then what the
 * web page screen and its share sheet hand to the share service. Every web test goes through
 * openWebPage. It starts WebActivity from a plain caller activity, takes the intent that call
 * produced off the started-screens queue and builds the real screen from it, so the screen sees
 * exactly the extras WebActivity.start writes. Shares are read back from
 * ShareAction.getLastShared, and sheet events from an EventBus subscriber, after the main looper
 * has been idled.
 */
package com.jallevo.app.qqk.app

import android.app.Activity
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.qqk.doctor.huawei.R
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    companion object {
        /**
         * Hex text of the certificate that the installed package is given as its signature; it is
         * passed unchanged to Signature, whose String constructor takes hex characters.
         */
        const val WECHAT_CERTIFICATE =
            "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b3009060355040613023836" +
            "31123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c" +
            "54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a30380603" +
            "55040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e74204365" +
            "6e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d343130313131313433" +
            "3933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713" +
            "085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e292043" +
            "6f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f752052657365617263" +
            "6820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a" +
            "864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d6" +
            "0cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba" +
            "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e9302" +
            "03010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce5458" +
            "42d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9" +
            "d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b8914" +
            "99"
    }

    @Test
    fun applicationStartsWithThisBuildsFlavorAndChannel() {
        val app = RuntimeEnvironment.getApplication()
        // The Application instance the runner created must be the one held in AppApplication's
        // static field, which shows start-up ran against that instance.
        assertSame(app, AppApplication.appApplication)
        assertEquals(AppApplication.UMENG_APPKEY_DOCTOR, UMConfigure.getAppKey())
        assertEquals("huawei", UMConfigure.getChannel())
        assertEquals(AppApplication.WX_APPID_HW_DOCTOR, PlatformConfig.getAppId("WEIXIN"))
        // Push must still be running once start-up is over.
        assertFalse(JPushInterface.isPushStopped(app))

        // the WeChat app on the device (with its public certificate), so that registerApp goes through
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            // The package name the WeChat SDK looks for; registerApp goes through only when this
            // package is installed with the expected signature.
            packageName = "com.tencent.mm"
            // The signatures field is deprecated on newer platform levels but is still set here.
            @Suppress("DEPRECATION")
            signatures = arrayOf(Signature(WECHAT_CERTIFICATE))
        })
        // getWxApi is called only after the package is installed, so the registration it makes
        // sees that package.
        val wxApi = AppApplication.getWxApi()
        // The app id is read by reflection from a declared field of the SDK's implementation
        // class; getDeclaredField fails with NoSuchFieldException if the class has no such field.
        val appId = Class.forName("com.tencent.mm.opensdk.openapi.BaseWXApiImplV10").getDeclaredField("appId")
        appId.isAccessible = true
        assertEquals(AppApplication.WX_APPID_HW_DOCTOR, appId.get(wxApi))
    }

    /**
     * Goes through WebActivity.start rather than building the intent by hand, so the test covers
     * the extras that start writes.
     */
    private fun openWebPage(url: String): WebActivity {
        val caller = Robolectric.setupActivity(Activity::class.java)
        // With the flag passed as true, the tests expect the share button to be visible, and the
        // title to read the given text.
        WebActivity.start(caller, url, true, "活动")
        val intent = shadowOf(caller).nextStartedActivity
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    @Test
    fun webActivityOpensThePageItIsGiven() {
        // Robolectric's WebView records the last URL it was asked to load without fetching it, so
        // the loopback address needs nothing to answer.
        val activity = openWebPage("http://127.0.0.1/page")
        assertEquals("http://127.0.0.1/page", shadowOf(activity.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        assertEquals("活动", activity.findViewById<TextView>(R.id.toolbar_title).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.web_share).visibility)
    }

    /**
     * Records the code of every MessageEvent posted on the default bus while registered, of any
     * payload type; it must be registered before the sheet is used to catch its events.
     */
    class ClosedEvents {
        val codes = ArrayList<Int>()
        @Subscribe
        fun onEvent(event: MessageEvent<*>) {
            codes.add(event.code)
        }
    }

    @Test
    fun shareSheetHandsTheChosenTargetToTheShareService() {
        val activity = openWebPage("http://127.0.0.1/page")
        val events = ClosedEvents()
        EventBus.getDefault().register(events)
        activity.findViewById<View>(R.id.web_share).performClick()
        // Idling runs the pending fragment transaction, so findFragmentByTag below finds the sheet
        // the share button opened.
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(ShareListDialogFragment.TAG) as ShareListDialogFragment
        // The moments entry is expected to map to WEIXIN_CIRCLE and to share the page as a web
        // link with its URL and title.
        sheet.view!!.findViewById<View>(R.id.share_moments).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val shared = ShareAction.getLastShared()
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, shared.platform)
        assertEquals("http://127.0.0.1/page", (shared.media as UMWeb).url)
        assertEquals("活动", (shared.media as UMWeb).title)
        // Closing the sheet after a choice posts EVENT_SHARE_CLOSED on the bus.
        assertTrue(events.codes.contains(ShareListDialogFragment.EVENT_SHARE_CLOSED))
        EventBus.getDefault().unregister(events)
    }

    @Test
    fun imageShareSheetSharesTheImageFile() {
        val activity = openWebPage("http://127.0.0.1/page")
        val file = File.createTempFile("report", ".png")
        // The image sheet is built directly with TYPE_IMAGE and the temp file, not opened from the
        // page's share button.
        ShareListDialogFragment.newInstance(activity, ShareListDialogFragment.TYPE_IMAGE, file)
            .show(activity.supportFragmentManager, ShareListDialogFragment.TAG)
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag(ShareListDialogFragment.TAG) as ShareListDialogFragment
        // No looper idle follows this click, so the share must already be recorded when
        // performClick returns.
        sheet.view!!.findViewById<View>(R.id.share_qq).performClick()

        val shared = ShareAction.getLastShared()
        assertEquals(SHARE_MEDIA.QQ, shared.platform)
        // File.equals compares paths, so the share must carry the same file path that was handed
        // to newInstance.
        assertEquals(file, (shared.media as UMImage).file)
    }
}
