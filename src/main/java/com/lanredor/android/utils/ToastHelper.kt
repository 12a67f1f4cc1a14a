/*
 * Shows text and errors as toasts on the UI thread, sharing one Toast object across all calls.
 * Errors go through a message chain: the UserException message, then the localized message, then
 * the fallback string resource.
 */
package com.lanredor.android.utils

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import org.jetbrains.anko.runOnUiThread
import org.readium.r2.shared.UserException
import org.readium.r2.shared.util.http.HttpException

object ToastHelper {
    /**
     * Once created, later calls only replace the text, so the duration and context from the first
     * call are kept.
     */
    private var currentToast: Toast? = null

    private fun showShortToast(context: Context, message: String) {
        currentToast = currentToast?.apply {
            setText(message)
        } ?: Toast.makeText(context, message, Toast.LENGTH_SHORT)
        currentToast?.show()
    }

    private fun showLongToast(context: Context, message: String) {
        currentToast = currentToast?.apply {
            setText(message)
        } ?: Toast.makeText(context, message, Toast.LENGTH_LONG)
        currentToast?.show()
    }

    @Suppress("SameParameterValue")
    fun showError(context: Context, exception: Exception, @StringRes fallbackMessageId: Int) {
        // A cancelled HttpException shows nothing; other kinds go through the message chain.
        if ((exception as? HttpException)?.kind == HttpException.Kind.Cancelled) {
            return
        }
        val userMessage = (exception as? UserException)?.getUserMessage(context)
            ?: exception.localizedMessage
            ?: context.getString(fallbackMessageId)
        showLongMessage(context, userMessage)
    }

    fun showUserException(context: Context, exception: UserException) {
        showLongMessage(context, exception.getUserMessage(context))
    }

    /**
     * runOnUiThread lets both public show methods be called from any thread.
     */
    fun showLongMessage(context: Context, message: String) =
        context.runOnUiThread { showLongToast(context, message) }

    fun showShortMessage(context: Context, message: String) =
        context.runOnUiThread { showShortToast(context, message) }
}
