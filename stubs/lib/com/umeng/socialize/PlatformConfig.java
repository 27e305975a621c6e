// Stand-in for Umeng share's PlatformConfig: it keeps the platform keys the app sets.
package com.umeng.socialize;

import java.util.HashMap;
import java.util.Map;

public class PlatformConfig {
    private static final Map<String, String> appIds = new HashMap<>();

    /**
     * Drops key here; Umeng keeps it.
     */
    public static void setQQZone(String id, String key) {
        appIds.put("QQ", id);
    }

    public static void setSinaWeibo(String key, String secret, String redirectUrl) {
        appIds.put("SINA", key);
    }

    public static void setWeixin(String id, String secret) {
        appIds.put("WEIXIN", id);
    }

    public static String getAppId(String platform) {
        return appIds.get(platform);
    }
}
