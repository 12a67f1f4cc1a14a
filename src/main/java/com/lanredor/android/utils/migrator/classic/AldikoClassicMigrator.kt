/*
 * Imports the old app's library database and book files into the app's own database. [start] lists
 * the picked document tree once into a [Source] and hands it to MigrationStart. [migrateLibrary]
 * and [migrateCatalogs] each copy library.db to a temporary file and open that copy read-only.
 * [migrateLibrary] reads every book with its bookmarks, collection ids and label ids, creates the
 * collections and subjects, and then imports the books one at a time: it finds each book's file,
 * copies it, opens it with Readium and passes the result to BookImport. A database that can't be
 * opened or read becomes a [MigrationException], while a failure on a single book is only logged.
 */
package com.lanredor.android.utils.migrator.classic

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import androidx.annotation.StringRes
import com.lanredor.android.R
import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Catalog
import com.lanredor.android.data.database.bean.MCollection
import com.lanredor.android.data.database.bean.MContributor
import com.lanredor.android.data.database.bean.MPublicationContributor
import com.lanredor.android.data.database.bean.MSubject
import com.lanredor.android.utils.FileStorage
import com.lanredor.android.utils.LibraryIOUtilities
import com.lanredor.android.utils.ReadiumService
import com.lanredor.android.utils.extensions.readium.readBitmap
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.readium.r2.shared.UserException
import org.readium.r2.shared.publication.Locator
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.publication.asset.FileAsset
import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.mediatype.MediaType
import timber.log.Timber

/**
 * Imports the library of the old app, Aldiko Classic, from the folder the user picked: its library
 * database ([LIBRARY_DATABASE], at the folder's root) and the book files in the folder.
 *
 * The database holds the tables books (_id, title, author, href: the book file's path as the old
 * app stored it, sample, finished, expiration, rating out of 5, created, updated, current_bookmark_id;
 * dates in epoch milliseconds), bookmarks (_id, book_id, href: the resource in the book, progression,
 * total_progression, highlight_type and highlight_color as the app's annotation kind and colour
 * names, note, created, updated), collections and labels (_id, name), book_collections
 * (book_id, collection_id), book_labels (book_id, label_id) and catalogs (title, url).
 *
 * A book's file is the folder's file whose path ends its stored href; when there is none,
 * [askToLocateMissingFile] asks for it (null skips the book). [onProgress] tells the share of books
 * done and the book being imported.
 */
