/*
 * Declares a configurable audio engine contract that exposes a media3 Player and publishes a
 * Playback snapshot through a StateFlow. Callers issue control calls such as play, pause, seek and
 * skip, and then observe the resulting state in playback. An error shows up there as a Failure
 * state holding an engine-specific Error.
 */
package org.readium.navigator.media.audio

import androidx.media3.common.Player
import kotlin.time.Duration
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.navigator.preferences.Configurable
import org.readium.r2.shared.ExperimentalReadiumApi

@ExperimentalReadiumApi
public interface AudioEngine<S : Configurable.Settings, P : Configurable.Preferences<P>> :
    Configurable<S, P> {
    /**
     * A snapshot of the播放器的状态.
     *
     * @param state 播放器的状态.
     * @param playWhenReady 是否当前准备播放.
     * @param index 当前播放的索引.
     * @param offset 当前播放的偏移.
     * @param buffered 已缓冲的时长.
     */
    public data class Playback(
        val state: PlaybackState,
        val playWhenReady: Boolean,
        val index: Int,
        val offset: Duration,
        val buffered: Duration?
    )

    /**
     * 这是播放器的状态.
     */
    public sealed class PlaybackState {

        data object Ready : PlaybackState()
        data object Ended : PlaybackState()

        data object Buffering : PlaybackState()

        data class Failure(val error: Error) : PlaybackState()
    }

    /**
     * A StateFlow always holds a value, so a new collector gets the latest snapshot at once.
     */
    public val playback: StateFlow<Playback>

    public val player: Player

    /**
     * 这是一个错误，表示播放器发生的错误.
     */
    public interface Error : org.readium.r2.shared.util.Error

    // Player control.

    public fun play()
    public fun pause()

    public fun close()

    /**
     * Takes an item index plus an offset, whereas seekTo takes only an offset.
     */
    public fun seekToItem(index: Int, offset: Duration)
    public fun seekTo(offset: Duration)
    public fun skipToNext()
    public fun skipToPrevious()
}
