/*
 * Queries a content URI with the given projection and passes each returned row to a callback,
 * logging failures instead of throwing them.
 */
package com.lanredor.android.utils.extensions.android

import android.content.ContentResolver
import android.database.Cursor
import android.net.Uri
import timber.log.Timber

internal fun ContentResolver.forEachCursorRow(
    uri: Uri,
    projections: Array<String>,
    handleNext: (Cursor) -> Unit
) {
    try {
        query(uri, projections, null, null, null)?.use { cursor ->
            while (cursor.moveToNext()) {
                // A failure while handling one row is logged, and the loop moves on to the next
                // row.
                try {
                    handleNext(cursor)
                } catch (e: Exception) {
                    Timber.e(e)
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e)
    }
}
