/*
 * Runs audiobook playback as a media service. Once a session navigator exists, the service follows
 * that navigator's current locator and saves each position to the database under the numeric
 * publication id. Whenever the href changes, it queues the current and next reading-order
 * resources for download. Players are ExoMediaPlayer instances built over the download cache, with
 * the saved playback speed applied. Custom session commands start or cancel a sleep timer that
 * posts a pause to the main-thread handler, and stop signals leave through a companion channel
 * shared by every instance.
 */
package com.lanredor.android.utils.media

import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.ResultReceiver
import android.support.v4.media.session.MediaSessionCompat
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.MainActivity
import com.lanredor.android.utils.PreferenceStore
import com.lanredor.android.utils.ToastHelper
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.media.ExoMediaPlayer
import org.readium.r2.navigator.media.MediaPlayer
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.navigator.media.MediaSessionNavigator
import org.readium.r2.navigator.media.PendingMedia
import org.readium.r2.shared.fetcher.Resource
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.indexOfFirstWithHref
import timber.log.Timber

/**
 * Foreground media service playing an [ExoMediaPlayer].
 */
class AudiobookService : MediaService() {

    companion object {

        /**
         * Rendezvous channel exposed with consumeAsFlow, so the returned flow can be collected
         * only once; a second collection throws IllegalStateException.
         */
        private val playerStoppedChannel = Channel<Unit>()
        fun getPlayerStoppedFlow(): Flow<Unit> = playerStoppedChannel.consumeAsFlow()

    }

    /**
     * Resolved on first use rather than during construction.
     */
    private val dao by lazy { CantookDatabase.getInstance(this).publicationDao() }

    private val handler: Handler = Handler(Looper.getMainLooper())
    // Pauses playback when the sleep timer fires.
    private val sleepTimerRunnable: Runnable = Runnable { mediaSession.controller.transportControls.pause() }

    /**
     * Href of the last locator handled, so preloading runs once per resource change instead of on
     * every position update.
     */
    private var currentHref: String? = null

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun onCreate() {
        super.onCreate()

        // Runs in the service's coroutine scope for the service's lifetime.
        launch {
            navigator
                // Stream the currently playing `Locator` changes.
                .flatMapLatest {
                    // A null navigator yields no locators. flatMapLatest cancels the previous
                    // navigator's locator stream whenever a new value arrives.
                    if(it == null){
                        emptyFlow<Pair<MediaSessionNavigator, Locator>>()
                    } else {
                        it.currentLocator.map { locator -> it to locator}
                    }
                }
                .collect { (sessionNavigator, locator) ->

                    sessionNavigator.publicationId.toIntOrNull()?.let { dao.setCurrentLocation(it, locator) }

                    // Example: two locators in the same file at different times share an href, so
                    // only the first one triggers preloading.
                    if (currentHref != locator.href) {
                        currentHref = locator.href

                        preloadResources(sessionNavigator.publication, locator.href)
                    }

                }
        }

    }

    /**
     * Example: with a five-item reading order and the current href at index 2, items 2 and 3 are
     * queued; at index 4 only item 4 is queued. An href not found in the reading order queues just
     * itself.
     */
    private fun preloadResources(publication: Publication, currentHref: String) {
        fun downloadResource(href: String) {
            val uri = Uri.parse(href)
            MediaDownloadService.addDownload(this, uri)
        }

        downloadResource(currentHref)

        val currentIndex = publication.readingOrder.indexOfFirstWithHref(currentHref) ?: return
        val nextHref = publication.readingOrder.getOrNull(currentIndex + 1)?.href ?: return

        downloadResource(nextHref)
    }

    private fun cancelSleepTimer() {
        Timber.i("Cancelling sleep timer")
        handler.removeCallbacks(sleepTimerRunnable)
    }

    private fun startSleepTimer(duration: Duration) {
        Timber.i("Starting sleep timer with $duration")
        // Clearing first means a new timer replaces a pending one rather than scheduling two
        // pauses.
        handler.removeCallbacks(sleepTimerRunnable)
        handler.postDelayed(sleepTimerRunnable, duration.inWholeMilliseconds)
    }

    override fun onDestroy() {
        // Stops a pending pause from running against a destroyed session.
        handler.removeCallbacks(sleepTimerRunnable)
        super.onDestroy()
    }

    override suspend fun coverOfPublication(
        publicationId: String,
        publication: Publication
    ): Bitmap? {
        return withContext(Dispatchers.IO) {
            // A missing publication or null cover yields null. The try covers only decoding, and
            // decodeFile itself returns null for unreadable files.
            dao.getPublicationById(publicationId.toInt())?.cover?.let {
                try {
                    BitmapFactory.decodeFile(it)
                }catch (e: Exception){
                    null
                }
            }
        }
    }

    override fun onPlayerStopped() {
        // trySend never suspends. On this unbuffered channel the signal reaches only a collector
        // already waiting, and is dropped otherwise.
        playerStoppedChannel.trySend(Unit)
    }

    override fun onResourceLoadFailed(link: Link, error: Resource.Exception) {
        ToastHelper.showLongMessage(this, error.getUserMessage(this))
    }

    override suspend fun onCreateNotificationIntent(
        publicationId: String,
        publication: Publication
    ): PendingIntent? {
        // FLAG_IMMUTABLE exists from API 23, so older devices get no flags.
        val flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0
        val intent = Intent(this, MainActivity::class.java).apply {
            addCategory(Intent.CATEGORY_LAUNCHER)
            action = Intent.ACTION_MAIN
        }
        return PendingIntent.getActivity(this, 0, intent, flags)
    }

    override fun onCreatePlayer(
        mediaSession: MediaSessionCompat,
        media: PendingMedia
    ): MediaPlayer {
        // Throws IllegalArgumentException before any player is created.
        require(media.publication.readingOrder.isNotEmpty()) { "Tried to play an audiobook with an empty readingOrder" }

        return ExoMediaPlayer(
            this,
            mediaSession,
            media,
            MediaDownloadService.createCache(this)
        ).apply {
            // Reads the stored speed and falls back to 1x when none is saved.
            playbackRate = PreferenceStore.getInstance(this@AudiobookService).getFloat("playback_speed", 1f)
        }
    }


    override fun onCommand(command: String, args: Bundle?, cb: ResultReceiver?): Boolean {
        when (command) {
            "com.lanredor.android.AudiobookService.COMMAND_START_SLEEP_TIMER" -> {
                if (args != null) {
                    // A missing "duration" becomes -1 ms and is ignored. Example: 600000 gives a
                    // ten-minute timer. Either way the command reports itself handled.
                    val duration = args.getLong("duration", -1).milliseconds
                    if (duration.isPositive()) {
                        startSleepTimer(duration)
                    }
                }
                return true
            }
            "com.lanredor.android.AudiobookService.COMMAND_CANCEL_SLEEP_TIMER" -> {
                cancelSleepTimer()
                return true
            }
            else -> {
                // Unknown commands go to MediaService's default handling.
                return super.onCommand(command, args, cb)
            }
        }
    }
}
