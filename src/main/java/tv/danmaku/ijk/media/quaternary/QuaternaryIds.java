/*
 * Holds one int constant, equal to the primary, secondary and tertiary dummy ids.
 */
package tv.danmaku.ijk.media.quaternary;

public final class QuaternaryIds {
    private QuaternaryIds() {
    }

    public static final class QuaternaryDummyIds {
        public static final int ijkplayer_dummy = 0x7f0f0084;

        private QuaternaryDummyIds() {
        }
    }
}
