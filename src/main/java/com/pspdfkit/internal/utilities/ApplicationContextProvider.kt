/*
 * Holds one application Context for the whole process. setApplicationContext must run before
 * getApplicationContext.
 */
package com.pspdfkit.internal.utilities

import android.content.Context

internal object ApplicationContextProvider {
    private var applicationContext: Context? = null

    /**
     * Returns the application [Context].
     */
    fun getApplicationContext(): Context {
        // If no context has been set, this throws IllegalStateException with the message below.
        checkNotNull(
            applicationContext,
            { "The application context should not be null. Please call fun setApplicationContext(context: Context) first" }
        )

        return applicationContext!!
    }

    /**
     * Sets the [applicationContext].
     */
    fun setApplicationContext(context: Context) {
        // A later call replaces the stored context.
        applicationContext = context
    }
}
