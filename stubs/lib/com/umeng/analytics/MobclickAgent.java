// Stand-in for Umeng analytics' MobclickAgent (an analytics service, not rebuilt): it keeps the
// signed-in profile and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL, E_UM_GAME }

    private static String profile;

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    /**
     * Empty here; Umeng records the session start.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onProfileSignIn(String userId) {
        profile = userId;
    }

    public static void onProfileSignOff() {
        profile = null;
    }

    public static String getProfile() {
        return profile;
    }
}
