/*
 * Stand-in for Readium 2's media navigator (org.readium.kotlin-toolkit, which no registry serves):
 * the controls of a publication that a media service plays, written from the app's callers.
 */
package org.readium.r2.navigator.media

import android.support.v4.media.session.MediaControllerCompat
import kotlin.time.Duration
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.flow.StateFlow
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

class MediaSessionNavigator internal constructor(
    val publication: Publication,
    val publicationId: String,
    private val player: MediaPlayer,
    /** A controller of the service's media session, for the commands the service handles. */
    val controller: MediaControllerCompat,
) {

    val playback: StateFlow<MediaPlayback> get() = player.playback

    val currentLocator: StateFlow<Locator> get() = player.currentLocator

    val isPlaying: Boolean get() = playback.value.isPlaying

    var playbackRate: Float
        get() = player.playbackRate
        set(value) { player.playbackRate = value }

    fun play() = player.play()

    fun pause() = player.pause()

    fun stop() = player.stop()

    /** Moves in the current track. */
    fun seekTo(position: Duration) = player.seekTo(position)

    /** Plays the track at [locator]'s href, from its `t=` fragment or its start. */
    fun go(locator: Locator) {
        val index = publication.readingOrder.indexOfFirst { it.href == locator.href }
        if (index >= 0) player.go(index, locator.time() ?: Duration.ZERO)
    }

    fun goForward() = seekBy(skipInterval)

    fun goBackward() = seekBy(-skipInterval)

    private fun seekBy(offset: Duration) {
        val timeline = playback.value.timeline
        val position = (timeline.position + offset).coerceAtLeast(Duration.ZERO)
        player.seekTo(timeline.duration?.let { position.coerceAtMost(it) } ?: position)
    }

    private companion object {
        val skipInterval = 30.seconds
    }
}

/** The time a locator's `t=` fragment gives, if any. */
fun Locator.time(): Duration? =
    locations.fragments.firstNotNullOfOrNull { it.removePrefix("t=").takeIf { _ -> it.startsWith("t=") }?.toDoubleOrNull() }?.seconds
