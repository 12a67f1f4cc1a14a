/*
 * Stand-in for androidx.media3:media3-exoplayer-workmanager's WorkManagerScheduler (no registry
 * serves that module), written from its caller (MediaDownloadService): a download service's
 * scheduler over AndroidX WorkManager. When the requirements are met, the work starts the service
 * with the given action, so that its downloads resume.
 */
package androidx.media3.exoplayer.workmanager

import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat
import androidx.media3.exoplayer.scheduler.Requirements
import androidx.media3.exoplayer.scheduler.Scheduler
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

class WorkManagerScheduler(context: Context, private val workName: String) : Scheduler {

    private val workManager = WorkManager.getInstance(context.applicationContext)

    override fun schedule(requirements: Requirements, servicePackage: String, serviceAction: String): Boolean {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(
                when {
                    requirements.isUnmeteredNetworkRequired -> NetworkType.UNMETERED
                    requirements.isNetworkRequired -> NetworkType.CONNECTED
                    else -> NetworkType.NOT_REQUIRED
                }
            )
            .setRequiresCharging(requirements.isChargingRequired)
            .setRequiresStorageNotLow(requirements.isStorageNotLowRequired)
            .build()
        val request = OneTimeWorkRequest.Builder(SchedulerWorker::class.java)
            .setConstraints(constraints)
            .setInputData(Data.Builder().putString(KEY_PACKAGE, servicePackage).putString(KEY_ACTION, serviceAction).build())
            .build()
        workManager.enqueueUniqueWork(workName, ExistingWorkPolicy.REPLACE, request)
        return true
    }

    override fun cancel(): Boolean {
        workManager.cancelUniqueWork(workName)
        return true
    }

    /**
     * The device-idle requirement is filtered out here, unlike the library's scheduler, which
     * keeps it on Android 6.0 and later.
     */
    override fun getSupportedRequirements(requirements: Requirements): Requirements =
        requirements.filterRequirements(
            Requirements.NETWORK or Requirements.NETWORK_UNMETERED or Requirements.DEVICE_CHARGING or Requirements.DEVICE_STORAGE_NOT_LOW
        )

    /** Starts the service with its action once WorkManager finds the requirements met. */
    class SchedulerWorker(context: Context, parameters: WorkerParameters) : Worker(context, parameters) {
        // This stub starts the service without checking the requirements again; the library's
        // worker first checks them and, if any is unmet, returns a retry instead.
        override fun doWork(): Result {
            val intent = Intent(inputData.getString(KEY_ACTION)).setPackage(inputData.getString(KEY_PACKAGE))
            ContextCompat.startForegroundService(applicationContext, intent)
            return Result.success()
        }
    }

    private companion object {
        const val KEY_PACKAGE = "service_package"
        const val KEY_ACTION = "service_action"
    }
}
