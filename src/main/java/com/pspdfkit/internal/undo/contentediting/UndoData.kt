/*
 * Snapshot of a text block's version, selection and cursor, built by getUndoData.
 */
package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.Cursor
import com.pspdfkit.internal.contentediting.models.SelectionInfo

class UndoData(
    val version: UInt,
    val selectionInfo: SelectionInfo?,
    val cursor: Cursor?
)
