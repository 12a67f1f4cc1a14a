/*
 * Places PreferencesFragment as the activity's whole content. The fragment builds its screen from
 * R.xml.preferences and attaches listeners to the entries keyed theme and attributions, which go
 * through ThemeManager and AttributionsActivity.
 */
package com.lanredor.android.ui.setting

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import com.lanredor.android.R
import com.lanredor.android.ui.attributions.AttributionsActivity
import com.lanredor.android.utils.ThemeManager

/** The app's preferences, kept in the default shared preferences. */
class PreferencesActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs only on first creation. After recreation the fragment manager restores the
        // fragment itself, and replacing it again would discard that restored instance.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, PreferencesFragment())
                .commit()
        }
    }

    /** The theme, applied as soon as it changes, and the open-source licences. */
    class PreferencesFragment : PreferenceFragmentCompat() {
        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            setPreferencesFromResource(R.xml.preferences, rootKey)
            // A missing key makes findPreference return null, so no listener is set. The cast
            // expects the stored value to be a String, and returning true lets the new value be
            // saved.
            findPreference<Preference>("theme")?.setOnPreferenceChangeListener { _, value ->
                ThemeManager(requireContext()).setMode(ThemeManager.ThemeMode.getOrDefault(value as String))
                true
            }
            findPreference<Preference>("attributions")?.setOnPreferenceClickListener {
                AttributionsActivity.start(requireContext())
                true
            }
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, PreferencesActivity::class.java))
        }
    }
}
