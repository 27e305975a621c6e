/*
 * Holds one int constant in a nested class that can never be instantiated.
 */
package tv.danmaku.ijk.media.secondary;

public final class SecondaryIds {
    private SecondaryIds() {
    }

    public static final class SecondaryDummyIds {
        public static final int ijkplayer_dummy = 0x7f0f0084;

        private SecondaryDummyIds() {
        }
    }
}
