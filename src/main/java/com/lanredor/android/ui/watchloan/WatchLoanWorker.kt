/*
 * Runs as a periodic background job that looks for loans that became available in the user's
 * authenticated catalogs and posts a notification for each one. schedule queues a unique job every
 * six hours that needs a network connection. doWork takes the stored authentications and fetches
 * each one's document. It follows the loan link to a feed and notifies for publications whose
 * availability is AVAILABLE or READY since the last watch. The preference "lastLoanWatchDate"
 * carries state between runs: it is read once at the start of a run and rewritten after each
 * successfully fetched loan feed.
 */
package com.lanredor.android.ui.watchloan

import android.app.PendingIntent
import android.content.Context
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.lanredor.android.R
import com.lanredor.android.bean.config.BrandingConfig
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.ui.opds.OPDSActivity
import com.lanredor.android.ui.opds.OPDSClient
import com.lanredor.android.ui.opds.auth.fetchDocument
import com.lanredor.android.ui.opds.auth.isAuthenticated
import com.lanredor.android.utils.NotificationChannelHelper
import com.lanredor.android.utils.PreferenceStore
import com.lanredor.android.utils.extensions.readium.PublicationExpiry
import com.lanredor.android.utils.extensions.readium.allPublications
import com.lanredor.android.utils.extensions.readium.selfLinkHref
import kotlinx.coroutines.flow.first
import org.readium.r2.shared.opds.Availability
import org.readium.r2.shared.publication.Link
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.opds.availability
import org.readium.r2.shared.util.Try
import timber.log.Timber
import java.util.concurrent.TimeUnit

class WatchLoanWorker(ctx: Context, params: WorkerParameters) : CoroutineWorker(ctx, params) {

    /**
     * Read lazily, so the branding config is loaded only when doWork first needs it.
     */
    private val brandingConfig: BrandingConfig by lazy { BrandingConfig.get(applicationContext) }

    /**
     * Incremented once per notification and kept per worker instance, so ids stay distinct within
     * one run.
     */
    private var notificationCount = 0

    /**
     * Posts a notification only when the publication has a self link, because the tap intent
     * reopens that link in OPDSActivity.
     */
    private fun showNotification(publication: Publication, catalogId: Int?, feedTitle: String?) {
        // toInt keeps only the low 32 bits of the clock, so the id may be negative. Adding the
        // counter gives two notifications in the same millisecond different ids, and different
        // PendingIntent request codes.
        val notificationId = System.currentTimeMillis().toInt() + notificationCount++
        val selfLink = publication.selfLinkHref
        selfLink?.let {
            val intent = PendingIntent.getActivity(
                applicationContext,
                notificationId,
                OPDSActivity.newIntent(
                    applicationContext, Link(selfLink), catalogId, feedTitle
                ),
                PendingIntent.FLAG_IMMUTABLE
            )
            NotificationChannelHelper.createLoanCheckChannel(applicationContext).notify(
                id = notificationId,
                title = applicationContext.getString(R.string.loan_available),
                text = String.format(
                    applicationContext.getString(R.string.loan_available_message),
                    publication.metadata.title
                ),
                intent = intent
            )
        }
    }

