// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player). No decoder is rebuilt: the player keeps
// its data source, play state and position; prepareAsync reports prepared on the main thread (duration 0), an
// empty source reports an error, and seekTo moves the position that getCurrentPosition gives back.
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

public class IjkMediaPlayer implements IMediaPlayer {
    private final Handler main = new Handler(Looper.getMainLooper());
    private String dataSource = "";
    private boolean playing;
    private long position;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    public void setDataSource(String path) {
        dataSource = path == null ? "" : path;
    }

    public void prepareAsync() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (dataSource.isEmpty()) {
                    if (onErrorListener != null) onErrorListener.onError(IjkMediaPlayer.this, 1, 0);
                } else if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long msec) {
        position = msec;
    }

    /**
     * Does not advance while playing, unlike ijkplayer.
     */
    public long getCurrentPosition() {
        return position;
    }

    /**
     * Always 0 here; ijkplayer gives the length in ms.
     */
    public long getDuration() {
        return 0;
    }

    public void setSurface(Surface surface) {
    }

    public void setVolume(float left, float right) {
    }

    public void setSpeed(float speed) {
    }

    public void release() {
        playing = false;
        onPreparedListener = null;
        onErrorListener = null;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }
}
