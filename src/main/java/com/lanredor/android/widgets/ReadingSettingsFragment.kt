/*
 * A fragment with no content of its own; create ignores the context and returns a new instance.
 */
package com.lanredor.android.widgets

import android.content.Context
import androidx.fragment.app.Fragment

class ReadingSettingsFragment : Fragment() {
    companion object {
        fun create(context: Context): ReadingSettingsFragment {
            return ReadingSettingsFragment()
        }
    }
}
