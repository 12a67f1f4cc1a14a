/*
 * Copies one legacy book into the database. It inserts the publication row, links it to
 * already-migrated collections and subjects, adds the author as a contributor, restores the
 * reading position, and stores each saved bookmark or annotation. The collections and categories
 * maps translate legacy keys into new row ids, so they must be filled before this runs. The
 * publication insert is not wrapped, so an exception there reaches the caller. The
 * cross-reference, current-bookmark and bookmark/annotation writes log their failures and let the
 * import continue.
 */
package com.lanredor.android.utils.migrator.classic

import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.data.database.bean.Annotation
import com.lanredor.android.data.database.bean.Bookmark
import com.lanredor.android.data.database.bean.MPublication
import com.lanredor.android.data.database.bean.MPublicationCollection
import com.lanredor.android.data.database.bean.MPublicationSubject
import com.lanredor.android.data.database.bean.PublicationExtras
import java.io.File
import java.util.Date
import org.readium.r2.shared.publication.Publication
import org.readium.r2.shared.util.format.Format

internal suspend fun AldikoClassicMigrator.importBookSuspend(
    db: CantookDatabase,
    identifier: String?,
    book: AldikoClassicMigrator.MigrationProgress,
    language: String?,
    file: File,
    format: Format,
    source: AldikoClassicMigrator.Source,
    publication: Publication?,
    collections: Map<Int, Long>,
    categories: Map<Int, Long>
) {
    val publicationDao = db.publicationDao()
    // Missing legacy values get defaults: progression is 0.0, and created and modified become the
    // current time. completedAt takes the added date only for finished books, the legacy key is
    // kept in the extras, and a rating of 4 becomes 4 / 5.0 = 0.8.
    val mPublication = MPublication(
        identifier = identifier,
        title = book.title,
        path = file.path,
        mediaType = format.mediaType.toString(),
        publicationIdentifier = publicationIdentifier(source, book, publication, identifier ?: file.path),
        isFavorite = book.favorite,
        isCompleted = book.finished,
        completedAt = if (book.finished) book.added else null,
        progression = book.bookmark?.progression ?: 0.0,
        // Legacy ratings are on a five-star scale.
        rating = book.rating?.run { toInt() / 5.0 },
        language = language,
        created = book.created ?: Date(),
        modified = book.modified ?: Date(),
        customProperties = PublicationExtras(legacyKey = book.key),
        authors = ""
    )
    log("Insert publication $mPublication")
    val res = publicationDao.insert(mPublication)
    // This inserted row id is what every cross-reference, contributor, bookmark and annotation
    // below points to.
    val publicationId = res.toInt()

    // Legacy collection keys with no entry in the collections map are dropped by mapNotNull, so
    // only the links that resolve are stored.
    val recordCrossRefs = book.collectionKeys
        .mapNotNull { collections[it] }
        .map { MPublicationCollection(publicationId = publicationId.toInt(), collectionId = it.toInt()) }
    if (recordCrossRefs.isNotEmpty()) {
        try {
            db.publicationCollectionDao().insert(recordCrossRefs)
        } catch (e: Exception) {
            logError(e)
        }
    }

    // Categories become subject links the same way, and a failed batch insert is logged without
    // stopping the import.
    val crossRefs = book.categoryKeys
        .mapNotNull { categories[it] }
        .map { MPublicationSubject(publicationId = publicationId.toInt(), subjectId = it.toInt()) }
    if (crossRefs.isNotEmpty()) {
        try {
            db.publicationSubjectDao().insert(crossRefs)
        } catch (e: Exception) {
            logError(e)
        }
    }

    addContributor(publicationId = publicationId, contributor = book.author, role = "aut")


    // Building the current locator needs the parsed publication, so the reading position is
    // restored only when one is available.
    if (publication != null) {
        book.bookmark?.toLocator(publication)?.let { loc ->
            log("Set current bookmark for $publicationId: $loc")
            try {
                db.publicationDao().setBookmark(application, publicationId, loc)
            } catch (e: Exception) {
                logError(e)
            }
        }
    }

    for (b in book.bookmarks) {
        log("Import bookmark/annotation $b")
        // Entries whose locator cannot be built are skipped rather than stored without a position.
        val locator = b.toLocator(publication) ?: continue
        try {
            // An entry with an annotation kind becomes an Annotation, with its note as the
            // highlight and its color converted. Otherwise it is stored as a plain Bookmark.
            b.annotationInfo?.kind?.let { ak ->
                val annotation = Annotation(
                    created = b.created ?: Date(),
                    modified = b.modified ?: Date(),
                    kind = ak,
                    highlight = b.note,
                    color = color(Annotation.Color, b.colorValue),
                    publicationId = publicationId,
                    locator = locator
                )
                log("Insert annotation $annotation")
                db.annotationDao().insert(annotation)

            } ?: kotlin.run {
                val bookmark = Bookmark(
                    created = b.created ?: Date(),
                    modified = b.modified ?: Date(),
                    publicationId = publicationId,
                    locator = locator
                )
                log("Insert bookmark $bookmark")
                db.bookmarkDao().insert(bookmark)
            }

        } catch (e: Exception) {
            // Each entry is inserted on its own, so one failure loses only that entry.
            logError(e)
        }
    }

}
