package com.lanredor.android.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.lanredor.android.R
import com.lanredor.android.app.DeApplication

/**
 * Helper to display a notification in the system notification area.
 *
 * @param context The context from there the notification will be displayed.
 * @param channelId Unique notification channel id.
 * @param channelName This will be visible in the preferences as channel name.
 * @param channelDescription The description can be seen when clicking on the info button in the preferences.
 *
 */
class NotificationChannelHelper(
    private val context: Context,
    val channelId: String,
    val channelName: String,
    val channelDescription: String
) {

    /**
     * Registering in init means the channel exists before any notify call on this instance.
     */
    init {
        this.createChannel()
    }

    /**
     * Creates a new `NotificationChannel` object and registers it with the notification manager.
     * If a channel with the same ID is already registered, the given channel will not replace it.
     */
    private fun createChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = NotificationManagerCompat.from(context)
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = channelDescription

            // Register the channel with the system; you can't change the importance
            // or other notification behaviors after this
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Display a new notification.
     *
     * This function allows the caller to build a notification with ```NotificationCompat.Builder```.
     */
    fun notifyWithBuilder(
        id: Int,
        build: NotificationCompat.Builder.() -> Unit
    ) {
        val notificationManager = NotificationManagerCompat.from(context)

        // Build notification
        val builder = NotificationCompat.Builder(context, channelId)
        // The caller's settings are applied first, then auto-cancel is set, so it is always on
        // whatever the caller chose.
        builder.apply(build)

        // Launch notification
        notificationManager.notify(
            id,
            builder
                .setAutoCancel(true)
                .build()
        )
    }

    /**
     * Display a new notification.
     */
    fun notify(
        id: Int,
        title: String,
        text: String,
        intent: PendingIntent?,
        @DrawableRes icon: Int = R.drawable.ic_stat_name,
        priority: Int = NotificationCompat.PRIORITY_DEFAULT
    ) {
        notifyWithBuilder(id) {
            setSmallIcon(icon)
            setContentTitle(title)
            setContentText(text)
            setPriority(priority)
            // No content intent is set when intent is null.
            intent?.let { setContentIntent(it) }
        }
    }


    companion object {
        const val VERSION = 1


        /**
         * One helper per channel id for the life of the process. Later calls with the same id
         * return the first helper and ignore the new name, description and context.
         */
        @Volatile
        private var channelCache: MutableMap<String, NotificationChannelHelper> = mutableMapOf()


        private fun getOrCreateChannel(
            context: Context,
            channelId: String,
            channelName: String,
            channelDescription: String
        ): NotificationChannelHelper {
            // The unlocked read is the fast path. The second read inside synchronized stops two
            // threads from both building a helper for the same id.
            return channelCache[channelId]
                ?: synchronized(this) {
                    channelCache[channelId]
                        ?: NotificationChannelHelper(
                            context,
                            channelId,
                            channelName,
                            channelDescription
                        ).also {
                            // The cached helper keeps the context passed by the first caller for
                            // this id.
                            channelCache[channelId] = it
                        }
                }
        }

        /**
         * Create or retrieve a channel notification from the specified [context].
         */
        fun createDefaultChannel(context: Context): NotificationChannelHelper {
            // Ids come from the package name, so package "a.b" gives "a.b.channel", distinct from
            // the loan channel's "a.b.checkloans.channel".
            val channelId = context.packageName + ".channel"
            // The name shown in settings is the application's package name, with "Readvale" used
            // if that is null.
            val channelName = DeApplication.instance.packageName ?: "Readvale"
            val channelDescription = context.getString(R.string.notification_channel_description)
            return getOrCreateChannel(context, channelId, channelName, channelDescription)
        }

        /**
         * Create or retrieve a channel notification from the specified [context].
         */
        fun createLoanCheckChannel(context: Context): NotificationChannelHelper {
            val channelId = context.packageName + ".checkloans.channel"
            // The name and the description use the same string resource.
            val channelName = context.getString(R.string.notification_channel_description_check_loans)
            val channelDescription = context.getString(R.string.notification_channel_description_check_loans)
            return getOrCreateChannel(context, channelId, channelName, channelDescription)
        }
    }
}
