package com.pspdfkit.internal.utilities

import com.pspdfkit.listeners.DefaultLocalizationListener
import com.pspdfkit.listeners.LocalizationListener

/**
 * Provider of the localization listener, falling back to the default one.
 */
internal object LocalizationListenerProvider {

    private var listenerInstance: LocalizationListener? = null

    /**
     * Only the getter is synchronized. The first read without a set value creates and keeps the
     * default listener.
     */
    @get:Synchronized
    var localizationListener: LocalizationListener
        get() {
            if (listenerInstance == null) {
                listenerInstance = DefaultLocalizationListener()
            }
            return listenerInstance!!
        }
        set(value) {
            listenerInstance = value
        }
}
