package com.lanredor.android.ui.common

/**
 * Returning false means this handler did not consume the press.
 */
interface BackPressHandler {
    /**
     * @return true if back press is handled
     */
    fun handleBackPress(): Boolean
}
