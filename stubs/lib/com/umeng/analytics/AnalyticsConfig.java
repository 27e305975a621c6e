// Stand-in for Umeng analytics' AnalyticsConfig: the channel the app started Umeng with.
package com.umeng.analytics;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class AnalyticsConfig {
    public static String getChannel(Context context) {
        return UMConfigure.getChannel();
    }
}
