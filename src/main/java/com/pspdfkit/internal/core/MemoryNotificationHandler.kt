/*
 * Forwards Android memory-pressure callbacks to the native core so that it can release memory.
 * `initialize` registers one `ComponentCallbacks2`. `onTrimMemory` looks the signal up in a fixed
 * table, and only when the entry has a core level does it log memory statistics and pass that
 * level to `trimCoreMemoryAsync`. `onLowMemory` always uses the critical level. The native call
 * runs in a coroutine on the IO dispatcher, so the callback returns without waiting, and memory is
 * logged again once the call finishes.
 */
package com.pspdfkit.internal.core

import android.content.ComponentCallbacks2
import android.content.Context
import android.content.res.Configuration
import com.pspdfkit.internal.jni.NativeMemoryNotificationLevel
import com.pspdfkit.internal.jni.NativeNativeServices
import com.pspdfkit.internal.utilities.ApplicationContextProvider
import com.pspdfkit.internal.utilities.logging.getMemoryInfo
import com.pspdfkit.internal.utilities.logging.getMemoryInfoLogMessage
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Handles memory notifications received from the Android OS and notifies the PSPDFKit Core library
 * to free up memory.
 */
@Deprecated(
    "Google dropped support for memory notifications since API 34. No replacement.",
)
object MemoryNotificationHandler {

    private const val LOG_TAG = "PSDPF.MemoryNotHandler"

    /**
     * Keyed by OS trim constant. A signal missing from this map, or mapped to a null level, causes
     * no log line and no native call. The name string is only used in the log message.
     */
    private val handledOsMemoryNotifications =
        sortedMapOf(
            Pair(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL,
                MemorySignal("TRIM_MEMORY_RUNNING_CRITICAL", NativeMemoryNotificationLevel.CRITICAL)),
            Pair(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW,
                MemorySignal("TRIM_MEMORY_RUNNING_LOW", NativeMemoryNotificationLevel.WARNING)),
            Pair(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE,
                MemorySignal("TRIM_MEMORY_RUNNING_MODERATE", NativeMemoryNotificationLevel.WARNING)),
            Pair(ComponentCallbacks2.TRIM_MEMORY_COMPLETE,
                MemorySignal("TRIM_MEMORY_COMPLETE", NativeMemoryNotificationLevel.WARNING)),
            // These have no Core equivalent and are ignored.
            Pair(ComponentCallbacks2.TRIM_MEMORY_MODERATE, MemorySignal("TRIM_MEMORY_MODERATE", null)),
            Pair(ComponentCallbacks2.TRIM_MEMORY_BACKGROUND, MemorySignal("TRIM_MEMORY_BACKGROUND", null)),
            Pair(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN, MemorySignal("TRIM_MEMORY_UI_HIDDEN", null)),
        )

    /**
     * Each call registers another callback, and the object keeps no record of earlier
     * registrations.
     */
    @JvmStatic
    fun initialize(context: Context) {
        // The anonymous callback holds the given context for as long as it stays registered and
        // reads memory statistics from it on every signal.
        context.registerComponentCallbacks(object : ComponentCallbacks2 {
            override fun onTrimMemory(signal: Int) {
                // Make sure the signal is handled by PSPDFKit Core.
                handledOsMemoryNotifications[signal]?.let { memorySignal ->

                    val coreMemoryNotificationLevel = memorySignal.coreLevel
                    // A null level marks a known signal with no core equivalent; for example,
                    // TRIM_MEMORY_UI_HIDDEN maps to null, so it does nothing.
                    if (coreMemoryNotificationLevel != null) {
                        val signalName = memorySignal.name
                        val memoryStatistics = getMemoryInfo(context)
                        val memoryInfo = getMemoryInfoLogMessage(memoryStatistics)
                        PdfLog.i(LOG_TAG, "OS memory trim signal received: $signalName (core level: $coreMemoryNotificationLevel). [$memoryInfo]")
                        trimCoreMemoryAsync(coreMemoryNotificationLevel)
                    }
                }
            }

            override fun onLowMemory() {
                val memoryStatistics = getMemoryInfo(context)
                val memoryInfo = getMemoryInfoLogMessage(memoryStatistics)
                PdfLog.i(LOG_TAG, "`onLowMemory` signal received. $memoryInfo")
                // `onLowMemory` carries no level, so it is mapped to the strongest core level,
                // CRITICAL.
                trimCoreMemoryAsync(NativeMemoryNotificationLevel.CRITICAL)
            }

            // Required by the interface; configuration changes do not affect memory handling.
            override fun onConfigurationChanged(newConfig: Configuration) {}
        })
    }

    /**
     * Each call creates a fresh scope that is tied to no lifecycle and is not kept. The job cannot
     * be cancelled, and several signals can run their native calls concurrently.
     */
    private fun trimCoreMemoryAsync(level: NativeMemoryNotificationLevel) {
        CoroutineScope(Dispatchers.IO).launch {
            NativeNativeServices.memoryNotification(level)
            // Reads statistics through the application context rather than the context passed to
            // `initialize`.
            val memoryStatistics = getMemoryInfo(ApplicationContextProvider.getApplicationContext())
            val memoryInfo = getMemoryInfoLogMessage(memoryStatistics)
            PdfLog.d(LOG_TAG, "Core memory trimmed: [$memoryInfo]")
        }
    }

    /**
     * Contains information about a supported memory signal.
     *
     * @param name The signal name.
     * @param coreLevel The associated Core level.
     */
    private data class MemorySignal(
        val name: String,
        val coreLevel: NativeMemoryNotificationLevel?,
    )
}
