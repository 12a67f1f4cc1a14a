/*
 * Imports one classic book into the database. It imports the cover first, then inserts a
 * publication row. That row's generated id links the collection and category associations, the
 * author contributor, the current reading location and each bookmark or annotation. The
 * publication insert must come first because every later row needs its id. After it, most failures
 * are logged through the migrator and skipped, so one bad association or bookmark does not abort
 * the rest.
 */
package com.lanredor.android.utils.migrator.classic

import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.PublicationExtras
import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator.ClassicBook
import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator.Source
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.mediatype.MediaType
import java.io.File
import java.util.Date

/**
 * `collections` and `categories` map classic ids to new database ids.
 */
internal class BookImport(
    private val db: CantookDatabase,
    private val book: ClassicBook,
    private val file: File,
    private val mediaType: MediaType,
    private val migrator: AldikoClassicMigrator,
    private val source: Source,
    private val r2Pub: Publication?,
    private val identifier: String?,
    private val language: String?,
    private val collections: Map<Int, Long>,
    private val categories: Map<Int, Long>
)
{
    /**
     * The cover is keyed by the identifier, or by the file path when there is none. The stored
     * rating is the classic rating divided by 5.0, so 4 becomes 0.8. Progression is 0.0 without a
     * current bookmark, and missing dates become the current time.
     */
    suspend operator fun invoke()
    {
        // Cover path.
        val coverPath = migrator.importCover(
            source,
            book,
            r2Pub,
            identifier ?: file.path
        )

        // Publication.
        val publication = MPublication(
            title = book.title,
            href = file.path,
            type = mediaType.toString(),
            identifier = identifier,
            language = language,
            cover = coverPath,
            sample = book.isSample,
            finished = book.isFinished,
            expires = book.expiration,
            progression = book.currentBookmark?.totalProgression ?: 0.0,
            rating = book.rating?.let { it / 5.0 },
            created = book.created ?: Date(),
            updated = book.updated ?: Date(),
            extras = PublicationExtras(
                fileName = book.href,
            )
        )
        migrator.logMessage("Insert publication $publication")
        // This insert is not caught here, so if it throws, invoke fails before anything else is
        // written. The row id is narrowed to Int for the association tables.
        val publicationId = db.publicationDao().insertPublication(publication).toInt()

        // Collections.
        val bookCollectionAssociations = book.collectionIds.mapNotNull { collections[it] }.map { collectionId ->
            MPublicationCollection(
                publication_id = publicationId,
                collection_id = collectionId.toInt(),
            )
        }
        // `mapNotNull` drops classic ids with no entry in `collections`. For example, ids [3, 7]
        // with only 3 mapped yield one association. An empty list skips the insert.
        if (bookCollectionAssociations.isNotEmpty()) {
            try {
                db.publicationCollectionDao().insertAssociations(bookCollectionAssociations)
            } catch (e: Exception) {
                migrator.logError(e)
            }
        }

        // Categories.
        val bookCategoryAssociations = book.labelIds.mapNotNull { categories[it] }.map { categoryId ->
            MPublicationSubject(
                publication_id = publicationId,
                subject_id = categoryId.toInt(),
            )
        }
        // Labels go through `categories` the same way, and a failed insert is only logged.
        if (bookCategoryAssociations.isNotEmpty()) {
            try {
                db.publicationSubjectDao().insertAll(bookCategoryAssociations)
            } catch (e: Exception) {
                migrator.logError(e)
            }
        }

        // Contributors.
        migrator.importContributor(publicationId, book.author, "aut")

        // Current bookmark.
        if (r2Pub != null) {
            // The current location is set only when the parsed publication exists and the bookmark
            // yields a locator.
            book.currentBookmark?.toLocator(r2Pub)?.let { locator ->
                migrator.logMessage("Set current bookmark for $publicationId: $locator")
                try {
                    db.publicationDao().setCurrentLocation(publicationId, locator)
                } catch (e: Exception) {
                    migrator.logError(e)
                }
            }
        }

        // Bookmarks and annotations.
        for (bookmark in book.bookmarks) {
            migrator.logMessage("Import bookmark/annotation $bookmark")
            // Entries without a locator are skipped. This call is outside the try, so an exception
            // here propagates out of invoke.
            val locator = bookmark.toLocator(r2Pub) ?: continue
            try {
                // A null highlight type, or one with no annotation kind, gives a plain bookmark.
                // The `continue` below keeps it from also being stored as an annotation.
                val annotationKind = bookmark.highlightType?.toAnnotationKind()
                if (annotationKind == null) {
                    val bkmark = Bookmark(
                        publicationId = publicationId,
                        locator = locator,
                        created = bookmark.created ?: Date(),
                        updated = bookmark.updated ?: Date(),
                    )
                    migrator.logMessage("Insert bookmark $bkmark")
                    db.bookmarkDao().insert(bkmark)
                    continue
                }
                val annotation = Annotation(
                    publicationId = publicationId,
                    kind = annotationKind,
                    locator = locator,
                    color = migrator.mapColor(bookmark.highlightColor),
                    note = bookmark.note,
                    created = bookmark.created ?: Date(),
                    updated = bookmark.updated ?: Date(),
                )
                migrator.logMessage("Insert annotation $annotation")
                db.annotationDao().insert(annotation)
            } catch (e: Exception) {
                // Catching per entry lets the remaining bookmarks still import.
                migrator.logError(e)
            }
        }
    }
}
