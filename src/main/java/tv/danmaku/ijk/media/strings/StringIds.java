/*
 * Holds the int constant app_name in a nested class; no instances can be made.
 */
package tv.danmaku.ijk.media.strings;

public final class StringIds {
    private StringIds() {
    }

    public static final class AppNameIds {
        /**
         * 应用名称.
         */
        public static final int app_name = 0x7f0f0027;

        private AppNameIds() {
        }
    }
}
