package com.jallevo.app.qqk.app

import android.content.Context
import android.content.DialogInterface
import android.support.v4.app.FragmentActivity
import android.view.View
import com.jallevo.app.qqk.view.BaseFragmentDialog
import com.qqk.doctor.huawei.R
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import java.io.File

/**
 * 描述：分享面板：微信、朋友圈、QQ、QQ空间、微博。分享网页、本应用或一张图片（TYPE_IMAGE），
 * 关闭时发出事件 9
 */
class ShareListDialogFragment : BaseFragmentDialog() {

    companion object {
        const val TAG = "ShareListDialogFragment"
        const val TYPE_WEB = 0
        const val TYPE_IMAGE = 7
        const val EVENT_SHARE_CLOSED = 9

        fun newInstance(context: Context, type: Int, file: File? = null): ShareListDialogFragment {
            val fragment = ShareListDialogFragment()
            fragment.type = type
            fragment.file = file
            fragment.title = context.getString(R.string.app_name)
            fragment.url = BuildConfig.API_BASE_URL
            return fragment
        }

        /** 分享网页 url，text 为描述，title 为标题 */
        fun share(activity: FragmentActivity, url: String, text: String, title: String) {
            val fragment = newInstance(activity, TYPE_WEB)
            fragment.url = url
            fragment.text = text
            fragment.title = title
            fragment.show(activity.supportFragmentManager, TAG)
        }
    }

    private var type = TYPE_WEB
    private var file: File? = null
    private var url = ""
    private var text = ""
    private var title = ""

    override fun getDialogLayoutID(): Int = R.layout.dialog_share_list

    override fun initView(layout: View) {
        mapOf(
            R.id.share_wechat to SHARE_MEDIA.WEIXIN,
            R.id.share_moments to SHARE_MEDIA.WEIXIN_CIRCLE,
            R.id.share_qq to SHARE_MEDIA.QQ,
            R.id.share_qzone to SHARE_MEDIA.QZONE,
            R.id.share_weibo to SHARE_MEDIA.SINA
        ).forEach { (id, platform) ->
            layout.findViewById<View>(id).setOnClickListener { share(platform) }
        }
        layout.findViewById<View>(R.id.share_cancel).setOnClickListener { dismiss() }
    }

    private fun share(platform: SHARE_MEDIA) {
        val image = file
        val media: Any = if (type == TYPE_IMAGE && image != null) {
            UMImage(activity, image)
        } else {
            val web = UMWeb(url)
            web.setTitle(title)
            web.setDescription(text)
            web
        }
        ShareAction(activity).setPlatform(platform).withMedia(media).share()
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        EventBusUtil.sendEvent(MessageEvent(EVENT_SHARE_CLOSED))
    }
}
