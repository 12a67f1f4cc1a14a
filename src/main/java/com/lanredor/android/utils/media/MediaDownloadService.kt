/*
 * Runs a Media3 foreground download service that saves network media into an on-disk cache for
 * offline playback. The service builds a DownloadManager from the Readium HTTP client, the cache
 * and the database provider, and Media3 calls back for the progress notification and the
 * WorkManager scheduler. The cache and database provider are kept in companion fields, which
 * createCache and createDatabaseProvider fill through getOrCreate. addDownload is the entry point
 * that starts a download from outside the service.
 */
package com.lanredor.android.utils.media

import android.app.Notification
import android.content.Context
import android.net.Uri
import android.webkit.URLUtil
import com.lanredor.android.R
import com.lanredor.android.utils.FileStorage
import com.lanredor.android.utils.extensions.readium.createHttpClient
import com.lanredor.android.utils.getOrCreate
import androidx.media3.database.ExoDatabaseProvider
import androidx.media3.exoplayer.workmanager.WorkManagerScheduler
import androidx.media3.exoplayer.offline.Download
import androidx.media3.exoplayer.offline.DownloadManager
import androidx.media3.exoplayer.offline.DownloadRequest
import androidx.media3.exoplayer.offline.DownloadService
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.scheduler.Scheduler
import androidx.media3.exoplayer.offline.DownloadNotificationHelper
import androidx.media3.datasource.cache.Cache
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import kotlinx.coroutines.runBlocking
import org.readium.r2.shared.util.http.HttpClient
import java.util.concurrent.Executors

/**
 * The 0 passed last is the channel description resource, so the notification channel gets no
 * description, and the channel id matches the one given to downloadNotificationHelper.
 */
class MediaDownloadService : DownloadService(
    41935,
    DownloadService.DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
    "com.lanredor.android.media.download",
    R.string.media_download_service_name,
    0
) {

    private val downloadNotificationHelper by lazy {
        DownloadNotificationHelper(this, "com.lanredor.android.media.download")
    }

    /**
     * Requests go through HttpClientDataSource backed by the Readium HttpClient, so downloads use
     * the same HTTP stack as the rest of the app.
     */
    override fun getDownloadManager(): DownloadManager {
        val httpClient = HttpClient.createHttpClient(this)
        val httpDataSourceFactory = HttpClientDataSource.Factory(
            client = httpClient
        )

        val downloadManager = DownloadManager(
            this,
            createDatabaseProvider(this),
            createCache(this),
            httpDataSourceFactory,
            Executors.newFixedThreadPool(4)
        )
        // At most 3 downloads run at once, one fewer than the 4 executor threads.
        downloadManager.maxParallelDownloads = 3

        // Downloads only run on an unmetered network.
        downloadManager.requirements = Requirements(Requirements.NETWORK_UNMETERED)
        return downloadManager
    }

    /**
     * notMetRequirements is passed on so the notification can show that downloads are waiting, for
     * example for an unmetered network; the two nulls mean no tap intent and no message.
     */
    override fun getForegroundNotification(downloads: MutableList<Download>, notMetRequirements: Int): Notification {
        return downloadNotificationHelper.buildProgressNotification(
            this,
            R.drawable.ic_download,
            null,
            null,
            downloads,
            notMetRequirements
        )
    }

    override fun getScheduler(): Scheduler = WorkManagerScheduler(this, "Downloading audiobook")

    companion object {
        private var databaseProvider: ExoDatabaseProvider? = null
        private var cache: Cache? = null

        private fun createDatabaseProvider(context: Context): ExoDatabaseProvider {
            return getOrCreate(::databaseProvider, this) { ExoDatabaseProvider(context) }
        }

        @Suppress("DEPRECATION")
        fun createCache(context: Context): Cache {
            return getOrCreate(::cache, this) {
                val fileStorage = FileStorage(context)
                val downloadDirectory = runBlocking { fileStorage.createWritableCacheDirectoryWithName("media") }
                SimpleCache(
                    downloadDirectory,
                    // 250 MiB
                    LeastRecentlyUsedCacheEvictor(262144000L),
                    createDatabaseProvider(context)
                )
            }
        }

        // Only http and https URIs are queued; anything else is dropped without notice. The URI
        // string is also the download id, so adding the same URI again reuses that id, and false
        // starts the service without bringing it to the foreground.
        fun addDownload(context: Context, uri: Uri) {
            if (URLUtil.isNetworkUrl(uri.toString())) {
                sendAddDownload(
                    context,
                    MediaDownloadService::class.java,
                    DownloadRequest.Builder(uri.toString(), uri).build(),
                    false
                )
            }
        }
    }
}
