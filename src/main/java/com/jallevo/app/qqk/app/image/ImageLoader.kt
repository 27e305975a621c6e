package com.jallevo.app.qqk.app.image

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.os.AsyncTask
import android.util.Log
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.io.File
import java.util.Locale

/**
 * 描述：图片加载（Glide）与图片缓存
 */
object ImageLoader {

    /** 加载中和加载失败时保留控件原有的图片 */
    fun load(view: ImageView, url: String) {
        if (screenClosed(view)) return
        Glide.with(view).load(url).apply(RequestOptions().placeholder(view.drawable).error(view.drawable)).into(view)
    }

    fun load(view: ImageView, url: String, placeholder: Int) {
        if (screenClosed(view)) return
        Glide.with(view).load(url).apply(RequestOptions().placeholder(placeholder).error(placeholder)).into(view)
    }

    /** tag 标明图片所在的页面，便于排查 */
    fun load(view: ImageView, url: String, tag: String) {
        Log.d("ImageLoader", "$tag: $url")
        load(view, url)
    }

    /** 服务端的回答晚到、页面已关闭时不再加载：Glide 不向已销毁的页面加载图片 */
    private fun screenClosed(view: ImageView): Boolean {
        var context = view.context
        while (context is ContextWrapper && context !is Activity) context = context.baseContext
        return (context as? Activity)?.isDestroyed == true
    }

    fun getCacheSize(context: Context): String {
        val bytes = Glide.getPhotoCacheDir(context)?.walkTopDown()?.filter(File::isFile)?.sumOf(File::length) ?: 0L
        return String.format(Locale.CHINA, "%.2fMB", bytes / 1024.0 / 1024.0)
    }

    fun clearCache(context: Context) {
        Glide.get(context).clearMemory()
        val appContext = context.applicationContext
        AsyncTask.THREAD_POOL_EXECUTOR.execute { Glide.get(appContext).clearDiskCache() }
    }
}
