/*
 * Picks a storage root and builds files under it. Each method prefers app-specific external
 * storage when Environment reports it mounted, and otherwise falls back to internal storage. Most
 * disk and network work runs in suspend functions on Dispatchers.IO. Cover, publication and share
 * files go into fixed subdirectories through writableFileAtPath.
 */
package com.lanredor.android.utils

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.lanredor.android.utils.extensions.isAncestorOf
import com.lanredor.android.utils.extensions.toUniqueFile
import com.lanredor.android.utils.extensions.urlEncode
import java.io.File
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class FileStorage(context: Context) {
    private val appContext: Context = context.applicationContext

    /**
     * Tries the ContentResolver first, then treats the Uri as a URL, logging each failure; if
     * neither gives a stream it returns null before any file is created.
     */
    suspend fun copyToTempFile(uri: Uri): File? = withContext(Dispatchers.IO) {
        val stream = try {
            appContext.contentResolver.openInputStream(uri)
        } catch (e: Exception) {
            Timber.e(e)
            null
        } ?: try {
            URL(uri.toString()).openStream()
        } catch (e: Exception) {
            Timber.e(e)
            null
        } ?: return@withContext null
        try {
            // A path ending in "book.epub" gives the suffix ".epub"; a path with no dot gives an
            // empty extension, so the suffix is a lone ".".
            val extension = uri.path?.let { File(it).extension }
            val file = createTempFile(extension)
            stream.copyStreamToFile(file)
            file
        } catch (e: Exception) {
            Timber.e(e)
            // runCatching keeps an exception from close from replacing the null result.
            runCatching { stream.close() }
            null
        }
    }

    /**
     * The prefix is the current time in milliseconds; File.createTempFile adds its own random part
     * and uses ".tmp" when the suffix is null.
     */
    fun createTempFile(extension: String? = null): File =
        File.createTempFile(System.currentTimeMillis().toString(), extension?.let { ".$it" })

    /** Whether [file] is one that [createTempFile] made, in the temporary directory. */
    fun isTemporaryFile(file: File): Boolean =
        File(System.getProperty("java.io.tmpdir")!!).isAncestorOf(file)

    suspend fun createWritableCacheDirectoryWithName(directoryName: String): File =
        withContext(Dispatchers.IO) {
            // The external cache is used only when storage is mounted and the directory exists;
            // mkdirs' result is ignored, so an existing directory is returned as is.
            val cacheDir = appContext.externalCacheDir
                .takeIf { isExternalStorageWritable() && it != null }
                ?: appContext.cacheDir
            File(cacheDir, directoryName).also { it.mkdirs() }
        }

    suspend fun createWritableCoverFileForIdentifier(identifier: String) =
        "${identifier.urlEncode()}.png".let { writableFileAtPath(it, COVERS_DIR_NAME) }
            .toUniqueFile()

    suspend fun createWritablePublicationFile(filename: String) =
        writableFileAtPath(filename, PUBLICATIONS_DIR_NAME).toUniqueFile()

    /**
     * Any existing file at the path is deleted first; the result is null unless the file exists or
     * can be created, and is a writable regular file.
     */
    suspend fun createWritableShareFile(filename: String): File? =
        writableFileAtPath(filename, SHARE_DIR_NAME, deleteFisrt = true)
            .toUniqueFile()
            .takeIf { it.exists() || it.createNewFile() }
            ?.takeIf { it.isFile && it.canWrite() }

    suspend fun isAppFilePath(file: File): Boolean = withContext(Dispatchers.IO) {
        (appContext.getExternalFilesDirs(null) + appContext.filesDir).any { it?.isAncestorOf(file) == true }
    }

    /**
     * Null entries from getExternalFilesDirs, for unavailable volumes, are skipped before
     * "publications" is appended to each root.
     */
    suspend fun isPublicationFile(file: File): Boolean = withContext(Dispatchers.IO) {
        (appContext.getExternalFilesDirs(null) + appContext.filesDir)
            .mapNotNull { it?.resolve(PUBLICATIONS_DIR_NAME) }
            .takeUnless { it.isEmpty() }
            ?.any { it.isAncestorOf(file) }
            ?: false
    }

    suspend fun readableFileAtPath(path: String, directory: String? = null): File? =
        withContext(Dispatchers.IO) {
            // External storage is searched first only when readable; a missing file there falls
            // back to filesDir, and null means neither has it.
            val externalDir = appContext.getExternalFilesDir(null)
            (if (isExternalStorageReadable() && externalDir != null) {
                resolveFile(externalDir, path, directory)
                    .takeIf { it.exists() }
            } else null)
                ?: resolveFile(appContext.filesDir, path, directory)
                    .takeIf { it.exists() }
        }

    suspend fun writableFileAtPath(
        path: String,
        directory: String? = null,
        createParents: Boolean = true,
        deleteFisrt: Boolean = false
    ): File = withContext(Dispatchers.IO) {
        // The root is chosen by writability, so with read-only external media the path lands in
        // internal storage.
        val root =
            appContext.getExternalFilesDir(null)
                .takeIf { isExternalStorageWritable() && it != null }
                ?: appContext.filesDir
        resolveFile(root, path, directory)
            .apply {
                // Deletion runs before parents are made; the returned File may not exist yet.
                if (deleteFisrt && exists()) delete()
            }
            .apply {
                if (createParents) parentFile.mkdirs()
            }
    }

    companion object {
        private const val PUBLICATIONS_DIR_NAME = "publications"
        private const val COVERS_DIR_NAME = "covers"
        private const val SHARE_DIR_NAME = "share"

        /* Checks if external storage is available for read and write */
        fun isExternalStorageWritable(): Boolean {
            return Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
        }

        /* Checks if external storage is available to at least read */
        fun isExternalStorageReadable(): Boolean {
            return Environment.getExternalStorageState().let {
                it == Environment.MEDIA_MOUNTED || it == Environment.MEDIA_MOUNTED_READ_ONLY
            }
        }
    }
}
