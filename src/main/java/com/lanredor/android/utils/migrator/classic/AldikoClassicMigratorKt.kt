/*
 * Reads the picked folder and the old database on behalf of the migrator. A recursive walk turns a
 * document tree into a map from "/"-rooted paths to document URIs, and cursor helpers read flags,
 * dates and the ids of join tables. Each internal function only forwards to a private one.
 */
package com.lanredor.android.utils.migrator.classic

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.DocumentsContract
import com.lanredor.android.utils.extensions.android.forEachCursorRow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber
import java.util.Date

internal suspend fun findChildren(context: Context, uri: Uri, maxDepth: Int): Map<String, Uri> {
    return findChildrenRecursively(context, uri, maxDepth)
}

internal fun readBoolean(cursor: Cursor, index: Int): Boolean {
    return readBooleanColumn(cursor, index)
}

internal fun readDate(cursor: Cursor, index: Int): Date? {
    return readDateColumn(cursor, index)
}

/**
 * Returns the toIdColumn values of the rows whose fromIdColumn equals from: book_collections rows
 * (1, 4), (1, 7) and (2, 4) with from = 1 give 4 and 7.
 */
internal fun queryIds(
    database: SQLiteDatabase,
    table: String,
    toIdColumn: String,
    fromIdColumn: String,
    from: Int,
): List<Int> {
    return queryIdList(database, table, toIdColumn, fromIdColumn, from)
}

/**
 * Maps the paths (relative to the tree root, starting with "/") of the documents found
 * under the given tree URI to their document URIs, down to [maxDepth] levels.
 */
private suspend fun findChildrenRecursively(
    context: Context,
    uri: Uri,
    maxDepth: Int = 3,
): Map<String, Uri> = withContext(Dispatchers.IO) {
    // The walk starts at the tree's root document, with path "/" and depth 0.
    val documentId = DocumentsContract.getTreeDocumentId(uri)
    listChildDocumentsAt(context, maxDepth, uri, documentId, "/", 0)
}

private fun listChildDocumentsAt(
    context: Context,
    maxDepth: Int,
    uri: Uri,
    documentId: String,
    filepath: String,
    currentDepth: Int,
): Map<String, Uri> {
    val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(uri, documentId)
    val map = mutableMapOf<String, Uri>()

    context.contentResolver.forEachCursorRow(
        childrenUri,
        arrayOf(
            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
        ),
    ) { cursor ->
        val id = cursor.getString(0)
        val displayName = cursor.getString(1)
        // Keys are built from display names: "/" + "Books" gives "/Books", and its children start
        // with "/Books/".
        val path = filepath + displayName
        val docUri = DocumentsContract.buildDocumentUriUsingTree(uri, id)
        map[path] = docUri

        // Every child, file or folder, is queried for children while currentDepth is below
        // maxDepth.
        if (currentDepth < maxDepth) {
            val subMap = listChildDocumentsAt(
                context,
                maxDepth,
                docUri,
                id,
                "$path/",
                currentDepth + 1,
            )
            // Entries from the subfolder are merged into this level's map.
            for ((k, v) in subMap) {
                map[k] = v
            }
        }
    }
    return map
}

private fun readBooleanColumn(cursor: Cursor, index: Int): Boolean {
    // NULL, 0 and negative values read as false, and any positive value reads as true.
    return !cursor.isNull(index) && cursor.getInt(index) > 0
}

private fun readDateColumn(cursor: Cursor, index: Int): Date? {
    return if (cursor.isNull(index)) {
        null
    } else {
        try {
            // The stored value is taken as epoch milliseconds; NULL gives null.
            Date(cursor.getLong(index))
        } catch (_: Exception) {
            null
        }
    }
}

private fun queryIdList(
    database: SQLiteDatabase,
    table: String,
    toIdColumn: String,
    fromIdColumn: String,
    from: Int,
): List<Int> {
    val ids = mutableListOf<Int>()
    val cursor = database.query(
        table,
        arrayOf(toIdColumn),
        "$fromIdColumn = ?",
        arrayOf(from.toString()),
        null,
        null,
        null,
    )
    while (cursor.moveToNext()) {
        try {
            val columnIndex = cursor.getColumnIndexOrThrow(toIdColumn)
            // NULL ids are skipped rather than added.
            val value = if (cursor.isNull(columnIndex)) null else cursor.getInt(columnIndex)
            if (value != null) {
                ids.add(value)
            }
        } catch (e: Exception) {
            // A row that fails to read is logged, and the loop goes on with the next row.
            Timber.e(e)
        }
    }
    cursor.close()
    return ids
}