    override suspend fun doWork(): Result {
        // When the user has turned the watch off, the run ends as a success without touching the
        // network or the preference.
        if (!WatchLoanUtils.isEnabled(applicationContext)) {
            return Result.success()
        }
        return try {
            // If the branding disables availability watching, require throws and the outer catch
            // returns Result.failure.
            require(brandingConfig.features.catalogs.watchAvailability)
            Timber.d("WatchLoansWorker doWork")
            // first() takes a single snapshot of the observed authentications instead of
            // collecting updates.
            val authentications =
                CantookDatabase.getInstance(applicationContext).authenticationDao().observeAll().first()
                    .filter { it.isAuthenticated(applicationContext) }
            // Authentications of preloaded catalogs are skipped unless the branding watches them too.
            val watchedAuthentications =
                if (!brandingConfig.features.catalogs.watchAvailabilityOfPreloadedCatalogs) {
                    val preloadedCatalogs = CantookDatabase.getInstance(
                        applicationContext
                    ).catalogDao().getReadableCatalogs()
                    // Keeps an authentication only when no readable catalog has its catalog id. An
                    // authentication with a null catalog id never matches, so it is always kept.
                    authentications.filter {
                        preloadedCatalogs.any(AuthenticationCatalogFilter(it)).not()
                    }
                } else {
                    authentications
                }
            // With the default 0, the first run notifies every available loan that has a since
            // date.
            val lastWatch =
                PreferenceStore.getInstance(applicationContext).getLong("lastLoanWatchDate", 0L)
            // Each authentication has its own try, so one failing catalog does not stop the others
            // from being checked.
            watchedAuthentications.forEach { auth ->
                try {
                    when (val result = auth.fetchDocument(context = applicationContext)) {
                        is Try.Success -> {
                            // When the document has no loan link, nothing is fetched for this
                            // authentication and the stored timestamp is left as it was.
                            result.value.getLoanLink()?.let { link ->
                                when (val feedTry = OPDSClient(
                                    applicationContext, allowUserInteraction = false,
                                    catalogId = auth.catalog_id
                                ).fetchLink(link, auth.identifier)) {
                                    is Try.Success -> {
                                        // A null feed yields no publications, but the timestamp
                                        // below is still updated.
                                        feedTry.value.feed?.allPublications()
                                            ?.forEach { publication ->
                                                val availability =
                                                    PublicationExpiry.getExpiryLink(publication)?.properties?.availability
                                                // Loans in any other state, or with no availability
                                                // on the expiry link, are ignored.
                                                if (availability != null &&
                                                    (availability.state == Availability.State.AVAILABLE || availability.state == Availability.State.READY)
                                                ) {
                                                    // The comparison is inclusive. With lastWatch 5000,
                                                    // a since time of 5000 is notified and 4999 is not.
                                                    val since = availability.since
                                                    // Only loans that became available since the last watch are notified.
                                                    if (since != null && since.time >= lastWatch) {
                                                        // With an identifier, a loan the library already holds
                                                        // is not notified; without one, the loan is always
                                                        // notified.
                                                        publication.metadata.identifier?.let {
                                                            // existsByIdentifier is true when a publication with
                                                            // this identifier is already stored, so the user is
                                                            // not told about a loan they already hold.
                                                            if (!CantookDatabase.getInstance(
                                                                    applicationContext
                                                                )
                                                                    .publicationDao().existsByIdentifier(it)
                                                            ) {
                                                                showNotification(
                                                                    publication,
                                                                    auth.catalog_id,
                                                                    result.value.title
                                                                )
                                                            }
                                                        } ?: showNotification(
                                                            publication,
                                                            auth.catalog_id,
                                                            result.value.title
                                                        )
                                                    }
                                                }
                                            }
                                        // Written after each successful loan feed. The comparison
                                        // above still uses the lastWatch read at the start, so
                                        // every authentication in this run is checked against the
                                        // same cutoff.
                                        PreferenceStore.getInstance(applicationContext)
                                            .putLong(
                                                "lastLoanWatchDate",
                                                System.currentTimeMillis()
                                            )
                                    }
                                    is Try.Failure -> {
                                        // On a failed feed fetch the stored timestamp is not
                                        // advanced by this authentication.
                                        Timber.e(feedTry.value)
                                    }
                                }
                            }
                        }
                        is Try.Failure -> Timber.e(result.value)
                    }
                } catch (error: Exception) {
                    Timber.e(error)
                }
            }
            // Returned even when every authentication failed, because those errors were only
            // logged.
            Result.success()
        } catch (e: Throwable) {
            // Catches the require failure and anything thrown outside the per-authentication try.
            Timber.e(e)
            Result.failure()
        }
    }

    companion object {

        /**
         * The unique work name that makes repeated schedule calls refer to the same periodic job.
         */
        private const val WORK_TAG = "TAG_WORK"

        fun schedule(context: Context) {
            // When either condition is false, nothing is enqueued, and any job already queued is
            // left untouched.
            if (BrandingConfig.get(context).features.catalogs.watchAvailability && WatchLoanUtils.isEnabled(
                    context
                )
            ) {
                // A network connection is required because each run fetches authentication
                // documents and loan feeds.
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                val request = PeriodicWorkRequest.Builder(
                    WatchLoanWorker::class.java,
                    6L, TimeUnit.HOURS
                )
                    .setConstraints(constraints)
                    .build()
                // KEEP leaves an already queued job and its timing in place, so calling schedule
                // again does not restart the six-hour period.
                WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                    WORK_TAG,
                    ExistingPeriodicWorkPolicy.KEEP,
                    request
                )
            }
        }
    }
}
