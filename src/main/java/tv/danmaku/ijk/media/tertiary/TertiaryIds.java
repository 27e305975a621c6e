/*
 * Holds one int constant in a nested class.
 */
package tv.danmaku.ijk.media.tertiary;

public final class TertiaryIds {
    private TertiaryIds() {
    }

    public static final class TertiaryDummyIds {
        /**
         * Callers inline this value at compile time, so changing it needs recompiling them.
         */
        public static final int ijkplayer_dummy = 0x7f0f0084;

        private TertiaryDummyIds() {
        }
    }
}
