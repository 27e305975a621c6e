// Stand-in for the JPush SDK's JPushInterface (a push service, not rebuilt): it keeps what the
// app sets (debug mode, started state, tags and alias) and delivers no pushes.
package cn.jpush.android.api;

import android.content.Context;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static boolean debugMode;
    private static boolean started;
    private static boolean stopped;
    private static Set<String> tags = Collections.emptySet();
    private static String alias = "";

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        started = true;
    }

    public static boolean isPushStopped(Context context) {
        return !started || stopped;
    }

    public static void resumePush(Context context) {
        started = true;
        stopped = false;
    }

    public static void setTags(Context context, int sequence, Set<String> tagSet) {
        // Kept at once and the sequence is ignored; JPush sets tags on its server asynchronously.
        tags = Collections.unmodifiableSet(new LinkedHashSet<>(tagSet));
    }

    public static Set<String> getTags() {
        return tags;
    }

    public static void setAlias(Context context, int sequence, String newAlias) {
        alias = newAlias;
    }

    public static String getAlias() {
        return alias;
    }
}
