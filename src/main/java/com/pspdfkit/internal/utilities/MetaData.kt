package com.pspdfkit.internal.utilities

import android.content.Context
import android.content.pm.PackageManager
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.getMetaData

/**
 * Provides access to manifest meta data values used by the PDF SDK.
 */
internal class MetaData {

    // Meta data key of the flag forcing the legacy signing feature.
    private val forceLegacySignaturesFlagName = "pspdfkit_force_use_legacy_signing_feature"
    /**
     * Null means not yet read from the manifest or set.
     */
    private var forceLegacySignaturesFlagValue: Boolean? = null

    // The key for retrieving the YouTube API key from the metadata.
    private val youTubeApiKeyName = "youtube_api_key"
    private var youTubeApiKeyValue: String? = null

    /**
     * Retrieves the YouTube API key from the manifest metadata.
     */
    fun getYouTubeApiKey(context: Context): String? {
        // Only a non-null key is cached, so a missing key is looked up again on every call.
        if (youTubeApiKeyValue == null) {
            try {
                val info = context.packageManager.getMetaData(context.packageName)
                youTubeApiKeyValue = info?.getString(youTubeApiKeyName)
            } catch (e: PackageManager.NameNotFoundException) {
                // A missing package leaves the value null and is retried on the next call.
                PdfLog.e("PSPDF.MetaData", "YouTube API key not found in AndroidManifest.")
            }
        }
        return youTubeApiKeyValue
    }

    /**
     * Value of the flag controlling the usage of the legacy signing feature.
     * Returns `false` if the flag has not been initialized.
     */
    var forceLegacySignaturesFlag: Boolean
        get() {
            val forceLegacySignaturesFlagValue = forceLegacySignaturesFlagValue
            // Reading before initialization or the setter logs a warning and falls back to false.
            if (forceLegacySignaturesFlagValue == null) {
                PdfLog.w("PSPDF.MetaData", "Signature feature availability has not been initialized correctly.")
                return false
            }
            return forceLegacySignaturesFlagValue
        }
        set(value) {
            forceLegacySignaturesFlagValue = value
        }

    /**
     * Has no effect once a value exists, including one given through the setter.
     */
    fun initializeForceLegacySignaturesFlag(context: Context) {
        if (forceLegacySignaturesFlagValue == null) {
            // Set first so a missing package leaves false, and later calls do not look again.
            forceLegacySignaturesFlagValue = false
            try {
                forceLegacySignaturesFlagValue = context.packageManager
                    .getMetaData(context.packageName)?.getBoolean(forceLegacySignaturesFlagName)
                    ?: false
            } catch (ignored: PackageManager.NameNotFoundException) {
            }
        }
    }
}
