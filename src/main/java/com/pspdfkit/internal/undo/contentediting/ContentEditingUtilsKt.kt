/*
 * Extensions that take a text block's version, selection and cursor as undo data.
 */
@file:JvmName("ContentEditingUtilsKt")

package com.pspdfkit.internal.undo.contentediting

import com.pspdfkit.internal.contentediting.models.TextBlock
import com.pspdfkit.internal.contentediting.models.UpdateInfo

fun TextBlock.getUndoData(): UndoData = updateInfo.getUndoData()

/**
 * Copies the three fields; selection and cursor may be null.
 */
fun UpdateInfo.getUndoData(): UndoData = UndoData(
    version = version,
    selectionInfo = selection,
    cursor = cursor
)
