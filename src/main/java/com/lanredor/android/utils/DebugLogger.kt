package com.lanredor.android.utils

import android.content.Context
import timber.log.Timber

/** The app's diagnostic log, one for the whole app: messages go to Timber. */
class DebugLogger private constructor() {

    fun log(message: String) {
        Timber.tag(TAG).d(message)
    }

    companion object {
        private const val TAG = "Readvale"
        private val instance = DebugLogger()

        fun getInstance(context: Context): DebugLogger = instance
    }
}
