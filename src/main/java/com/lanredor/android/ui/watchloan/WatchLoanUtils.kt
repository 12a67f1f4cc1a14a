package com.lanredor.android.ui.watchloan

import android.content.Context
import com.lanredor.android.utils.PreferenceStore

object WatchLoanUtils {
    /**
     * The user's answer to "receive notifications for loans?", asked after a sign-in; off until
     * answered.
     */
    fun isEnabled(context: Context): Boolean =
        PreferenceStore.getInstance(context).getBoolean("watchLoans", false)
}
