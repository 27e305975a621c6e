package com.jallevo.app.qqk.app

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.jallevo.app.qqk.base.BaseActivity
import com.qqk.doctor.huawei.R

/**
 * 描述：网页：加载传入的地址，可带标题和分享按钮
 */
open class WebActivity : BaseActivity() {

    companion object {
        const val KEY_URL = "KEY_URL"
        const val KEY_SHARE = "KEY_SHARE"
        const val KEY_TITLE = "KEY_TITLE"

        fun start(context: Context, url: String, share: Boolean = false, title: String = "") {
            context.startActivity(
                Intent(context, WebActivity::class.java)
                    .putExtra(KEY_URL, url)
                    .putExtra(KEY_SHARE, share)
                    .putExtra(KEY_TITLE, title)
            )
        }
    }

    private lateinit var webView: WebView

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web)
        val url = intent.getStringExtra(KEY_URL) ?: ""
        val title = intent.getStringExtra(KEY_TITLE) ?: ""
        findViewById<ImageView>(R.id.toolbar_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.toolbar_title).text = title
        val share = findViewById<TextView>(R.id.web_share)
        if (intent.getBooleanExtra(KEY_SHARE, false)) {
            share.visibility = View.VISIBLE
            share.setOnClickListener { ShareListDialogFragment.share(this, url, title, title) }
        }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = WebViewClient()
        webView.loadUrl(url)
    }

    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack() else super.onBackPressed()
    }
}
