package com.lanredor.android.utils.migrator.classic

import android.database.sqlite.SQLiteDatabase
import org.readium.r2.shared.util.Try

class AldikoClassicMigrator() {

    private fun reportImportProgress(
        progression: Double,
        book: ClassicBook,
    ) {
        onProgress(progression, book)
    }

    /**
     * Keys in fileMap start with "/", matching the paths built by findChildren, so a database at
     * the tree root is looked up as "/" plus its name.
     */
    private suspend fun openDatabase(source: Source, name: String): Try<SQLiteDatabase, MigrationException> {
        val uri = source.fileMap["/$name"] ?: return Try.failure(MigrationException.DatabaseNotFoundException)
        return try {
            // The database is copied first because SQLiteDatabase.openDatabase takes a file path,
            // not a document URI.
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
            // A failed copy or open gives this error; a missing file gives
            // DatabaseNotFoundException instead.
            Try.failure(MigrationException.OpenDatabaseFailedException(e))
        }
    }
}
