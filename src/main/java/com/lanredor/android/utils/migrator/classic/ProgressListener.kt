package com.lanredor.android.utils.migrator.classic

// Progress callback that ignores every update.
private object ProgressListener : (Double, AldikoClassicMigrator.MigrationProgress) -> Unit {
    /**
     * Suits callers that must pass a listener but want no updates.
     */
    override operator fun invoke(item: Double, migrationProgress: AldikoClassicMigrator.MigrationProgress) {
    }
}
