/*
 * Stand-in for Readium 2's navigator media playback state (org.readium.kotlin-toolkit, which no
 * registry serves): what the app reads of a playing audiobook, written from its callers.
 */
package org.readium.r2.navigator.media

import kotlin.time.Duration

/** Where a player stands: its state, its speed and its place in the current track. */
data class MediaPlayback(val state: State, val rate: Double, val timeline: Timeline) {

    enum class State { Idle, Loading, Playing, Paused }

    /** The place in the current track of the reading order ([index]), its length once known and how much is buffered. */
    data class Timeline(val index: Int, val position: Duration, val duration: Duration?, val buffered: Duration?)

    val isPlaying: Boolean get() = state == State.Playing
}

/** A publication handed to a media service to play, from [locator] or its start. */
data class PendingMedia(
    val publication: org.readium.r2.shared.publication.Publication,
    val publicationId: String,
    val locator: org.readium.r2.shared.publication.Locator?,
)
