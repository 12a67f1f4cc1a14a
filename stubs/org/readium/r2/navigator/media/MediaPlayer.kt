/*
 * Stand-in for Readium 2's navigator media player (org.readium.kotlin-toolkit, which no registry
 * serves): the player a media service builds for a publication, written from the app's callers.
 */
package org.readium.r2.navigator.media

import kotlin.time.Duration
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator

interface MediaPlayer {

    /** Told when the player stops for good or cannot read a track. */
    interface Listener {
        fun onPlayerStopped()
        fun onResourceLoadFailed(link: Link, error: Resource.Exception)
    }

    var listener: Listener?

    /** The speed, 1 being normal. */
    var playbackRate: Float

    val playback: StateFlow<MediaPlayback>

    /** The place being played, in the reading order, as a locator (fragment `t=` seconds). */
    val currentLocator: StateFlow<Locator>

    fun play()
    fun pause()
    fun stop()
    fun seekTo(position: Duration)
    fun go(index: Int, position: Duration)
    fun close()
}
