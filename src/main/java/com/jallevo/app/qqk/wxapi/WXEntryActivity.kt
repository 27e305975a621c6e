/*
 * Memoizes this activity's view lookups by id, creating the map on the first lookup.
 */
package com.jallevo.app.qqk.wxapi

import android.view.View
import com.umeng.socialize.weixin.view.WXCallbackActivity

class WXEntryActivity : WXCallbackActivity() {
    private var viewCache: HashMap<Int, View?>? = null

    fun findCachedView(id: Int): View? {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var view = cache[id]
        // A stored null reads the same as a missing entry, so ids with no view are looked up again
        // on every call.
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

    fun clearCache() {
        viewCache?.clear()
    }
}
