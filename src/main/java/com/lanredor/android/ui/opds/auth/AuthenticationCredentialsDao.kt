/*
 * Stores login credentials per identifier, either a username and password or an access token with
 * an optional refresh token, in encrypted shared preferences, or in a private plain preferences
 * file if the encrypted one cannot be created. Each load checks the preferences first, then falls
 * back to the legacy store and copies any value it finds into the preferences. Saving first
 * deletes all four values from both stores, then writes only the new kind, so at most one kind is
 * left for an identifier. Every delete and save ends with authenticationDao.update(identifier),
 * and all public methods run on Dispatchers.IO.
 */
package com.lanredor.android.ui.opds.auth

import android.content.Context
import androidx.core.content.edit
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.LegacyCredentialStore
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class AuthenticationCredentialsDao(context: Context) {
    private val authenticationDao = CantookDatabase.getInstance(context).authenticationDao()
    /**
     * If the encrypted file cannot be created, the error is logged and reported instead of thrown,
     * so constructing this class does not fail.
     */
    private val preferences = try {
        EncryptedSharedPreferences.create(
            context,
            "com.lanredor.android.authentication",
            MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    } catch (e: Exception) {
        Timber.e(e)
        FirebaseCrashlytics.getInstance().recordException(e)
        // Unencrypted fallback when the encrypted preferences cannot be created.
        context.getSharedPreferences("com.lanredor.android.authentication.fallback", Context.MODE_PRIVATE)
    }
    private val legacyStore = LegacyCredentialStore.getInstance(context)

    /**
     * Both stores must be cleared, because the load methods copy any legacy value back into the
     * preferences on the next read.
     */
    suspend fun deleteCredentials(identifier: String) {
        withContext(Dispatchers.IO) {
            // Passing null to putString removes the key from SharedPreferences.
            saveAccessToken(identifier, null)
            saveRefreshToken(identifier, null)
            saveUsername(identifier, null)
            savePassword(identifier, null)

            legacyStore.removeAccessToken(identifier)
            legacyStore.removeRefreshToken(identifier)
            legacyStore.removeUsername(identifier)
            legacyStore.removePassword(identifier)

            authenticationDao.update(identifier)
        }
    }

    suspend fun loadCredentials(identifier: String): Credentials? {
        return withContext(Dispatchers.IO) {
            // An access token takes precedence: if one exists, OAuthTokens is returned even when a
            // username and password are also stored, and its refresh token may be null.
            loadAccessToken(identifier)?.let { Credentials.OAuthTokens(it, loadRefreshToken(identifier)) }
                ?: run {
                    val username = loadUsername(identifier)
                    val password = loadPassword(identifier)

                    // A username without a password, or the reverse, gives null rather than
                    // partial credentials.
                    if (username != null && password != null) {
                        Credentials.BasicCredentials(username, password)
                    } else {
                        null
                    }
                }
        }
    }

    suspend fun saveCredentials(credentials: Credentials, identifier: String) {
        withContext(Dispatchers.IO) {
            // Clearing first matters because loads prefer tokens; for example, saving
            // BasicCredentials("u", "p") over stored OAuthTokens("a") would otherwise still load
            // as OAuthTokens("a").
            deleteCredentials(identifier)

            when (credentials) {
                is Credentials.BasicCredentials -> {
                    saveUsername(identifier, credentials.username)
                    savePassword(identifier, credentials.password)
                }
                is Credentials.OAuthTokens -> {
                    saveAccessToken(identifier, credentials.access)
                    // A null refresh token is left unwritten, and the delete above has already
                    // removed any old one.
                    credentials.refresh?.let { saveRefreshToken(identifier, it) }
                }
            }

            authenticationDao.update(identifier)
        }
    }

    private fun accessTokenKey(identifier: String) = "accessToken://$identifier"
    private fun passwordKey(identifier: String) = "password://$identifier"
    private fun refreshTokenKey(identifier: String) = "refreshToken://$identifier"
    private fun usernameKey(identifier: String) = "username://$identifier"

    // Values missing from the preferences are migrated from the legacy store.
    private fun loadAccessToken(identifier: String) =
        preferences.getString(accessTokenKey(identifier), null)
            ?: legacyStore.getAccessToken(identifier)?.also { saveAccessToken(identifier, it) }

    private fun loadPassword(identifier: String) =
        preferences.getString(passwordKey(identifier), null)
            ?: legacyStore.getPassword(identifier)?.also { savePassword(identifier, it) }

    /**
     * Reads can write, since migration saves into the preferences, but the legacy copy stays until
     * deleteCredentials removes it.
     */
    private fun loadRefreshToken(identifier: String) =
        preferences.getString(refreshTokenKey(identifier), null)
            ?: legacyStore.getRefreshToken(identifier)?.also { saveRefreshToken(identifier, it) }

    private fun loadUsername(identifier: String) =
        preferences.getString(usernameKey(identifier), null)
            ?: legacyStore.getUsername(identifier)?.also { saveUsername(identifier, it) }

    /**
     * The core-ktx edit block applies the change asynchronously by default, and a null value
     * removes the key.
     */
    private fun saveAccessToken(identifier: String, value: String?) {
        preferences.edit {
            putString(accessTokenKey(identifier), value)
        }
    }

    private fun savePassword(identifier: String, value: String?) {
        preferences.edit {
            putString(passwordKey(identifier), value)
        }
    }

    private fun saveRefreshToken(identifier: String, value: String?) {
        preferences.edit {
            putString(refreshTokenKey(identifier), value)
        }
    }

    private fun saveUsername(identifier: String, value: String?) {
        preferences.edit {
            putString(usernameKey(identifier), value)
        }
    }
}
