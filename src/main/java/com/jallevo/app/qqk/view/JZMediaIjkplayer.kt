/*
 * Lets the Jzvd player drive an ijkplayer instance. prepare creates a new player for the current
 * URL, the control methods forward to it, and release drops it. Each forwarding call is null-safe,
 * so calls before prepare or after release do nothing and the getters return 0 or false. The
 * prepared and error callbacks are posted to the main thread for the current Jzvd.
 */
package com.jallevo.app.qqk.view

import android.os.Handler
import android.os.Looper
import android.view.Surface
import cn.jzvd.JZMediaInterface
import cn.jzvd.JZMediaManager
import cn.jzvd.JzvdMgr
import tv.danmaku.ijk.media.player.IMediaPlayer
import tv.danmaku.ijk.media.player.IjkMediaPlayer

/**
 * 用 ijkplayer 播放的 Jzvd 媒体接口；播放器的回调转给当前的 Jzvd
 */
class JZMediaIjkplayer : JZMediaInterface(), IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener {
    private var ijkMediaPlayer: IjkMediaPlayer? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    override fun prepare() {
        val player = IjkMediaPlayer()
        player.setOnPreparedListener(this)
        player.setOnErrorListener(this)
        player.setDataSource(jzDataSource.currentUrl.toString())
        player.prepareAsync()
        ijkMediaPlayer = player
        // A surface that already exists is attached at once; a later one arrives through
        // setSurface.
        JZMediaManager.surface?.let { player.setSurface(it) }
    }

    override fun start() {
        ijkMediaPlayer?.start()
    }

    override fun pause() {
        ijkMediaPlayer?.pause()
    }

    override fun isPlaying(): Boolean = ijkMediaPlayer?.isPlaying ?: false

    override fun seekTo(time: Long) {
        ijkMediaPlayer?.seekTo(time)
    }

    override fun release() {
        ijkMediaPlayer?.release()
        ijkMediaPlayer = null
    }

    override fun getCurrentPosition(): Long = ijkMediaPlayer?.currentPosition ?: 0

    override fun getDuration(): Long = ijkMediaPlayer?.duration ?: 0

    override fun setSurface(surface: Surface) {
        ijkMediaPlayer?.setSurface(surface)
    }

    override fun setVolume(leftVolume: Float, rightVolume: Float) {
        ijkMediaPlayer?.setVolume(leftVolume, rightVolume)
    }

    override fun setSpeed(speed: Float) {
        ijkMediaPlayer?.setSpeed(speed)
    }

    override fun onPrepared(mp: IMediaPlayer) {
        // Playback starts as soon as preparation ends, before the Jzvd is notified.
        ijkMediaPlayer?.start()
        mainHandler.post { JzvdMgr.getCurrentJzvd()?.onPrepared() }
    }

    override fun onError(mp: IMediaPlayer, what: Int, extra: Int): Boolean {
        mainHandler.post { JzvdMgr.getCurrentJzvd()?.onError(what, extra) }
        // Returning true marks the error as handled by this listener.
        return true
    }
}