class AldikoClassicMigrator(
    private val context: Context,
    private val askToLocateMissingFile: suspend (ClassicBook) -> Uri?,
    private val onProgress: (Double, ClassicBook?) -> Unit,
) {

    /**
     * Copies document URIs into temporary files; the database and each book file go through it
     * before they are opened.
     */
    private val fileCopier = FileStorage(context)
    /**
     * The app's own database, which receives the collections, subjects, catalogues and
     * contributors.
     */
    private val db = CantookDatabase.getInstance(context)

    /** The picked folder: each file's path under it ("/dir/name") and its document URI. */
    class Source(val fileMap: Map<String, Uri>)

    /**
     * One row of the books table, joined with its bookmarks and its collection and label ids; the
     * bookmark whose _id equals current_bookmark_id becomes currentBookmark and is left out of
     * bookmarks.
     */
    data class ClassicBook(
        val id: Int,
        val title: String,
        val author: String?,
        val href: String,
        val isSample: Boolean,
        val isFinished: Boolean,
        val expiration: Date?,
        val rating: Int?,
        val created: Date?,
        val updated: Date?,
        val currentBookmark: ClassicBookmark?,
        val bookmarks: List<ClassicBookmark>,
        val collectionIds: List<Int>,
        val labelIds: List<Int>,
    )

    /** A place in a book: a bookmark, or an annotation when it has a [highlightType]. */
    data class ClassicBookmark(
        val href: String,
        val progression: Double?,
        val totalProgression: Double?,
        val highlightType: String?,
        val highlightColor: String?,
        val note: String?,
        val created: Date?,
        val updated: Date?,
    ) {
        /** Null when the publication could not be opened or has no such resource. */
        fun toLocator(publication: Publication?): Locator? {
            // Only reading-order links are searched, and their href must equal this href exactly;
            // a resource outside the reading order yields null.
            val link = publication?.readingOrder?.firstOrNull { it.href == href } ?: return null
            // The link's media type becomes the locator type, or an empty string when the link has
            // none; only progression and totalProgression go into locations.
            return Locator(
                href = href,
                type = link.type ?: "",
                locations = Locator.Locations(progression = progression, totalProgression = totalProgression),
            )
        }
    }

    /**
     * Errors that end a whole migration step; each one carries a string resource for the user and
     * keeps the cause.
     */
    sealed class MigrationException(@StringRes private val userMessageId: Int, cause: Throwable? = null) :
        UserException("Aldiko Classic migration failed", cause) {

        /**
         * includesDebugInfo is ignored, so the text is always just the resource string.
         */
        override fun getUserMessage(context: Context, includesDebugInfo: Boolean): String =
            context.getString(userMessageId)

        /**
         * Returned when the folder map has no library.db at its root.
         */
        object DatabaseNotFoundException : MigrationException(R.string.classic_migration_database_not_found_error)

        /**
         * Wraps any failure to copy, open or read the old database.
         */
        class OpenDatabaseFailedException(cause: Throwable) :
            MigrationException(R.string.classic_migration_open_database_error, cause)
    }

    /** Imports the library, then the catalogues, from the folder [uri] (a document tree). */
    suspend fun start(context: Context, uri: Uri): Try<Unit, MigrationException> = withContext(Dispatchers.IO) {
        // The folder is listed once, down to MAX_DEPTH levels, and the whole run happens on the IO
        // dispatcher.
        val source = Source(findChildren(context, uri, MAX_DEPTH))
        MigrationStart(this@AldikoClassicMigrator, source).run()
    }

    /**
     * Succeeds as soon as the database opens and its tables can be read; after that, books that
     * fail are logged and skipped, so success does not mean that every book was imported.
     */
    internal suspend fun migrateLibrary(source: Source): Try<Unit, MigrationException> {
        val database = when (val opened = openDatabase(source, LIBRARY_DATABASE)) {
            is Try.Success -> opened.value
            is Try.Failure -> return Try.failure(opened.value)
        }
        database.use {
            // A database without the old app's tables is no library of it.
            val (books, labels, collectionNames) = try {
                // All three tables are read before anything is written, so a database with a
                // missing table or column fails before any collection, subject or book is added.
                Triple(readBooks(database), database.readNames("labels"), database.readNames("collections"))
            } catch (e: Exception) {
                return Try.failure(MigrationException.OpenDatabaseFailedException(e))
            }
            // Maps each old collection _id to the id that addCollectionIfNeeded returns;
            // BookImport gets this map to translate each book's collectionIds.
            val collections = collectionNames.mapValues { (_, name) ->
                db.collectionDao().addCollectionIfNeeded(MCollection(name = name))
            }
            // Labels become subjects: a subject with the same name is reused, otherwise a new one
            // is inserted, which gives a map from the old label _id to the subject id.
            val categories = labels.mapValues { (_, name) ->
                db.subjectDao().getByName(name)?.id?.toLong() ?: db.subjectDao().insert(MSubject(name = name))
            }
            // Progress is reported before each book, so the values run from 0 to (n-1)/n; with 4
            // books that is 0, 0.25, 0.5 and 0.75, then 1.0 after the loop.
            books.forEachIndexed { index, book ->
                reportImportProgress(index.toDouble() / books.size, book)
                try {
                    importBook(source, book, collections, categories)
                } catch (e: Exception) {
                    // One failing book does not stop the loop.
                    logError(e)
                }
            }
        }
        // Sent after the database is closed, even when there were no books; the null book marks
        // the end.
        onProgress(1.0, null)
        return Try.success(Unit)
    }

    /**
     * Opens its own copy of the database; each catalogs row becomes a Catalog with an empty type,
     * and rows inserted before a failure stay in place.
     */
    internal suspend fun migrateCatalogs(source: Source): Try<Unit, MigrationException> {
        val database = when (val opened = openDatabase(source, LIBRARY_DATABASE)) {
            is Try.Success -> opened.value
            is Try.Failure -> return Try.failure(opened.value)
        }
        // use closes the database whether the reads succeed or fail.
        return database.use {
            try {
                database.query("catalogs", arrayOf("title", "url"), null, null, null, null, null).use { cursor ->
                    while (cursor.moveToNext()) {
                        db.catalogDao().insert(Catalog(name = cursor.getString(0), href = cursor.getString(1), type = ""))
                    }
                }
                Try.success(Unit)
            } catch (e: Exception) {
                Try.failure(MigrationException.OpenDatabaseFailedException(e))
            }
        }
    }

    /** Copies the book's file into the library and adds it with what the old app knew of it. */
    private suspend fun importBook(source: Source, book: ClassicBook, collections: Map<Int, Long>, categories: Map<Int, Long>) {
        // Picks the folder file whose path ends the stored href, and the longest such path wins:
        // for href "/x/Books/a.epub" with keys "/a.epub" and "/Books/a.epub", "/Books/a.epub" is
        // chosen. With no match the user is asked, and null skips the book.
        val uri = source.fileMap.entries.filter { book.href.endsWith(it.key) }.maxByOrNull { it.key.length }?.value
            ?: askToLocateMissingFile(book)
            ?: return
        // A failed copy skips the book without any error.
        val copy = fileCopier.copyToTempFile(uri) ?: return
        // The media type is sniffed from the copy; an unknown type falls back to BINARY, so the
        // book is still imported.
        val mediaType = MediaType.ofFile(copy) ?: MediaType.BINARY
        // A publication that fails to open gives null, and then the identifier, language and
        // locators built from it are null too.
        val publication = ReadiumService.getInstance(context).open(FileAsset(copy, mediaType), allowUserInteraction = false).getOrNull()
        val file = LibraryIOUtilities.importBookToLibrary(copy, mediaType, context, copy = false)
        // The migrator itself is passed on, along with the opened publication and the id maps.
        BookImport(
            db, book, file, mediaType, this, source, publication,
            identifier = publication?.metadata?.identifier,
            language = publication?.metadata?.languages?.firstOrNull(),
            collections = collections,
            categories = categories,
        )()
    }

    /**
     * Reads all bookmarks first, grouped by book_id in _id order, and then the books;
     * getColumnIndexOrThrow throws on any missing column, and migrateLibrary catches that.
     */
    private fun readBooks(database: SQLiteDatabase): List<ClassicBook> {
        // Each bookmark keeps its own _id next to it, so the book row can pick out its current
        // bookmark.
        val bookmarks = mutableMapOf<Int, MutableList<Pair<Int, ClassicBookmark>>>()
        database.query("bookmarks", null, null, null, null, null, "_id").use { cursor ->
            while (cursor.moveToNext()) {
                fun column(name: String) = cursor.getColumnIndexOrThrow(name)
                val bookmark = ClassicBookmark(
                    href = cursor.getString(column("href")),
                    progression = cursor.getDouble(column("progression")),
                    totalProgression = cursor.getDouble(column("total_progression")),
                    highlightType = cursor.getString(column("highlight_type")),
                    highlightColor = cursor.getString(column("highlight_color")),
                    note = cursor.getString(column("note")),
                    created = readDate(cursor, column("created")),
                    updated = readDate(cursor, column("updated")),
                )
                // Bookmarks whose book_id matches no book are grouped here but never used.
                bookmarks.getOrPut(cursor.getInt(column("book_id"))) { mutableListOf() }
                    .add(cursor.getInt(column("_id")) to bookmark)
            }
        }
        val books = mutableListOf<ClassicBook>()
        database.query("books", null, null, null, null, null, "_id").use { cursor ->
            while (cursor.moveToNext()) {
                fun column(name: String) = cursor.getColumnIndexOrThrow(name)
                val id = cursor.getInt(column("_id"))
                val bookBookmarks = bookmarks[id].orEmpty()
                // Compared with each bookmark's _id: a match becomes currentBookmark and the
                // others stay in bookmarks.
                val currentBookmarkId = cursor.getInt(column("current_bookmark_id"))
                // rating is null when its column is NULL; collection and label ids cost two extra
                // queries per book.
                books.add(
                    ClassicBook(
                        id = id,
                        title = cursor.getString(column("title")),
                        author = cursor.getString(column("author")),
                        href = cursor.getString(column("href")),
                        isSample = readBoolean(cursor, column("sample")),
                        isFinished = readBoolean(cursor, column("finished")),
                        expiration = readDate(cursor, column("expiration")),
                        rating = column("rating").takeUnless { cursor.isNull(it) }?.let { cursor.getInt(it) },
                        created = readDate(cursor, column("created")),
                        updated = readDate(cursor, column("updated")),
                        currentBookmark = bookBookmarks.firstOrNull { it.first == currentBookmarkId }?.second,
                        bookmarks = bookBookmarks.filter { it.first != currentBookmarkId }.map { it.second },
                        collectionIds = queryIds(database, "book_collections", "collection_id", "book_id", id),
                        labelIds = queryIds(database, "book_labels", "label_id", "book_id", id),
                    )
                )
            }
        }
        return books
    }

    /** The rows of a table of names: _id to name. */
    private fun SQLiteDatabase.readNames(table: String): Map<Int, String> =
        query(table, arrayOf("_id", "name"), null, null, null, null, null).use { cursor ->
            buildMap { while (cursor.moveToNext()) put(cursor.getInt(0), cursor.getString(1)) }
        }

    /**
     * Reads the publication's link with rel "cover" as a bitmap, stores it under identifier and
     * returns the stored file's path; a null publication, a missing link or an unreadable image
     * returns null.
     */
    internal suspend fun importCover(source: Source, book: ClassicBook, publication: Publication?, identifier: String): String? {
        val cover = publication?.linkWithRel("cover")?.let { publication.get(it).readBitmap().getOrNull() } ?: return null
        return LibraryIOUtilities.importBookCoverToLibrary(identifier, cover, context)?.path
    }

    /**
     * Null or blank names add nothing; an existing contributor with the same name is reused, so
     * two books by one author share one row, and each call adds one association with the given
     * role.
     */
    internal fun importContributor(publicationId: Int, name: String?, role: String) {
        if (name.isNullOrBlank()) return
        val contributorId = db.contributorDao().findIdByName(name)
            ?: db.contributorDao().insertContributor(MContributor(name = name))
        db.publicationContributorDao().insertAssociation(
            MPublicationContributor(publication_id = publicationId, contributor_id = contributorId.toInt(), role = role)
        )
    }

    /**
     * Matches the old colour name exactly against the Annotation.Color values; null or an unknown
     * name gives null.
     */
    internal fun mapColor(color: String?): Annotation.Color? =
        Annotation.Color.values().firstOrNull { it.value == color }

    internal fun logMessage(message: String) = Timber.d(message)

    internal fun logError(e: Exception) = Timber.e(e)

    private fun reportImportProgress(
        progression: Double,
        book: ClassicBook,
    ) {
        onProgress(progression, book)
    }

    /**
     * Only the root key "/library.db" is looked up, so a database in a subfolder is not found; the
     * file is copied first because SQLiteDatabase.openDatabase takes a filesystem path, not a
     * content URI.
     */
    private suspend fun openDatabase(source: Source, name: String): Try<SQLiteDatabase, MigrationException> {
        val uri = source.fileMap["/$name"] ?: return Try.failure(MigrationException.DatabaseNotFoundException)
        return try {
            val file = fileCopier.copyToTempFile(uri)
            val filepath = file?.path
                ?: throw Exception("Can't copy the database file to a temporary location")
            val database = SQLiteDatabase.openDatabase(
                filepath,
                null,
                SQLiteDatabase.OPEN_READONLY,
            )
            Try.success(database)
        } catch (e: Exception) {
            Try.failure(MigrationException.OpenDatabaseFailedException(e))
        }
    }

    companion object {
        const val LIBRARY_DATABASE = "library.db"
        /**
         * With 3, listings are made at depths 0 to 3, so paths of up to four parts such as
         * "/a/b/c/d.epub" are found.
         */
        private const val MAX_DEPTH = 3
    }
}

/**
 * Matches the old highlight_type string exactly against the Annotation.Kind values; no match gives
 * null.
 */
internal fun String.toAnnotationKind(): Annotation.Kind? =
    Annotation.Kind.values().firstOrNull { it.value == this }
