/*
 * Builds a Custom Tabs intent with a white toolbar and an optional close-button bitmap, then
 * launches the address from the given context. Only ActivityNotFoundException is caught, and it
 * becomes false.
 */
package com.lanredor.android.utils

import android.content.ActivityNotFoundException
import android.content.Context
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import com.lanredor.android.R

object CustomTabOpener {
    /**
     * Opens [url] in a Custom Tab. Returns false if [url] is empty or no activity can handle it.
     */
    fun openUrlInCustomTab(
        url: String?,
        context: Context
    ): Boolean {
        if (url.isNullOrEmpty()) return false
        try {
            val builder: CustomTabsIntent.Builder = CustomTabsIntent.Builder()
            builder.setToolbarColor(
                ContextCompat.getColor(
                    context,
                    R.color.white
                )
            )
            // The bitmap may be null; the builder then keeps its default close button rather than
            // failing.
            val endIcon = BitmapUtils.loadBitmapResource(context, R.drawable.ic_back_toolbar)
            if (endIcon != null) {
                builder.setCloseButtonIcon(endIcon)
            }

            // build custom tabs
            builder.build().launchUrl(context, Uri.parse(url))
        } catch (e: ActivityNotFoundException) {
            e.printStackTrace()
            return false
        }
        // Reached only when launchUrl returned normally; exceptions other than
        // ActivityNotFoundException reach the caller.
        return true
    }
}
