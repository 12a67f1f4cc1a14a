/*
 * Stand-in for the adorsys secure-storage library's SecurePreferences (de.adorsys.android:
 * securestoragelibrary, which no registry serves), where earlier versions of the app kept sign-in
 * credentials: the members LegacyCredentialStore calls, written from it. Values are kept in the
 * app's private preferences file "SecureStorage".
 */
package de.adorsys.android.securestoragelibrary

import android.content.Context

object SecurePreferences {

    private fun preferences(context: Context) = context.getSharedPreferences("SecureStorage", Context.MODE_PRIVATE)

    fun getStringValue(context: Context, key: String, defaultValue: String?): String? =
        preferences(context).getString(key, defaultValue)

    fun setValue(context: Context, key: String, value: String) {
        preferences(context).edit().putString(key, value).apply()
    }

    fun removeValue(context: Context, key: String) {
        preferences(context).edit().remove(key).apply()
    }
}
