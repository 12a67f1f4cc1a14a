/*
 * Suspends while asking the database whether a publication exists whose href equals the classic
 * book's href, and returns that answer.
 */
package com.lanredor.android.utils.migrator.classic

import com.lanredor.android.data.database.CantookDatabase
import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator.ClassicBook

private data class PublicationExistsCheck(
    private val db: CantookDatabase,
    private val book: ClassicBook
)
{
    suspend operator fun invoke(): Boolean =
        db.publicationDao().hasPublicationWithHref(book.href)
}
