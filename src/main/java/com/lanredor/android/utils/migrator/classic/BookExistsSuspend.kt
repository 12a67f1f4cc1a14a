/*
 * Asks the publication DAO whether a row already exists for the migrating book's key, returning
 * that answer unchanged.
 */
package com.lanredor.android.utils.migrator.classic

import com.lanredor.android.data.database.CantookDatabase

internal suspend fun bookExistsSuspend(
    db: CantookDatabase, book: AldikoClassicMigrator.MigrationProgress
): Boolean {
    db.publicationDao().exists(key = book.key).let {
        return it
    }
}
