package com.lanredor.android.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.webkit.URLUtil
import androidx.room.withTransaction
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.utils.extensions.moveTo
import com.lanredor.android.utils.media.AudiobookService
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.navigator.media.MediaService
import org.readium.r2.shared.publication.filterByRel
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * All IO utilities to move files / book covers in order to fit with the application IO storage pattern
 */
object LibraryIOUtilities {

    /**
     * Delete book: stops its playback, removes its database references, its local files and its cover.
     * @param book the book to delete
     * @param context
     * @return the result of deleting the cover, null if there is no cover or its deletion failed
     */

    suspend fun deleteBook(book: MPublication, context: Context): Boolean? = withContext(Dispatchers.IO) {

        FirebaseCrashlytics.getInstance().log("LibraryIOUtilities.deleteBook(id = ${book.id}, title = ${book.title})")

        // Stop the playback if this book is the one currently played
        MediaService.connect(AudiobookService::class.java).currentNavigator.value
            ?.takeIf { it.publicationId == book.id.toString() }
            ?.stop()

        // Remove database references
        val database = CantookDatabase.getInstance(context)
        // One transaction, so the publication and its orphaned contributors are removed together
        // or not at all.
        database.withTransaction {
            database.publicationDao().deletePublication(book)
            for (contributor in database.publicationContributorDao().getContributorsForPublication(book.id)) {
                // This runs after deletePublication in the same transaction, so the query already
                // sees that deletion. Contributors still used by another publication are kept.
                if (database.publicationDao().findPublicationsByContributorId(contributor.id.toString()).isEmpty()) {
                    database.contributorDao().deleteContributor(contributor)
                }
            }
            database.contributorDao().deleteUnusedContributors()
        }

        // Remove local file
        val deletableFiles = mutableListOf(File(book.href))
        // Network alternates have no local file, so only local paths become candidates.
        deletableFiles.addAll(book.extras.links.filterByRel("alternate").mapNotNull { if (URLUtil.isNetworkUrl(it.href)) null else File(it.href) })

        // Remove all files
        val fs = FileStorage(context)
        // A failure on one file is logged and does not stop the remaining deletions.
        deletableFiles.forEach {
            try {
                // Only files inside the app's own storage are deleted. Paths elsewhere are left
                // untouched.
                if (fs.isAppFilePath(it)) {
                    it.delete()
                }
            } catch (e: Exception) {
                Timber.e(e)
            }
        }

        // Remove cover
        try {
            book.cover?.let {
                File(it).delete()
            }
        } catch (e: Exception) {
            Timber.e(e)
            // The value of this try is the function's result: delete()'s Boolean, or null when
            // there is no cover or delete() throws.
            null
        }
    }

    /**
     * Import a book cover in the library for the given identifier.
     * @param publicationIdentifier the identifier of the book to import
     * @param cover the [Bitmap] of the cover to import
     * @param context
     * @return the [File] object if the file is saved, null else
     */
    suspend fun importBookCoverToLibrary(publicationIdentifier: String, cover: Bitmap, context: Context): File? = withContext(Dispatchers.IO) {
        try {
            val fs = FileStorage(context)
            val coverFile = fs.createWritableCoverFileForIdentifier(publicationIdentifier)
            FileOutputStream(coverFile).use { out ->
                if (cover.compress(Bitmap.CompressFormat.PNG, 100, out)) coverFile else null
            }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Import a book cover (in a file) in the library for the given identifier.
     * @param publicationIdentifier the identifier of the book to import
     * @param coverFile the [File] of the book cover to import
     * @param context
     * @return the [File] object if the file is saved, null else
     */
    suspend fun importBookCoverToLibrary(publicationIdentifier: String, coverFile: File, context: Context): File? = withContext(Dispatchers.IO) {
        try {
            // decodeFile returns null for an unreadable image. Passing that null on throws, and
            // the catch below turns it into a null result.
            val cover = BitmapFactory.decodeFile(coverFile.path)
            importBookCoverToLibrary(publicationIdentifier, cover, context)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Import a book in the library.
     * @param file the [File] of the book to import
     * @param mediaType the [MediaType] of the book to import
     * @param context
     * @param copy true to copy the file into the library, false to move it
     * @return the imported [File]
     */
    suspend fun importBookToLibrary(file: File, mediaType: MediaType, context: Context, copy: Boolean = true): File = withContext(Dispatchers.IO) {
        val fileExtension = mediaType.fileExtension
        val fs = FileStorage(context)
        // Keeps the source base name but takes the extension from the media type.
        val copiedFile = fs.createWritablePublicationFile("${file.nameWithoutExtension}.${fileExtension}")
        // Copying a file onto itself with overwrite would delete it first, so identical paths are
        // left as they are.
        if (file.absolutePath != copiedFile.absolutePath) {
            if (copy) {
                // Overwrite replaces any library file that already has this name.
                file.copyTo(copiedFile, true)
            } else {
                file.moveTo(copiedFile)
            }
        }
        copiedFile
    }

}
