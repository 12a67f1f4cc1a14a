package com.lanredor.android.utils

import android.content.Context
import android.util.Base64

import androidx.preference.PreferenceManager

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

import org.readium.r2.shared.util.mediatype.MediaType

/**
 * Singleton used as an interface to access the shared preferences.
 */
class PreferenceStore private constructor() {

    /**
     * Returns the status values of the not-started (0.0) and/or finished (1.0) books, depending
     * on the user's filter choices.
     */
    fun getNotStartedOrFinishedStatuses(): List<Double> {

        // With no stored choice both filters default to true, giving [0.0, 1.0]. If both are
        // switched off the list is empty.
        val notStartedOrFinishedStatuses = mutableListOf<Double>()
        val notStartedP = getBoolean("status_not_started", true)
        val finishedP = getBoolean("status_finished", true)

        if (notStartedP) {
            notStartedOrFinishedStatuses.add(0.0)
        }
        if (finishedP) {
            notStartedOrFinishedStatuses.add(1.0)
        }

        return notStartedOrFinishedStatuses
    }

    /**
     * Returns either the list containing the `[1.0E-8; 1]` interval, or the {-1; -2} couple of
     * numbers (depending on the "Reading" filter choice).
     */
    fun getReadingStatuses(): List<Double> {

        val statuses = mutableListOf<Double>()
        val readingP = getBoolean("status_reading", true)

        if (readingP) {
            // These two bounds leave out 0.0 and 1.0, which getNotStartedOrFinishedStatuses
            // returns for not-started and finished books.
            statuses.add(0.00000001)
            statuses.add(0.99999999)
        } else {
            // With "Reading" off, the list still has two elements, both negative, so the caller
            // always gets exactly two values.
            statuses.add(-1.0)
            statuses.add(-2.0)
        }

        return statuses
    }

    /**
     * Returns the appropriate *list of strings* according to the user's choice of files type
     * to display.
     */
    fun getDisplayedMediaTypes(): List<String> {

        val epubMT = MediaType.EPUB
        val pdfMT = MediaType.PDF
        val lcpProtectedPdfMT = MediaType.LCP_PROTECTED_PDF
        val readiumAudiobookMT = MediaType.READIUM_AUDIOBOOK
        val readiumAudiobookManifestMT = MediaType.READIUM_AUDIOBOOK_MANIFEST
        val lcpProtectedAudiobookMT = MediaType.LCP_PROTECTED_AUDIOBOOK

        val epubP = getBoolean("display_epub", true)
        val pdfP = getBoolean("display_pdf", true)
        val audiobookP = getBoolean("display_audiobook", true)

        val displayedMediaTypes = mutableListOf<MediaType>()

        if (epubP) {
            displayedMediaTypes.add(epubMT)
        }

        // Turning PDF on also brings in LCP-protected PDFs, and audiobooks include the manifest
        // and LCP-protected forms.
        if (pdfP) {
            displayedMediaTypes.add(pdfMT)
            displayedMediaTypes.add(lcpProtectedPdfMT)
        }

        if (audiobookP) {
            displayedMediaTypes.add(readiumAudiobookMT)
            displayedMediaTypes.add(readiumAudiobookManifestMT)
            displayedMediaTypes.add(lcpProtectedAudiobookMT)
        }

        // The order is EPUB, then PDF, then audiobook types. The list is empty when all three
        // display filters are off.
        return displayedMediaTypes.map { it.toString() }
    }

