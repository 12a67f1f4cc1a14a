package com.pspdfkit.internal.utilities

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.widget.Toast

import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import com.pspdfkit.utils.PdfLog

internal object ClipboardUtils {

    private const val LOG_TAG = "PSPDF.ClipboardUtils"

    /**
     * Helper function to set data in the textual system clipboard easily.
     *
     * @return `true` if the text was successfully written to the clipboard.
     */
    @JvmOverloads
    @JvmStatic
    fun setClipboardText(
        text: CharSequence?,
        label: CharSequence? = "",
        context: Context? = null,
        @StringRes successMessageRes: Int = 0,
        @StringRes failureMessageRes: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT,
    ): Boolean {
        // Empty text counts as null, so nothing is written and false is returned, leaving the
        // current clipboard content untouched.
        val textToCopy = text?.ifEmpty { null }

        return if (textToCopy != null) {
            val data = ClipData.newPlainText(label, textToCopy)
            setClipboardData(data, context, successMessageRes, failureMessageRes, toastDuration)
        } else {
            false
        }
    }

    /**
     * Helper function to set [ClipData] in the system clipboard easily.
     *
     * @return `true` if the data was successfully written to the clipboard.
     */
    @Suppress("DEPRECATION")
    @JvmOverloads
    @JvmStatic
    fun setClipboardData(
        data: ClipData,
        context: Context? = null,
        @StringRes successMessageRes: Int = 0,
        @StringRes failureMessageRes: Int = 0,
        toastDuration: Int = Toast.LENGTH_SHORT,
    ): Boolean {
        // Obtain access to the clipboard, falling back to the application context.
        val clipboard = ContextCompat.getSystemService(
            context ?: ApplicationContextProvider.getApplicationContext(),
            ClipboardManager::class.java,
        ) ?: return false
        // Guard against exceptions thrown while writing to the clipboard.
        val success = try {
            // Any Throwable from setPrimaryClip is caught and logged, so a clipboard failure
            // reports false instead of crashing the caller.
            clipboard.setPrimaryClip(data)
            true
        } catch (t: Throwable) {
            PdfLog.w(LOG_TAG, t, "Error on setPrimaryClip")
            false
        }
        // Show a message about the result when a context is given and we are on the main thread.
        if (context != null && Looper.myLooper() == Looper.getMainLooper()) {
            // A resource id of 0, the default, means no message for that outcome, so no toast is
            // shown.
            val message: String? = when {
                success && successMessageRes > 0 -> context.getString(successMessageRes)
                !success && failureMessageRes > 0 -> context.getString(failureMessageRes)
                else -> null
            }

            if (message != null) {
                // Toasts are only created on the main thread because a thread without a Looper
                // cannot show one.
                Toast.makeText(context, message, toastDuration).show()
            }
        }
        return success
    }

}
