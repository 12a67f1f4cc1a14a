/*
 * Stores onboarding progress in a private SharedPreferences file named after the app package. The
 * boolean flags read as false until set. Agreements are stored as a JSON object that maps each
 * href to a millisecond timestamp. Logins are stored as a JSON array of identifiers. The mark
 * methods read the whole collection, add one entry and write it all back. clear wipes every key,
 * so the next step build offers every step again.
 */
package com.lanredor.android.utils.onboarding

import android.content.Context
import androidx.core.content.edit
import java.util.Date
import org.json.JSONArray
import org.json.JSONObject
import org.readium.r2.shared.extensions.toList
import org.readium.r2.shared.extensions.toMap
import timber.log.Timber

class OnboardingPreferences(val context: Context) {

    private val prefs = context.getSharedPreferences(
        context.packageName + ".ONBOARDING_PREFERENCES",
        Context.MODE_PRIVATE
    )

    var isAddCatalogDone: Boolean
        get() = prefs.getBoolean(ADD_CATALOG_KEY, false)
        set(value) {
            prefs.edit {
                putBoolean(ADD_CATALOG_KEY, value)
            }
        }

    var isAddPublicationsDone: Boolean
        get() = prefs.getBoolean(ADD_PUBLICATIONS_KEY, false)
        set(value) {
            prefs.edit {
                putBoolean(ADD_PUBLICATIONS_KEY, value)
            }
        }

    var isAldikoImportDone: Boolean
        get() = prefs.getBoolean(ALDIKO_IMPORT_KEY, false)
        set(value) {
            // commit = true writes synchronously instead of in the background, so the flag is on
            // disk before the setter returns.
            prefs.edit(commit = true) {
                putBoolean(ALDIKO_IMPORT_KEY, value)
            }
        }

    var isIntroDone: Boolean
        get() = prefs.getBoolean(INTRO_KEY, false)
        set(value) {
            prefs.edit {
                putBoolean(INTRO_KEY, value)
            }
        }

    private var agreementAcceptanceDates: Map<String, Date>
        get() = (
            try {
                // A missing key parses as an empty object.
                JSONObject(prefs.getString(AGREEMENTS_KEY, null) ?: "{}")
                    .toMap()
                    .mapValues { entry ->
                        val timestamp = entry.value as? Long ?: 0L
                        Date(timestamp)
                    }
            } catch (e: Exception) {
                // Unparsable JSON gives an empty map, so every agreement reads as not accepted.
                null
            }
            ).orEmpty()
        set(value) {
            prefs.edit {
                try {
                    // Each Date is stored as milliseconds since the epoch.
                    val timestamps = value.mapValues { it.value.time }
                    val json = JSONObject(timestamps)
                    putString(AGREEMENTS_KEY, json.toString())
                } catch (e: Exception) {
                    // If building the JSON fails, nothing is put and the stored value stays as it
                    // was.
                    Timber.e(e)
                }
            }
        }

    private var acceptedLogins: Set<String>
        get() = (
            try {
                // Entries that are not strings are dropped, and duplicates collapse into the set.
                JSONArray(prefs.getString(LOGINS_KEY, null) ?: "[]").toList()
                    .filterIsInstance<String>()
                    .toSet()
            } catch (e: Exception) {
                null
            }
            ).orEmpty()
        set(value) {
            prefs.edit {
                try {
                    putString(LOGINS_KEY, JSONArray(value).toString())
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }

    fun markAgreementAccepted(url: String) {
        // Accepting the same href again replaces its date with the current time.
        agreementAcceptanceDates = agreementAcceptanceDates.toMutableMap()
            .apply { put(url, Date()) }
    }

    fun markLoginAccepted(identifier: String) {
        // Adding an identifier that is already present leaves the set unchanged, but the set is
        // still rewritten.
        acceptedLogins = acceptedLogins.toMutableSet()
            .apply { add(identifier) }
    }

    fun isAgreementAccepted(url: String): Boolean =
        agreementAcceptanceDates.containsKey(url)

    fun isLoginAccepted(identifier: String): Boolean =
        acceptedLogins.contains(identifier)

    fun clear() {
        prefs.edit {
            // Inside the edit block this resolves to Editor.clear, not to this method, so every
            // key in the file is removed.
            clear()
        }
    }

    /**
     * Changing any key string makes earlier saved progress unreadable.
     */
    companion object {
        private const val ADD_CATALOG_KEY = "addCatalog"
        private const val ADD_PUBLICATIONS_KEY = "addPublications"
        private const val INTRO_KEY = "intro"
        private const val AGREEMENTS_KEY = "agreements"
        private const val LOGINS_KEY = "logins"
        private const val ALDIKO_IMPORT_KEY = "importFromAldikoClassic"
    }
}