    /**
     * Returns the preference associated with the given [key], or the [defaultValue] if the [key]
     * doesn't exist.
     *
     * @param key the key of the preference.
     * @param defaultValue the default returned value.
     * @return the preference or the [defaultValue].
     */
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getBoolean(key, defaultValue)
    }

    /**
     * Toggles the Boolean preference associated with the given [key], starting from the
     * [defaultValue] if the [key] doesn't exist.
     *
     * @param key the key of the preference.
     * @param defaultValue the value used when the preference doesn't exist.
     * @return the new value of the preference.
     */
    fun toggleBoolean(key: String, defaultValue: Boolean): Boolean {

        val sharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)
        // The value is toggled from the stored value, or from defaultValue when the key is absent.
        // It is inverted and written back.
        val newBoolean = sharedPreferences.getBoolean(key, defaultValue).not()

        val editor = sharedPreferences.edit()
        editor.putBoolean(key, newBoolean)
        // commit() writes synchronously, so the returned value is already saved when the method
        // returns.
        editor.commit()

        return newBoolean
    }

    /**
     * Returns the long preference associated with the given [key], or the [defaultValue]
     * if the [key] doesn't exist.
     *
     * @param key the key of the preference.
     * @param defaultValue the default returned value.
     * @return the preference or the [defaultValue].
     */
    fun getLong(key: String, defaultValue: Long): Long {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getLong(key, defaultValue)
    }

    /**
     * Returns the float preference associated with the given [key], or the [defaultValue]
     * if the [key] doesn't exist.
     *
     * @param key the key of the preference.
     * @param defaultValue the default returned value.
     * @return the preference or the [defaultValue].
     */
    fun getFloat(key: String, defaultValue: Float): Float {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getFloat(key, defaultValue)
    }

    /**
     * Returns the int preference associated with the given [key], or the [defaultValue]
     * if the [key] doesn't exist.
     *
     * @param key the key of the preference.
     * @param defaultValue the default returned value.
     * @return the preference or the [defaultValue].
     */
    fun getInt(key: String, defaultValue: Int): Int {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getInt(key, defaultValue)
    }

    /**
     * Returns the String preference associated with the given [key], or the [defaultValue]
     * if the [key] doesn't exist.
     *
     * @param key the key of the preference.
     * @param defaultValue the default returned value.
     * @return the preference or the [defaultValue].
     */
    fun getString(key: String, defaultValue: String? = null): String? {
        return PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, defaultValue)
    }

    /**
     * Returns the string set preference associated with the given [key], or an empty set
     * if the [key] doesn't exist.
     *
     * @param key the key of the preference.
     * @return the preference or an empty set.
     */
    fun getStringSet(key: String): Set<String> {
        // A null default lets an absent key come back as an empty set, so callers never receive
        // null.
        return PreferenceManager.getDefaultSharedPreferences(appContext).getStringSet(key, null) ?: emptySet()
    }

    /**
     * Returns a map containing all the preferences associated with the application.
     *
     * @return the map containing all the preferences.
     */
    fun getAllPreferences(): Map<String, *> {
        return PreferenceManager.getDefaultSharedPreferences(appContext).all
    }

    /**
     * Save a new [value] Boolean value for the given [key].
     *
     * @param key the key of the preference.
     * @param value the value to save.
     */
    fun putBoolean(key: String, value: Boolean) {
        val editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
        editor.putBoolean(key, value)
        editor.commit()
    }

    /**
     * Save a new [value] long value for the given [key].
     *
     * @param key the key of the preference.
     * @param value the value to save.
     */
    fun putLong(key: String, value: Long) {
        val editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
        editor.putLong(key, value)
        editor.commit()
    }

    /**
     * Save a new [value] float value for the given [key].
     *
     * @param key the key of the preference.
     * @param value the value to save.
     */
    fun putFloat(key: String, value: Float) {
        val editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
        editor.putFloat(key, value)
        editor.commit()
    }

    /**
     * Save a new [value] int value for the given [key].
     *
     * @param key the key of the preference.
     * @param value the value to save.
     */
    fun putInt(key: String, value: Int) {
        val editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
        editor.putInt(key, value)
        editor.commit()
    }

    /**
     * Save a new [value] string value for the given [key].
     *
     * @param key the key of the preference.
     * @param value the value to save.
     */
    fun putString(key: String, value: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * Save a new [strings] string set for the given [key].
     *
     * @param key the key of the preference.
     * @param strings the set to save.
     */
    fun putStringSet(key: String, strings: Set<String>) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(appContext)
        val editor = prefs.edit()
        editor.putStringSet(key, strings)
        // apply() returns before the write reaches disk, unlike the commit() used by the other
        // setters.
        editor.apply()
    }

    /**
     * Return the serializable object stored under the given [key].
     *
     * @param key the key of the preference.
     * @return the object or *null* if the [key] doesn't exist.
     */
    fun getObject(key: String): Any? {
        try {
            val encoded = PreferenceManager.getDefaultSharedPreferences(appContext).getString(key, "")
            // With this default, a missing key and a stored empty string both return null without
            // any decoding.
            if (encoded == "") return null
            val bytes = Base64.decode(encoded, Base64.DEFAULT)
            val inputStream = ByteArrayInputStream(bytes)
            val objectInputStream = ObjectInputStream(inputStream)
            return objectInputStream.readObject()
        } catch (e: Exception) {
            // Any exception, such as malformed Base64 or a class that readObject cannot resolve,
            // also returns null. Callers cannot tell unreadable data from a missing key.
            return null
        }

    }

    /**
     * Store the [obj] serializable object using the given [key].
     *
     * @param key the key of the preference.
     * @param obj the serializable object to store.
     */
    fun putObject(key: String, obj: Any) {
        // A non-Serializable object is silently ignored, and nothing is written under the key.
        if (obj is Serializable) {
            try {
                // Serialize
                var baos = ByteArrayOutputStream()
                var oos = ObjectOutputStream(baos)
                oos.writeObject(obj)
                // The DEFAULT flags match the ones getObject decodes with; the line breaks DEFAULT
                // inserts are accepted when decoding.
                val objString = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
                PreferenceManager.getDefaultSharedPreferences(appContext).edit().putString(key, objString).commit()
            } catch (e: IOException) {
                // This also catches NotSerializableException from a nested field that cannot be
                // serialized. Since putString is never reached, the previous value under the key
                // stays unchanged.
                e.printStackTrace()
            }

        }
    }

    /**
     * Check if the [key] stored preference exists.
     *
     * @param key the key of the stored preference to check
     * @return *true* if the [key] stored preference exists, *false* otherwise
     */
    fun contains(key: String): Boolean {
        return PreferenceManager.getDefaultSharedPreferences(appContext).contains(key)
    }

    /**
     * Remove the stored preference having the given [key].
     *
     * @param key the key of the stored preference to remove.
     */
    fun remove(key: String) {
        val editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit()
        editor.remove(key).commit()
    }

    /**
     * Every method reads appContext. The private constructor means getInstance is the only way to
     * get an instance, and it sets appContext first, so appContext is non-null whenever a method
     * runs.
     */
    companion object {

        /** Application context used to access the default *SharedPreferences*. */
        private lateinit var appContext: Context

        /** Instance of the [PreferenceStore] object.  */
        private var instance: PreferenceStore? = null

        /**
         * Allocates if necessary, and returns the single [PreferenceStore] instance.
         *
         * @param c the context to access the default *SharedPreferences*.
         * @return the single [PreferenceStore] instance.
         */
        fun getInstance(c: Context): PreferenceStore {
            // This is replaced on every call, even after the instance exists. The application
            // context is stored so the static field never keeps a short-lived context such as an
            // Activity alive.
            appContext = c.applicationContext
            if (instance == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each creating an instance.
                synchronized(PreferenceStore::class.java) {
                    if (instance == null) {
                        instance = PreferenceStore()
                    }
                }
            }
            return instance!!
        }
    }
}
