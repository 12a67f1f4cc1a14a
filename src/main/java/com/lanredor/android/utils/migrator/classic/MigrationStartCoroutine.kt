package com.lanredor.android.utils.migrator.classic

import org.readium.r2.shared.util.Try
import org.readium.r2.shared.util.getOrDefault

// Loads the legacy source, then migrates its data; a failed data migration is ignored.
private suspend fun AldikoClassicMigrator.start(source: AldikoClassicMigrator.LegacySource): Try<Unit, AldikoClassicMigrator.MigrationError> {
    val result = loadLegacySource(source)
    return if (result is Try.Success) {
        // Failure here is dropped; success depends only on loading.
        migrateLegacyData(source).getOrDefault(Unit)
        Try.success(Unit)
    } else {
        // The load error passes through unchanged.
        Try.failure((result as Try.Failure).value)
    }
}
