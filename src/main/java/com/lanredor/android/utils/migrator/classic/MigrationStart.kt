/*
 * Runs the classic migration in two stages through the migrator: the library first, then catalogs.
 * A library failure is returned at once as a Try failure, and catalogs are not attempted.
 * Otherwise the result is success whatever the catalog outcome.
 */
package com.lanredor.android.utils.migrator.classic

import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator.MigrationException
import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator.Source
import org.readium.r2.shared.util.Try

internal data class MigrationStart(
    private val migrator: AldikoClassicMigrator,
    private val source: Source
)
{
    suspend fun run(): Try<Unit, MigrationException>
    {
        val libraryResult = migrator.migrateLibrary(source)
        if(libraryResult.isFailure)
            // `exceptionOrNull` is non-null here because `isFailure` was checked.
            return Try.failure(libraryResult.exceptionOrNull()!!)
        val catalogResult = migrator.migrateCatalogs(source)
        // A failed catalog migration does not fail the whole migration.
        if(catalogResult.isFailure)
            catalogResult.exceptionOrNull()!!
        return Try.success(Unit)
    }
}
