/*
 * Reads, writes and removes per-account access tokens, refresh tokens, usernames and passwords in
 * SecurePreferences, keying each value by a fixed prefix plus the caller's id. Every method
 * catches exceptions and prints the stack trace. After that, getters return null, removers return
 * false and savers do nothing. getInstance must run first, because each method reads the stored
 * application context with !!.
 */
package com.lanredor.android.utils

import android.content.Context
import de.adorsys.android.securestoragelibrary.SecurePreferences

/**
 * Previously credentials have been stored using the secure storage library.
 */
@Deprecated("Use AuthenticationCredentialsDao instead. We keep this until all current credentials are migrated.")
class LegacyCredentialStore private constructor() {

    /**
     * A value's key is its prefix plus the id: for id "42" the access token lives under
     * key_access_token_42. Separate prefixes keep the four kinds of value for one id apart.
     */
    private val accessTokenKeyPrefix: String = "key_access_token_"
    private val refreshTokenKeyPrefix: String = "key_refresh_token_"
    private val usernameKeyPrefix: String = "key_username_"
    private val passwordKeyPrefix: String = "key_password_"

    fun getAccessToken(id: String): String? {
        try {
            // A missing key returns the null default, so callers cannot tell an absent value from
            // a read that failed.
            return SecurePreferences.getStringValue(appContext!!, accessTokenKeyPrefix + id, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getPassword(id: String): String? {
        try {
            return SecurePreferences.getStringValue(appContext!!, passwordKeyPrefix + id, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getRefreshToken(id: String): String? {
        try {
            return SecurePreferences.getStringValue(appContext!!, refreshTokenKeyPrefix + id, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun getUsername(id: String): String? {
        try {
            return SecurePreferences.getStringValue(appContext!!, usernameKeyPrefix + id, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }

    fun removeAccessToken(id: String): Boolean {
        try {
            // True means only that removeValue returned without throwing; false means it threw.
            SecurePreferences.removeValue(appContext!!, accessTokenKeyPrefix + id)
            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun removePassword(id: String): Boolean {
        try {
            SecurePreferences.removeValue(appContext!!, passwordKeyPrefix + id)

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun removeRefreshToken(id: String): Boolean {
        try {
            SecurePreferences.removeValue(appContext!!, refreshTokenKeyPrefix + id)

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun removeUsername(id: String): Boolean {
        try {
            SecurePreferences.removeValue(appContext!!, usernameKeyPrefix + id)

            return true
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return false
    }

    fun saveAccessToken(id: String, accessToken: String) {
        try {
            // Failures are printed but not reported, so a caller cannot tell whether the value was
            // stored.
            SecurePreferences.setValue(appContext!!, accessTokenKeyPrefix + id, accessToken)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun savePassword(id: String, password: String) {
        try {
            SecurePreferences.setValue(appContext!!, passwordKeyPrefix + id, password)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveRefreshToken(id: String, refreshToken: String) {
        try {
            SecurePreferences.setValue(appContext!!, refreshTokenKeyPrefix + id, refreshToken)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun saveUsername(id: String, username: String) {
        try {
            SecurePreferences.setValue(appContext!!, usernameKeyPrefix + id, username)
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private var instance: LegacyCredentialStore? = null

        private var appContext: Context? = null
        fun getInstance(context: Context): LegacyCredentialStore {
            // Keeping the application context rather than the caller's context stops the static
            // field from holding an activity. It is refreshed on every call, before the instance
            // check.
            appContext = context.applicationContext
            if (instance == null) {
                synchronized(LegacyCredentialStore::class.java) {
                    if (instance == null) {
                        instance = LegacyCredentialStore()
                    }
                }
            }
            return instance!!
        }
    }
}
