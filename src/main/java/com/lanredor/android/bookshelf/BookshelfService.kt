/*
 * Keeps a foreground notification in step with the bookshelf state. On creation it takes the
 * bookshelf from the application. It then combines the item list with the latest update, and it
 * rebuilds the notification for each pair that is emitted. An update takes priority over the item
 * list, and when there is neither, the service drops its foreground state and removes the
 * notification. All of this collection runs in a main-thread scope that is cancelled when the
 * service is destroyed.
 */
package com.lanredor.android.bookshelf

import android.Manifest.permission.POST_NOTIFICATIONS
import android.app.Notification
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.lanredor.android.app.DeApplication
import com.lanredor.android.bookshelf.ui.NotificationProvider
import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.suspendCancellableCoroutine

class BookshelfService : Service() {

    // Coroutine scope for the service lifetime
    private val scope = MainScope()

    private lateinit var bookshelf: Bookshelf
    private lateinit var notificationManager: NotificationManagerCompat
    private lateinit var notificationProvider: NotificationProvider

    private fun hasPermission(permission: String): Boolean =
        ContextCompat.checkSelfPermission(application, permission) == PERMISSION_GRANTED

    /**
     * Below Android 13 there is no runtime notification permission, so it counts as granted.
     * Otherwise, without the grant, it suspends until the continuation passed to the
     * PermissionCallback listener is resumed.
     */
    private suspend fun requestNotificationPermission(): Boolean = when {
        Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU -> true
        hasPermission(POST_NOTIFICATIONS) -> true
        else -> suspendCancellableCoroutine { cont ->
            bookshelf.updates.addListener(BookshelfUpdate.PermissionCallback(cont))
        }
    }

    /**
     * Update the service notification from a bookshelf update, or else from the
     * bookshelf items. Without either, the service leaves the foreground.
     */
    private suspend fun updateNotification(
        items: List<Pair<BookshelfItem, BookshelfSection>>,
        update: BookshelfUpdate?,
    ) {
        when (val notification = when {
            update != null -> notificationProvider.create(update)
            items.isNotEmpty() -> notificationProvider.create(items)
            else -> null
        }) {
            null -> ServiceCompat.stopForeground(this, ServiceCompat.STOP_FOREGROUND_REMOVE)
            else -> {
                // The Boolean result is ignored, so startForeground runs whether or not the
                // permission was granted.
                requestNotificationPermission()
                startForeground(NOTIFICATION_ID, notification)

                // This runs inside onEach, so the pause also holds back handling of the next
                // combined pair by half a second.
                delay(500.milliseconds)
            }
        }
    }

    override fun onBind(intent: Intent): IBinder = Binder()

    override fun onCreate() {
        super.onCreate()

        val application = applicationContext as DeApplication
        bookshelf = application.bookshelf
        notificationManager = NotificationManagerCompat.from(this)
        notificationProvider = NotificationProvider(
            application,
            application.notificationSupport.resourceProvider,
            application.notificationSupport.intentProvider
        )

        // combine emits only after both flows have produced a value, and then again whenever
        // either one changes.
        combine(
            bookshelf.items,
            bookshelf.updates.flow
        ) { items, update ->
            items to update
        }.onEach { (items, update) ->
            updateNotification(items, update)
        }.launchIn(scope)
    }

    override fun onDestroy() {
        scope.cancel()
        super.onDestroy()
    }

    companion object {

        private const val NOTIFICATION_ID = 444453
    }
}
