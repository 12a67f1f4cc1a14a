/*
 * Runs a Media3 session service whose single MediaSession follows the reader repository's state
 * flow. onCreate collects readerRepository.states on a main-thread scope, and handleReaderState
 * drops any current session before either building a new one from the playback state or stopping
 * the service. The mediaSession field is the shared state: onGetSession hands it to controllers,
 * onStartCommand checks it to decide whether to stop at once, and releaseSession clears it along
 * with the notification. onDestroy releases the session before cancelling the scope.
 */
package com.lanredor.android.ui.reading.media

import android.app.ForegroundServiceStartNotAllowedException
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.annotation.OptIn
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.media3.common.util.UnstableApi
import androidx.media3.session.MediaSession
import androidx.media3.session.MediaSessionService
import com.lanredor.android.app.DeApplication
import com.lanredor.android.ui.reading.PlaybackSessionState
import com.lanredor.android.ui.reading.ReaderRepository
import com.lanredor.android.ui.reading.ReaderState
import com.lanredor.android.ui.reading.PlaybackStartedState
import com.lanredor.android.ui.reading.PlaybackStoppedState
import com.lanredor.android.utils.DebugLogger
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import timber.log.Timber

@OptIn(markerClass = [UnstableApi::class])
class MediaService: MediaSessionService() {

    companion object {
        /**
         * Used both by the brief foreground notification and by the cancel in releaseSession, so
         * releasing a session also clears that notification.
         */
        private const val NOTIFICATION_ID = 1001
    }

    private lateinit var readerRepository: ReaderRepository
    /**
     * Null whenever no playback session is open; this is what onGetSession returns to connecting
     * controllers.
     */
    private var mediaSession: MediaSession? = null
    /**
     * Collection of reader states runs on the main thread and lasts until onDestroy cancels this
     * scope.
     */
    private val scope = MainScope()

    private var logger: DebugLogger? = null

    private fun createLaunchPendingIntent(): PendingIntent {
        val launchIntent = application.packageManager.getLaunchIntentForPackage(application.packageName)
        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent slot on every
        // call, and FLAG_IMMUTABLE stops receivers from altering the intent.
        return PendingIntent.getActivity(applicationContext, 0, launchIntent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
    }

    private fun handleReaderState(state: ReaderState) {
        // Every branch releases the current session first, so at most one session is registered at
        // a time. A stopped state that still has a track gets a fresh session instead of stopping
        // the service.
        when (state) {
            is PlaybackStartedState -> {
                mediaSession?.let { releaseSession(it) }
                createSession(state)
            }
            is PlaybackStoppedState -> {
                mediaSession?.let { releaseSession(it) }
                val track = state.track
                if (track == null) {
                    // No track on the queue, stop.
                    stopSelf()
                }
                else {
                    createSession(state)
                }
            }
            else -> {
                mediaSession?.let { releaseSession(it) }
                stopSelf()
            }
        }
    }

    private fun releaseSession(session: MediaSession) {
        Timber.d("MediaService.releaseSession")
        logger?.log("MediaService.releaseSession")
        // The session is unregistered from the service before it is released.
        removeSession(session)
        session.release()
        val notificationManager = NotificationManagerCompat.from(this)
        notificationManager.cancel(NOTIFICATION_ID)
        // Once the field is cleared, later onStartCommand calls take the foreground-and-stop path
        // and onGetSession returns null.
        mediaSession = null
        logger?.log("media session released")
    }

    private fun startForegroundAndStop(startId: Int) {
        Timber.d("MediaService.startForegroundAndStop")
        val notification =
            NotificationCompat.Builder(this, "default_channel_id")
                .setContentTitle("Media service")
                .setContentText("Media service will stop immediately.")
                .build()
        // A service launched with startForegroundService must call startForeground promptly, so
        // this enters the foreground and leaves it right away, removing the notification.
        try {
            startForeground(NOTIFICATION_ID, notification)
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        }
        catch (ex: Exception) {
            // Only API 31 and above has this exception type, and only there is it logged; any
            // other exception is caught and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                ex is ForegroundServiceStartNotAllowedException) {
                logger?.log(ex.toString())
            }
        }
        // stopSelf(startId) stops only if startId is the latest start request, so a newer start
        // command keeps the service running.
        stopSelf(startId)
    }

    private fun createSession(state: PlaybackSessionState) {
        Timber.d("MediaService.createSession")
        logger?.log("MediaService.createSession")
        val launchIntent = createLaunchPendingIntent()
        // The session id comes from the playback state, and the session's id string is the track
        // id; addSession then registers it with the service.
        val session = MediaSession.Builder(applicationContext, state.sessionId)
            .setSessionActivity(launchIntent)
            .setId(state.track.id.toString())
            .build()
        addSession(session)
        mediaSession = session
        logger?.log("opened session ${session.id}")
    }

    override fun onCreate() {
        // The repository and logger are taken from the application before super.onCreate and
        // before any state is collected.
        val app = application as DeApplication
        readerRepository = app.readerRepository
        logger = app.logger
        Timber.d("MediaService.onCreate")
        logger?.log("MediaService.onCreate")
        super.onCreate()
        // Each emitted state replaces or drops the session for as long as the scope lives.
        readerRepository.states
            .onEach { handleReaderState(it) }
            .launchIn(scope)
    }

    override fun onDestroy() {
        Timber.d("MediaService.onDestroy")
        logger?.log("MediaService.onDestroy")
        // The session is released before the scope is cancelled, so no state handler can create a
        // new session afterward.
        mediaSession?.let { releaseSession(it) }
        scope.cancel()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Timber.d("MediaService.onStartCommand(intent: $intent, flags: $flags $startId)")
        logger?.log("MediaService.onStartCommand(intent: $intent, flags: $flags)")
        // The superclass call runs first so Media3 can process the intent before the session
        // check.
        super.onStartCommand(intent, flags, startId)
        if (mediaSession == null) {
            // Without a session, briefly enter the foreground and stop right away.
            startForegroundAndStop(startId)
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Timber.d("MediaService.onTaskRemoved($rootIntent)")
        logger?.log("MediaService.onTaskRemoved($rootIntent)")
        super.onTaskRemoved(rootIntent)
        // Below API 34 the service reports the event and leaves the foreground itself; on API 34
        // and above it only calls stopSelf.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            readerRepository.reportEvent("onTaskRemoved")
            ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
        }
        stopSelf()
    }

    /**
     * Returning null here turns down the controller's connection.
     */
    override fun onGetSession(controllerInfo: MediaSession.ControllerInfo): MediaSession? {
        Timber.d("MediaService.onGetSession $mediaSession")
        return mediaSession
    }

    override fun onUpdateNotification(session: MediaSession, startInForegroundRequired: Boolean) {
        logger?.log("MediaService.onUpdateNotification(startInForegroundRequired: $startInForegroundRequired)")
        Timber.d("MediaService.onUpdateNotification(startInForegroundRequired: $startInForegroundRequired)")
        super.onUpdateNotification(session, startInForegroundRequired)
    }
}
