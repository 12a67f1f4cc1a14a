/*
 * Shows an alert whose message is the native license's raw JSON. It uses the activity context from
 * the provider and builds the dialog on the main thread.
 */
package com.pspdfkit.internal.ui.dialog

import android.app.AlertDialog
import com.pspdfkit.R
import com.pspdfkit.internal.jni.NativeLicense
import com.pspdfkit.internal.utilities.ActivityContextProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal object PSPDFKitInfoDialog {

    /**
     * Display debug info about your license to help troubleshooting.
     */
    @JvmStatic
    fun showPSPDFInfoDialog(): Boolean {
        val context = ActivityContextProvider.getActivityContext()

        return context?.let {
            // Launched on Main so callers on other threads can use this. The method returns before
            // the dialog shows.
            CoroutineScope(Dispatchers.Main).launch {
                val dialog = AlertDialog.Builder(it)
                    .setTitle("PSPDFKit for Android 2024.4.0")
                    .setMessage(NativeLicense.rawJsonString())
                    .setPositiveButton(it.getText(R.string.pspdf__ok), null)
                    .create()

                dialog.show()
            }

            // True means only that the dialog was scheduled. False means no activity context was
            // available.
            true
        } ?: false
    }
}
