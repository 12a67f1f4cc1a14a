/*
 * Stand-in for Readium 2's navigator media service (org.readium.kotlin-toolkit, which no registry
 * serves), written from the app's callers: an Android service holding a media session and the one
 * publication it plays. A subclass builds the player (onCreatePlayer) and handles custom session
 * commands (onCommand); the app reaches the playing publication through connect(...).currentNavigator.
 */
package org.readium.r2.navigator.media

import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.IBinder
import android.os.ResultReceiver
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication

abstract class MediaService : Service(), CoroutineScope by MainScope() {

    lateinit var mediaSession: MediaSessionCompat
        private set

    /** The navigator of the publication this service plays, if any. */
    val navigator: StateFlow<MediaSessionNavigator?> get() = currentNavigator

    open suspend fun coverOfPublication(publicationId: String, publication: Publication): Bitmap? = null

    open suspend fun onCreateNotificationIntent(publicationId: String, publication: Publication): PendingIntent? = null

    abstract fun onCreatePlayer(mediaSession: MediaSessionCompat, media: PendingMedia): MediaPlayer

    open fun onPlayerStopped() = Unit

    open fun onResourceLoadFailed(link: Link, error: Resource.Exception) = Unit

    /** A custom command sent to the media session; true when handled. */
    open fun onCommand(command: String, args: Bundle?, cb: ResultReceiver?): Boolean = false

    override fun onCreate() {
        super.onCreate()
        mediaSession = MediaSessionCompat(this, javaClass.simpleName).apply {
            setCallback(object : MediaSessionCompat.Callback() {
                override fun onPlay() { currentNavigator.value?.play() }
                override fun onPause() { currentNavigator.value?.pause() }
                override fun onStop() { currentNavigator.value?.stop() }
                override fun onSeekTo(pos: Long) { currentNavigator.value?.seekTo(pos.milliseconds) }
                override fun onFastForward() { currentNavigator.value?.goForward() }
                override fun onRewind() { currentNavigator.value?.goBackward() }
                override fun onCommand(command: String, extras: Bundle?, cb: ResultReceiver?) {
                    this@MediaService.onCommand(command, extras, cb)
                }
            })
            isActive = true
        }
        running = this
        pendingMedia?.let { pendingMedia = null; open(it) }
    }

    /**
     * This stub returns null, so no client can bind to the service; the app reaches it only
     * through Connection and the companion's shared state. Readium's MediaService is a
     * MediaBrowserServiceCompat, and its connect binds to the service through a media browser.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        currentNavigator.value?.let { closePlayer() }
        running = null
        mediaSession.release()
        cancel()
        super.onDestroy()
    }

    private var player: MediaPlayer? = null

    private fun open(media: PendingMedia) {
        closePlayer()
        val newPlayer = onCreatePlayer(mediaSession, media)
        newPlayer.listener = object : MediaPlayer.Listener {
            override fun onPlayerStopped() = this@MediaService.onPlayerStopped()
            override fun onResourceLoadFailed(link: Link, error: Resource.Exception) = this@MediaService.onResourceLoadFailed(link, error)
        }
        player = newPlayer
        currentNavigator.value = MediaSessionNavigator(media.publication, media.publicationId, newPlayer, mediaSession.controller)
        launch {
            mediaSession.setSessionActivity(onCreateNotificationIntent(media.publicationId, media.publication))
            mediaSession.setMetadata(
                MediaMetadataCompat.Builder()
                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE, media.publication.metadata.title)
                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, media.publication.metadata.authors.joinToString(", ") { it.name })
                    .putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART, coverOfPublication(media.publicationId, media.publication))
                    .build()
            )
        }
    }

    private fun closePlayer() {
        currentNavigator.value = null
        player?.close()
        player = null
    }

    /** The app's side of a media service: what it plays, and a way to have it play a publication. */
    class Connection internal constructor(private val serviceClass: Class<out MediaService>) {

        val currentNavigator: StateFlow<MediaSessionNavigator?> get() = MediaService.currentNavigator

        /** Has the service play [publication] from [locator] (starting the service first when it isn't running). */
        fun play(context: Context, publication: Publication, publicationId: String, locator: org.readium.r2.shared.publication.Locator?) {
            val media = PendingMedia(publication, publicationId, locator)
            running?.open(media) ?: run {
                pendingMedia = media
                context.startService(Intent(context, serviceClass))
            }
        }
    }

    companion object {
        private val currentNavigator = MutableStateFlow<MediaSessionNavigator?>(null)
        private var running: MediaService? = null
        private var pendingMedia: PendingMedia? = null

        fun connect(serviceClass: Class<out MediaService>): Connection = Connection(serviceClass)
    }
}
