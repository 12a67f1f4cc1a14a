/*
 * Returns a Locator from a launched activity. The caller supplies the full Intent, the launched
 * activity calls setLocatorResult, and parseResult reads the "locator" extra.
 */
package com.lanredor.android.ui.reading

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.contract.ActivityResultContract
import org.readium.r2.shared.publication.Locator

class LocatorResultContract : ActivityResultContract<Intent?, Locator?>() {

    companion object {
        fun setLocatorResult(activity: Activity, locator: Locator) {
            val resultIntent = Intent()
            resultIntent.putExtra("locator", locator)
            activity.setResult(Activity.RESULT_OK, resultIntent)
        }
    }

    override fun createIntent(context: Context, input: Intent?): Intent {
        // A null input throws IllegalArgumentException.
        return requireNotNull(input)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Locator? {
        // Gives null when there is no result intent or no such extra.
        return intent?.getParcelableExtra("locator")
    }
}
