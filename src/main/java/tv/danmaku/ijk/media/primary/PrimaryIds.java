/*
 * Non-instantiable holders expose one compile-time int constant through a nested class.
 */
package tv.danmaku.ijk.media.primary;

public final class PrimaryIds {
    private PrimaryIds() {
    }

    public static final class PrimaryDummyIds {
        public static final int ijkplayer_dummy = 0x7f0f0084;

        private PrimaryDummyIds() {
        }
    }
}
