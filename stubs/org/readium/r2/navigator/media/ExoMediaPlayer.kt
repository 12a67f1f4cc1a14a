/*
 * Stand-in for Readium 2's ExoPlayer media player (org.readium.kotlin-toolkit, which no registry
 * serves), written from the app's callers: plays a publication's reading order with androidx.media3's
 * ExoPlayer, reading each track from the publication's container (or the network for an absolute
 * URL) through the media cache it is given.
 */
package org.readium.r2.navigator.media

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.MediaSessionCompat
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.BaseDataSource
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.runBlocking
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication

/**
 * Plays the publication's reading order with androidx.media3's ExoPlayer and publishes its state
 * and locator as StateFlows. In this stub, the media session given is only marked active: it gets
 * no player commands and no metadata, and no playback notification is posted. Readium's
 * ExoMediaPlayer, unlike this stub, connects the player to the session and shows a notification.
 */
class ExoMediaPlayer(
    context: Context,
    mediaSession: MediaSessionCompat,
    media: PendingMedia,
    cache: Cache? = null,
) : MediaPlayer {

    private val publication = media.publication

    private val player: ExoPlayer = ExoPlayer.Builder(context)
        .setMediaSourceFactory(DefaultMediaSourceFactory(dataSourceFactory(context, cache)))
        .build()

    override var listener: MediaPlayer.Listener? = null

    override var playbackRate: Float
        get() = player.playbackParameters.speed
        set(value) { player.setPlaybackSpeed(value); update() }

    private val _playback = MutableStateFlow(MediaPlayback(MediaPlayback.State.Loading, 1.0, MediaPlayback.Timeline(0, Duration.ZERO, null, null)))
    override val playback: StateFlow<MediaPlayback> get() = _playback

    private val _currentLocator = MutableStateFlow(locatorAt(0, Duration.ZERO))
    override val currentLocator: StateFlow<Locator> get() = _currentLocator

    /** Positions change without events while playing: they are read again twice a second. */
    private val handler = Handler(Looper.getMainLooper())
    private val poll = object : Runnable {
        override fun run() {
            update()
            if (player.isPlaying) handler.postDelayed(this, 500)
        }
    }

    init {
        player.setMediaItems(publication.readingOrder.map { link ->
            // A track of the container is cached under the publication's id too: two books' tracks may have the same href.
            val uri = Uri.parse(link.href)
            MediaItem.Builder().setUri(uri).setMediaId(link.href).setCustomCacheKey(if (uri.scheme == null) "${media.publicationId}/${link.href}" else null)
                .setMediaMetadata(MediaMetadata.Builder().setTitle(link.title).build()).build()
        })
        val index = media.locator?.let { locator -> publication.readingOrder.indexOfFirst { it.href == locator.href } }?.takeIf { it >= 0 } ?: 0
        player.seekTo(index, media.locator?.time()?.inWholeMilliseconds ?: 0)
        player.addListener(object : Player.Listener {
            override fun onEvents(player: Player, events: Player.Events) {
                handler.removeCallbacks(poll)
                poll.run()
            }

            override fun onPlayerError(error: PlaybackException) {
                publication.readingOrder.getOrNull(player.currentMediaItemIndex)?.let {
                    listener?.onResourceLoadFailed(it, Resource.Exception.Unavailable(error))
                }
            }
        })
        mediaSession.isActive = true
        player.prepare()
    }

    /** Prepares again a player that was stopped. */
    override fun play() {
        if (player.playbackState == Player.STATE_IDLE) player.prepare()
        player.play()
    }

    override fun pause() = player.pause()

    override fun stop() {
        player.pause()
        player.stop()
        listener?.onPlayerStopped()
    }

    override fun seekTo(position: Duration) = player.seekTo(position.inWholeMilliseconds)

    override fun go(index: Int, position: Duration) = player.seekTo(index, position.inWholeMilliseconds)

    override fun close() {
        handler.removeCallbacks(poll)
        player.release()
    }

    private fun update() {
        val index = player.currentMediaItemIndex
        val position = player.currentPosition.milliseconds
        val duration = player.duration.takeIf { it != C.TIME_UNSET }?.milliseconds
        // Paused only when asked to pause; at the end of the book, or stopped, it is idle.
        val state = when {
            player.isPlaying -> MediaPlayback.State.Playing
            !player.playWhenReady -> MediaPlayback.State.Paused
            player.playbackState == Player.STATE_BUFFERING || player.playbackState == Player.STATE_READY -> MediaPlayback.State.Loading
            else -> MediaPlayback.State.Idle
        }
        _playback.value = MediaPlayback(state, player.playbackParameters.speed.toDouble(), MediaPlayback.Timeline(index, position, duration, player.bufferedPosition.milliseconds))
        _currentLocator.value = locatorAt(index, position, duration)
    }

    /** The locator of [position] in track [index]; its total progression counts tracks as equal parts. */
    private fun locatorAt(index: Int, position: Duration, duration: Duration? = null): Locator {
        val link = publication.readingOrder.getOrNull(index) ?: publication.readingOrder.first()
        val progression = duration?.takeIf { it.isPositive() }?.let { (position / it).coerceIn(0.0, 1.0) } ?: 0.0
        return Locator(
            href = link.href, type = link.type ?: "audio/*", title = link.title,
            locations = Locator.Locations(
                fragments = listOf("t=${position.inWholeMilliseconds / 1000.0}"),
                progression = progression,
                totalProgression = (index + progression) / publication.readingOrder.size,
            ),
        )
    }

    private fun dataSourceFactory(context: Context, cache: Cache?): DataSource.Factory {
        val upstream = DataSource.Factory {
            val network = DefaultDataSource.Factory(context).createDataSource()
            PublicationDataSource(publication, network)
        }
        return if (cache == null) upstream else CacheDataSource.Factory().setCache(cache).setUpstreamDataSourceFactory(upstream)
    }
}

/** Reads a track from the publication's container, or from [network] when its href is an absolute URL. */
private class PublicationDataSource(private val publication: Publication, private val network: DataSource) : BaseDataSource(true) {

    private var uri: Uri? = null
    private var bytes: ByteArray? = null
    private var offset = 0
    private var remaining = 0
    private var fromNetwork = false

    override fun open(dataSpec: DataSpec): Long {
        uri = dataSpec.uri
        val href = dataSpec.uri.toString()
        fromNetwork = dataSpec.uri.scheme != null
        if (fromNetwork) return network.open(dataSpec)
        transferInitializing(dataSpec)
        val link = publication.readingOrder.firstOrNull { it.href == href } ?: org.readium.r2.shared.publication.Link(href)
        val data = runBlocking { publication.get(link).read() }.getOrThrow()
        bytes = data
        offset = dataSpec.position.toInt()
        remaining = if (dataSpec.length == C.LENGTH_UNSET.toLong()) data.size - offset else dataSpec.length.toInt()
        transferStarted(dataSpec)
        return remaining.toLong()
    }

    override fun read(buffer: ByteArray, offset: Int, length: Int): Int {
        if (fromNetwork) return network.read(buffer, offset, length)
        if (remaining == 0) return C.RESULT_END_OF_INPUT
        val count = minOf(length, remaining)
        System.arraycopy(bytes!!, this.offset, buffer, offset, count)
        this.offset += count
        remaining -= count
        bytesTransferred(count)
        return count
    }

    override fun getUri(): Uri? = uri

    override fun close() {
        if (fromNetwork) network.close()
        else if (bytes != null) transferEnded()
        bytes = null
    }
}
