/*
 * A function object that takes a progress value and a book and forwards both to `reportProgress`.
 * The companion holds one shared instance.
 */
package com.lanredor.android.utils.migrator.classic

import com.lanredor.android.utils.migrator.classic.AldikoClassicMigrator.ClassicBook

private class ProgressReporter : (Double, ClassicBook) -> Unit
{
    override fun invoke(progress: Double, book: ClassicBook)
    {
        reportProgress(progress, book)
    }

    private fun reportProgress(progress: Double, book: ClassicBook)
    {
    }

    companion object
    {
        val instance = ProgressReporter()
    }
}
